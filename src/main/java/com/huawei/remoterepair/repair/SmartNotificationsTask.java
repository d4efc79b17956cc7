/*
 * Sets the system setting "smart_notification_switch" to the requested state, 0 or 1, and reports
 * success only if reading the setting again shows that value. The repair runs only when
 * CompareVersionUtil.isLowerVersion("10.0.0") is true; otherwise it returns unsupported with
 * 199207000. doGetValue is called before and after the write, so the read, write and read sequence
 * is what verifies the change.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

public class SmartNotificationsTask extends RepairTask {
    private static final String TAG = SmartNotificationsTask.class.getSimpleName();

    private static final int DEFAULT_VALUE = -1;

    /**
     * -1 stands for not yet read, absent or out of range; doGetValue only ever stores 0, 1 or -1.
     */
    private int mCurrentState = DEFAULT_VALUE;

    public SmartNotificationsTask(Context context, RemoteRepairData remoteRepairData) {
        super(context, remoteRepairData);
        mPreProcessor = new SuperSavePreProcessor(remoteRepairData, context);
    }

    @Override
    protected String performRepairTaskResult() {
        if (!CompareVersionUtil.isLowerVersion("10.0.0")) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "199207000");
        }
        doGetValue();
        // When the requested state already matches, "true" is returned without writing; for
        // example, a requested state of -1 with the setting absent also gives "true".
        if (mData.getState() == mCurrentState) {
            return String.valueOf(true);
        } else {
            final boolean isSetValue = isSetValueSuccess(mData.getState());
            doGetValue();
            // Both putInt's result and the value read back must agree before "true" is returned;
            // otherwise the result is a fail with 199201000.
            final boolean isSuccess = isSetValue && (this.mData.getState() == this.mCurrentState);
            if (!isSuccess) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                    "199201000");
            }
            return String.valueOf(isSuccess);
        }
    }

    private boolean isSetValueSuccess(int value) {
        if (mContext == null) {
            return false;
        }
        boolean result = false;
        switch (value) {
            case 1:
                result =
                    Settings.System.putInt(mContext.getContentResolver(), "smart_notification_switch",
                        1);
                break;
            case 0:
                result =
                    Settings.System.putInt(mContext.getContentResolver(), "smart_notification_switch",
                        0);
                break;
            // Any value other than 0 or 1 writes nothing and returns false.
            default:
                Log.e(TAG, "Invalid Mode :" + value);
                break;
        }
        return result;
    }

    private void doGetValue() {
        if (mContext == null) {
            return;
        }
        int state = Settings.System.getInt(mContext.getContentResolver(), "smart_notification_switch",
            DEFAULT_VALUE);
        if (state == 0) {
            mCurrentState = 0;
        } else if (state == 1) {
            mCurrentState = 1;
        } else {
            mCurrentState = DEFAULT_VALUE;
        }
    }
}
