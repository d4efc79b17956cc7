/*
 * Repair task that sets the system property named by the item's prop to "0" or "1" according to
 * the item's state, then reads it back to confirm the write. Preprocessing is done by
 * SuperSavePreProcessor. It returns "true" when the value read back equals the target; otherwise
 * it returns a JSON fail result with code 199201000, which RepairTask saves as a fail item with
 * that errno.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * 开关
 *
 */
public class SetPropTask extends RepairTask {
    private static final String TAG = SetPropTask.class.getSimpleName();

    /**
     * Read-back fallback when the property is unset; it matches neither "0" nor "1", so an unset
     * property counts as failure.
     */
    private static final String DEFAULT_VALUE = "-1";

    private static final String STATE_ON = "1";

    private static final String STATE_OFF = "0";

    public SetPropTask(Context context, RemoteRepairData remoteRepairData) {
        super(context, remoteRepairData);
        mPreProcessor = new SuperSavePreProcessor(remoteRepairData, context);
    }

    @Override
    protected String performRepairTaskResult() {
        boolean isSetProp = false;

        // 先取mData的state值，判断是开还是关
        int state = mData.getState();
        try {
            int nStateOff = Integer.parseInt(STATE_OFF);
            int nStateOn = Integer.parseInt(STATE_ON);
            if (state == nStateOff) {
                SystemPropertiesEx.set(mData.getDataProp(), STATE_OFF);
            } else if (state == nStateOn) {
                SystemPropertiesEx.set(mData.getDataProp(), STATE_ON);
            } else {
                // Any other state, such as -1, writes nothing; isSetProp stays false, and the fail
                // JSON is returned.
                Log.e(TAG, "data State error");
            }
            // The property is read back, not assumed, so a write that did not take effect is
            // reported as a failure.
            String getStr = SystemPropertiesEx.get(mData.getDataProp(), DEFAULT_VALUE);
            if (state == nStateOff) {
                isSetProp = STATE_OFF.equalsIgnoreCase(getStr);
            } else if (state == nStateOn) {
                isSetProp = STATE_ON.equalsIgnoreCase(getStr);
            } else {
                Log.e(TAG, "data State error");
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        if (!isSetProp) {
            return RepairResultToJsonUtil
                .writeFailOrUnsupportResultToJson("fail", "199201000");
        }
        // Only reached on success, so this is always "true", which RepairTask saves as a "succ"
        // item and records the repair date.
        return String.valueOf(isSetProp);
    }
}
