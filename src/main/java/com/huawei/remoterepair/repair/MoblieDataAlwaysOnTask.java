/*
 * Repairs the super power saving switch by writing the system setting "power_saving_on" and
 * reading it back to confirm. performRepairTaskResult first checks for a TelephonyManager and for
 * support, then reads the current value into mCurrentState, writes the state requested in mData
 * and reads it again. Success returns "true"; otherwise it returns a fail or unsupport JSON with
 * code 199201000. doGetValue must run after each write because the success check compares against
 * mCurrentState.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.remoterepair.parsetask.ParseRepairTask;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.remoterepair.repairutil.SimCardUtil;

public class MoblieDataAlwaysOnTask extends RepairTask {
    private static final String TAG = MoblieDataAlwaysOnTask.class.getSimpleName();
    private static final int DEFAULT_VALUE = -1;
    private static final int DATA_ALWAYS_ON = 0;
    private static final int DATA_ALWAYS_OFF = 1;

    /**
     * Holds the last value read by doGetValue, as DATA_ALWAYS_ON, DATA_ALWAYS_OFF or
     * DEFAULT_VALUE, and is only meaningful after a read.
     */
    private int mCurrentState = DEFAULT_VALUE;
    private final ParseRepairTask mParseRepairTask;

    /**
     * MoblieDataAlwaysOnTask
     *
     * @param context context
     * @param data data
     */
    public MoblieDataAlwaysOnTask(Context context, RemoteRepairData data) {
        super(context, data);
        this.mPreProcessor = new SuperSavePreProcessor(data, context);
        mParseRepairTask = ParseRepairTask.getInstances();
    }

    @Override
    protected String performRepairTaskResult() {
        TelephonyManager telephonyManager = null;
        Object object = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (object instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) object;
        }
        String stringResult;
        if (telephonyManager == null) {
            Log.i(TAG,
                    "TelephonyManager is Null  \uff1a" + String.valueOf(telephonyManager != null));
            return RepairResultToJsonUtil.writeFailOrUnsupportResultTojson("fail",
                    "199201000");
        }
        if (!supportOrNot(telephonyManager)) {
            Log.i(TAG, "Not Support");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultTojson("unsupport",
                    "199201000");
        } else {
            doGetValue();
            boolean repairResult;
            // With display action 1, Utils.setAirPlaneMode is called with 0 and the state is
            // written even when it already matches; otherwise a matching state returns "true" at
            // once without writing.
            if (mData.getDisplayAction() == 1) {
                Utils.setAirPlaneMode(mContext, 0);
                repairResult = doSetOnOrOffValue(mData.getState());
            } else {
                if (mCurrentState == mData.getState()) {
                    return String.valueOf(true);
                }
                repairResult = doSetOnOrOffValue(mData.getState());
            }
            doGetValue();
            // A successful putInt alone is not enough. For example, requested state 1 writes 0,
            // the re-read maps 0 back to 1, and only then is the result true.
            repairResult = repairResult && (mData.getState() == mCurrentState);
            if (!repairResult) {
                stringResult =
                        RepairResultToJsonUtil.writeFailOrUnsupportResultTojson("fail",
                                "199201000");
            } else {
                stringResult = String.valueOf(repairResult);
            }
        }
        return stringResult;
    }

    private boolean supportOrNot(TelephonyManager telephonyManager) {
        boolean isSupport = false;
        // The SIM count is used only in the branch below 9.0.0, where the repair also needs at
        // least one SIM.
        boolean isHaveSimCard = (SimCardUtil.getSimNumber(telephonyManager) != 0);
        if (!SystemPropertiesEx.getBoolean("ro.config.hw_power_saving", false)) { //非超级省电模式不支持
            return false;
        }
        final String androidVersion = CommonUtils.getAndroidVersion();
        String filedName = mParseRepairTask.getFieldName(mData.getRepairId());
        // When compareVersion does not return -1 against "9.0.0", only the
        // REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH field name is supported, with or without a
        // SIM; otherwise the field must be REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH.
        if (CompareVersionUtil.compareVersion(androidVersion, "9.0.0") != -1) {
            isSupport = "REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH".equalsIgnoreCase(filedName);
        } else {
            if ("REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH".equalsIgnoreCase(filedName) && isHaveSimCard) {
                isSupport = true;
            }
        }
        return isSupport;
    }

    /**
     * Maps the requested state to the setting value in inverse form: DATA_ALWAYS_ON (0) writes 1
     * and DATA_ALWAYS_OFF (1) writes 0. Any other mode is logged and returns false, so the task
     * reports fail.
     */
    private boolean doSetOnOrOffValue(int mode) {
        boolean repairResult = false;
        switch (mode) {
            case DATA_ALWAYS_ON:
                repairResult = Settings.System.putInt(mContext.getContentResolver(),
                        "power_saving_on", 1);
                break;
            case DATA_ALWAYS_OFF:
                repairResult = Settings.System.putInt(mContext.getContentResolver(),
                        "power_saving_on", 0);
                break;
            default:
                Log.e(TAG, "Invalid Mode :" + mode);
                break;
        }
        return repairResult;
    }

    private void doGetValue() {
        // A missing setting yields DEFAULT_VALUE, as does any value other than 0 or 1, so such a
        // read never matches a requested state that can be written.
        int dataOnOrOff = Settings.System
                .getInt(mContext.getContentResolver(), "power_saving_on",
                        DEFAULT_VALUE);

        if (dataOnOrOff == 1) {
            mCurrentState = DATA_ALWAYS_ON;
        } else if (dataOnOrOff == 0) {
            mCurrentState = DATA_ALWAYS_OFF;
        } else {
            mCurrentState = DEFAULT_VALUE;
        }
    }
}
