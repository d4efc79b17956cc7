/*
 * Chooses an input method action by repair type: 107 calls switchToSecureInputMethod and 108 calls
 * setDefaultInputMethod.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.InputMethodUtil;

/**
 * 输入法切换修复类型
 */
public class InputMethodRepairTask extends RepairTask {
    private static final String TAG = "InputMethodRepairTask";
    private static final String RESULT_SUCCESS = "true";

    public InputMethodRepairTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        Log.i(TAG, "performRepairTask:" + mData.getType());
        // repairState holds the type value, so the switch selects by repair type.
        int repairState = mData.getType();
        switch (repairState) {
            case 107:
                InputMethodUtil.switchToSecureInputMethod(mContext);
                break;

            case 108:
                InputMethodUtil.setDefaultInputMethod(mContext);
                break;

            default:
                break;
        }
        // Every type, including unhandled ones, returns "true"; the util calls' return values, if
        // any, are not used.
        return RESULT_SUCCESS;
    }
}
