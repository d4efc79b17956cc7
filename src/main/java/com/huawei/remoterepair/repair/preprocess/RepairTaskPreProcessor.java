package com.huawei.remoterepair.repair.preprocess;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.parsetask.RepairRemoteParams;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * Checks before a repair task runs whether the device state lets it run now.
 * The base class accepts every task; subclasses refuse in the modes their names give.
 */
public class RepairTaskPreProcessor {
    /**
     * The answer that lets RepairTask go on with the repair.
     */
    public static final String SUPPORT = "SUPPORT";

    private static final String TAG = "RepairTaskPreProcessor";

    protected RemoteRepairData mData;

    protected Context mContext;

    public RepairTaskPreProcessor(RemoteRepairData data, Context context) {
        mData = data;
        mContext = context;
    }

    /**
     * Answers SUPPORT, or the final unsupport result of the task as JSON.
     *
     * @return SUPPORT or the result JSON
     */
    public String preProcess() {
        return SUPPORT;
    }

    /**
     * Refuses in super power save mode.
     *
     * @return SUPPORT or the unsupport result
     */
    protected String checkSuperSave() {
        // When the property is unset it reads as false, so the task is allowed.
        if (SystemPropertiesEx.getBoolean(RepairRemoteParams.PROP_SUPER_POWER_SAVE, false)) {
            Log.i(TAG, "super power save mode");
            return unsupport(RepairRemoteParams.ERRORNO_SUPERPOWERSAVEMODE);
        }
        return SUPPORT;
    }

    /**
     * Refuses in airplane mode.
     *
     * @return SUPPORT or the unsupport result
     */
    protected String checkAirMode() {
        // When the setting is missing it reads as 0, which counts as not in airplane mode.
        if (Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1) {
            Log.i(TAG, "airplane mode");
            return unsupport(RepairRemoteParams.ERRORNO_AIRPLANEMODE);
        }
        return SUPPORT;
    }

    /**
     * Refuses without a SIM card.
     *
     * @return SUPPORT or the unsupport result
     */
    protected String checkSimCard() {
        Object service = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager the state is taken as UNKNOWN. That refuses just like an
        // absent card, so a device without telephony never passes.
        int simState = service instanceof TelephonyManager ? ((TelephonyManager) service).getSimState()
            : TelephonyManager.SIM_STATE_UNKNOWN;
        // Other states, such as a locked SIM, pass this check.
        if (simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
            Log.i(TAG, "no sim card");
            return unsupport(RepairRemoteParams.ERRORNO_SIMUNINSERTED);
        }
        return SUPPORT;
    }

    /**
     * Runs the checks in order and answers the first refusal.
     *
     * @param results the check results
     * @return SUPPORT or the first refusal
     */
    protected static String firstRefusal(String... results) {
        // Java evaluates the arguments before the call, so every check has already run and logged.
        // The order here only decides which refusal is returned.
        for (String result : results) {
            // Any value other than SUPPORT counts as a refusal, null included.
            if (!SUPPORT.equals(result)) {
                return result;
            }
        }
        return SUPPORT;
    }

    /**
     * Every refusal from these checks is an "unsupport" result with the check's errno.
     */
    private static String unsupport(String errno) {
        return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(RepairRemoteParams.UNSUPPORT, errno);
    }
}
