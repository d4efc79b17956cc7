/*
 * Opens the app market detail page for the target input method package, refreshing jumpPackName on
 * each intent build; with no target the previous value is kept.
 */
package com.huawei.remoterepair.repair.manual;

import android.content.Intent;

import com.huawei.remoterepair.repairutil.InputMethodUtil;

/**
 * 跳转到输入法升级页面修复类
 *
 */
public class InputMethodUpdateManualRepair extends AppDetailManualRepair {
    @Override
    protected Intent createIntent() {
        InputMethodUtil.getTargetPackage(mContext)
                .ifPresent(this::setJumpPackName);

        return super.createIntent();
    }
}
