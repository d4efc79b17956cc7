/*
 * Repairs this switch by writing two system settings, power_saving_on and wifi_sleep_policy, and
 * reports the outcome as a string. performRepairTaskResult runs its gates first: the telephony
 * service must exist, the platform check must pass and supportOrNot must pass. It then reads the
 * current state with doGetValue, writes the requested state through isSetValueSuccess, and reads
 * the state again. mCurrentState is shared by these steps, and the final comparison uses the value
 * from the second read. Success returns the text "true"; every other outcome returns JSON built by
 * RepairResultToJsonUtil.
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
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.huawei.remoterepair.parsetask.ParseRepairTask;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

public class MobileDataAlwaysOnTask extends RepairTask {
    private static final String TAG = MobileDataAlwaysOnTask.class.getSimpleName();

    /**
     * Marks an unknown state. doGetValue sets it when power_saving_on is missing or is neither 0
     * nor 1, and it differs from both states that isSetValueSuccess accepts.
     */
    private static final int DEFAULT_VALUE = -1;

    private static final int WIFI_SLEEP_POLICY_CHARGE_ONLY = 1;

    private static final int WIFI_SLEEP_POLICY_ALWAYS = 2;

    /**
     * State codes compared with mData.getState(). They map inversely onto the setting: state 0 is
     * written as power_saving_on = 1, and state 1 as power_saving_on = 0.
     */
    private static final int DATA_ALWAYS_ON = 0;

    private static final int DATA_ALWAYS_OFF = 1;

    /**
     * Overwritten by every doGetValue call, so it only reflects the most recent read.
     */
    private int mCurrentState = DEFAULT_VALUE;

    private final ParseRepairTask mParseRepairTask;

    public MobileDataAlwaysOnTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
        mParseRepairTask = ParseRepairTask.getInstances();
    }

    @Override
    protected String performRepairTaskResult() {
        Object object = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager telephonyManager =
                object instanceof TelephonyManager ? (TelephonyManager) object : null;
        // This check runs before the platform check, so a missing telephony service reports fail
        // rather than unsupport.
        if (telephonyManager == null) {
            Log.e(TAG, "TelephonyManager is Null");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
        }

        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "199207000");
        }

        if (!supportOrNot(telephonyManager)) {
            Log.e(TAG, "Not Support");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199201000");
        }

        // The first read feeds the early return in the else branch below.
        doGetValue();

        boolean isSetValueSuccess = false;
        // When the display action is 1, airplane mode is set to 0 and the write always happens.
        // Otherwise the write is skipped if the state already matches. For example, with state 0
        // requested and power_saving_on already 1, mCurrentState is 0 and the method returns
        // "true" without writing.
        if (mData.getDisplayAction() == 1) {
            Utils.setAirPlaneMode(mContext, 0);
            isSetValueSuccess = isSetValueSuccess(mData.getState());
        } else {
            if (mCurrentState == mData.getState()) {
                return String.valueOf(true);
            }
            isSetValueSuccess = isSetValueSuccess(mData.getState());
        }

        // The second read is required because the result must reflect what was actually stored,
        // not only whether putInt reported success.
        doGetValue();

        // Both conditions must hold. For example, requesting state 1 where both putInt calls
        // succeed but power_saving_on reads back as 1 gives mCurrentState 0, and the method
        // returns fail.
        boolean result = isSetValueSuccess && mData.getState() == mCurrentState;
        if (!result) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
        }
        return String.valueOf(result);
    }

    private boolean supportOrNot(TelephonyManager telephonyManager) {
        // The SIM count is computed for every call but only matters on the pre-9.0.0 branch.
        boolean isSimCardInserted = SimCardUtils.getSimNumber(telephonyManager) != 0;
        if (!SystemPropertiesEx.getBoolean("ro.config.hw_power_saving", false)) {
            return false;
        }

        // Below Android 9.0.0, the repair id must map to the older field name and a SIM must be
        // present. From 9.0.0 on, only the newer field name is checked. Both name comparisons
        // ignore case.
        if (CompareVersionUtil.compareVersion(CommonUtils.getAndroidVersion(), "9.0.0") == -1) {
            return "REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH".equalsIgnoreCase(mParseRepairTask.getFieldName(mData.getRepairId())) && isSimCardInserted;
        } else {
            return "REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH".equalsIgnoreCase(
                    mParseRepairTask.getFieldName(mData.getRepairId()));
        }
    }

    /**
     * Returns true only if both putInt calls return true. An unknown state writes nothing and
     * returns false.
     */
    private boolean isSetValueSuccess(int state) {
        if (mContext == null) {
            return false;
        }
        boolean powerSavingState = false;
        boolean wifiSleepPolicy = false;
        switch (state) {
            case DATA_ALWAYS_ON:
                powerSavingState = Settings.System.putInt(mContext.getContentResolver(), "power_saving_on", 1);
                wifiSleepPolicy = Settings.Global.putInt(mContext.getContentResolver(), "wifi_sleep_policy", 1);
                break;
            case DATA_ALWAYS_OFF:
                powerSavingState = Settings.System.putInt(mContext.getContentResolver(), "power_saving_on", 0);
                wifiSleepPolicy = Settings.Global.putInt(mContext.getContentResolver(), "wifi_sleep_policy", 2);
                break;
            default:
                Log.e(TAG, "Invalid Mode :" + state);
                return false;
        }

        if (powerSavingState && wifiSleepPolicy) {
            return true;
        } else {
            return false;
        }
    }

    private void doGetValue() {
        if (mContext == null) {
            return;
        }
        // A read of 1 gives state 0 and a read of 0 gives state 1. Any other value, including the
        // -1 default when the key is absent, leaves the state unknown.
        int powerSavingState = Settings.System.getInt(mContext.getContentResolver(), "power_saving_on", DEFAULT_VALUE);
        if (powerSavingState == 1) {
            mCurrentState = DATA_ALWAYS_ON;
        } else if (powerSavingState == 0) {
            mCurrentState = DATA_ALWAYS_OFF;
        } else {
            mCurrentState = DEFAULT_VALUE;
        }
    }
}
