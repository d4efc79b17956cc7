/*
 * Changes Settings.Global.WIFI_SLEEP_POLICY to the requested state and then verifies it by reading
 * it back. The current value is read into mCurrentMode and compared with the VALUE_* constants to
 * pick which SYSTEM_* value to write. The setting is then reread, and checkResult compares it with
 * the SYSTEM_* value for the state. The task proceeds only when isLowerVersion("9.0.0") is true
 * and the platform is not Dra.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

public class KeepWlanOnTask extends RepairTask {
    private final static String TAG = "KeepWlanOnTask";
    /**
     * VALUE_* are compared with the value read from the setting, while SYSTEM_* are the values
     * written and expected afterwards, numbered in reverse (2, 1, 0).
     */
    private static final int VALUE_ALWAYS = 0;
    private static final int VALUE_CHARGE = 1;
    private static final int VALUE_NEVER =2 ;
    private static final int SYSTEM_ALWAYS = 2;
    private static final int SYSTEM_CHARGE_ONLY = 1;
    private static final int SYSTEM_NEVER =0 ;
    private static final int DEFAULT_VALUE = -1;

    /**
     * Holds the last value read from the setting, or -1 when it is absent; it is overwritten
     * before and after the write.
     */
    private int mCurrentMode = DEFAULT_VALUE;

    public KeepWlanOnTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        if (!CompareVersionUtil.isLowerVersion("9.0.0")) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                "unsupport", "199201000");
        }
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                "unsupport", "199207000");
        }

        boolean setResult = true;
        getCurrentState();
        // With current 1 and state 2, 0 is written. With current 0 and state 2, nothing is written
        // and setResult stays true; the reread 0 then passes checkResult. An unknown current
        // value, e.g. -1, fails at once.
        if (mCurrentMode == VALUE_ALWAYS) {
            if (mData.getState() == 0) {
                setResult = isSetValueSuccess(SYSTEM_ALWAYS);
            } else if (mData.getState() == 1) {
                setResult = isSetValueSuccess(SYSTEM_CHARGE_ONLY);
            }
        } else if (mCurrentMode == VALUE_CHARGE) {
            if (mData.getState() == 0) {
                setResult = isSetValueSuccess(SYSTEM_ALWAYS);
            } else if (mData.getState() == 2) {
                setResult = isSetValueSuccess(SYSTEM_NEVER);
            }
        } else if (mCurrentMode == VALUE_NEVER) {
            if (mData.getState() == 1) {
                setResult = isSetValueSuccess(SYSTEM_CHARGE_ONLY);
            } else if (mData.getState() == 2) {
                setResult = isSetValueSuccess(SYSTEM_NEVER);
            }
        } else {
            Log.e(TAG, "current mode error");
            setResult = false;
        }

        if (!setResult) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                "fail", "199201000");
        }

        // Rereads so that checkResult compares against the value actually stored.
        getCurrentState();
        boolean result = checkResult();
        if (!result) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                "fail",
                "199201000");
        }
        return String.valueOf(result);
    }

    private void getCurrentState() {
        mCurrentMode =  Settings.Global.getInt(mContext.getContentResolver(),
            Settings.Global.WIFI_SLEEP_POLICY, DEFAULT_VALUE);
    }

    private boolean isSetValueSuccess(int model) {
        if (mContext == null) {
            return false;
        }
        return Settings.Global.putInt(mContext.getContentResolver(),
            Settings.Global.WIFI_SLEEP_POLICY, model);
    }

    /**
     * True only when the reread value is the SYSTEM_* value for the state: state 0 needs 2, state
     * 1 needs 1 and state 2 needs 0. Any other state gives false.
     */
    private boolean checkResult() {
        boolean result = false;
        if (mData.getState() == 0) {
            if (mCurrentMode == SYSTEM_ALWAYS) {
                result = true;
            }
        } else if (mData.getState() == 1) {
            if (mCurrentMode == SYSTEM_CHARGE_ONLY) {
                result = true;
            }
        } else if (mData.getState() == 2) {
            if (mCurrentMode == SYSTEM_NEVER) {
                result = true;
            }
        }
        return result;
    }
}
