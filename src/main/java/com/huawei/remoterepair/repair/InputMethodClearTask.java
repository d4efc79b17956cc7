/*
 * Narrows the cache-clearing repair to the input method package by replacing the associated items
 * with that package name, then delegates to ClearCatchAppTask.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;

import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repairutil.InputMethodUtil;

import java.util.Arrays;

/**
 * 输入法清缓存修复类型
 */
public class InputMethodClearTask extends ClearCatchAppTask {
    public InputMethodClearTask(Context context, RemoteRepairData data) {
        super(context, data);
    }

    @Override
    protected String performRepairTaskResult() {
        // 获取默认输入法dataTag
        InputMethodUtil.getTargetPackage(mContext).ifPresent(
            packageName -> mData.setAssociatedItems(Arrays.asList(packageName)));
        // When InputMethodUtil finds no package, the associated items stay as received and the
        // parent clears using those.
        return super.performRepairTaskResult();
    }
}
