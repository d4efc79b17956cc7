/*
 * Turns on mobile data after a chain of checks, each of which returns early with a JSON result.
 * Wifi-only devices and the Dra platform are unsupported, a missing TelephonyManager is a failure,
 * and an absent or unknown SIM is unsupported with 104203000. After the checks, state and display
 * action decide the outcome: state 1 enables data, first switching airplane mode off when display
 * action is 1. State 0 returns "true" only when display action is also 0. Any other state is
 * logged and still reports "true".
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.MobilePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * DataConnTask
 *
 */
public class DataConnTask extends RepairTask {
    private static final String TAG = DataConnTask.class.getSimpleName();

    /**
     * Airplane mode value meaning disabled
     */
    public static final int AITPLANE_MODE_DISABLED = 0;
    private TelephonyManager mTelephonyManager;

    /**
     * DataConnRepair Constructor
     * @param context Context
     * @param data RemoteRepairData
     */
    public DataConnTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new MobilePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // The service is looked up before the wifi-only check, but it is only tested for null
        // after that check.
        Object object = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (object instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) object;
        }
        if (DetectUtil.isWifiOnly(mContext)) {
            Log.i(TAG, "WifiOnly device");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "199207000");
        }
        if (mTelephonyManager == null) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                "199201000");
        }
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "199207000");
        }
        if (!hasSimCard()) {
            Log.i(TAG, "No sim card installed");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "104203000");
        }
        // For example, state 1 with display action 1 disables airplane mode and then enables data,
        // while display action 0 just enables data.
        if (mData.getState() == 1) {
            if (mData.getDisplayAction() == 1) {
                Utils.setAirPlaneMode(mContext, AITPLANE_MODE_DISABLED);
            }
            mTelephonyManager.setDataEnabled(true);
        } else if (mData.getState() == 0) {
            if (mData.getDisplayAction() == 0) {
                return String.valueOf(true);
            } else {
                // State 0 with a display action other than 0 is reported unsupported with code
                // 199201000.
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    "199201000");
            }
        } else {
            Log.e(TAG, "repair state error");
        }
        return String.valueOf(true);
    }

    private boolean hasSimCard() {
        int simState = mTelephonyManager.getSimState();
        // Only absent and unknown SIM states count as no card, so a locked or not-ready SIM still
        // passes this check.
        return simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN;
    }
}
