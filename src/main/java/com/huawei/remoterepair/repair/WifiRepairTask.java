/*
 * Carries out a remote request to switch Wifi on or off and reports the outcome as a string.
 * performRepairTaskResult first rules out a missing WifiManager and the case where
 * PlatformUtils.isDraPlatform() is true, each giving an unsupport JSON result. It then hands the
 * manager to performWifiRepairResult, which acts on the state requested in mData. A successful
 * switch yields "true"; every other outcome is a JSON result built by RepairResultToJsonUtil.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.AirModePreProcessor;
import com.huawei.remoterepair.repairutil.DisplayFilter;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * Wifi修复任务
 *
 *
 */
public class WifiRepairTask extends RepairTask {
    private static final String TAG = "WifiRepairTask";
    /**
     * Requested state values read from mData.getState(); any other value is logged and reported as
     * a failure.
     */
    private static final int STATE_SWITCH_ON = 1;
    private static final int STATE_SWITCH_OFF = 0;

    public WifiRepairTask(Context context, RemoteRepairData data) {
        super(context, data);
        // Replaces the inherited mPreProcessor with an AirModePreProcessor built from the same
        // data and context.
        mPreProcessor = new AirModePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // A null or unexpected service object is handled the same way as having no WifiManager.
        Object service = mContext.getSystemService(Context.WIFI_SERVICE);
        WifiManager wifiManager =
                service instanceof WifiManager ? (WifiManager) service : null;
        if (wifiManager == null) {
            String errorCode = "199201000";
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    errorCode);
        }
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
        return performWifiRepairResult(wifiManager);
    }

    private String performWifiRepairResult(WifiManager wifiManager) {
        boolean isSuccess = false;
        // State 1 tries to enable Wifi whatever the repair type; isSuccess keeps the boolean
        // returned by setWifiEnabled.
        if (mData.getState() == STATE_SWITCH_ON) {
            isSuccess = wifiManager.setWifiEnabled(true);
        } else if (mData.getState() == STATE_SWITCH_OFF) {
            // 仅远程诊断允许关闭 Wifi
            if ("RemoteDiagnosticType".equals(mData.getRepairType())) {
                isSuccess = wifiManager.setWifiEnabled(false);
            } else {
                // in airplane mode, turning Wifi off is reported as unsupported with its own code
                if (mData.getDisplayAction() == 0
                        && DisplayFilter.isAirMode(mContext)) {
                    return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                            "104201000");
                }
                String errorCode = "199202000";
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                        errorCode);
            }
        } else {
            Log.e(TAG, "repair state error");
        }
        // Reached after an enable, after a permitted disable, or after an unknown state, where
        // isSuccess is still false and a fail result is returned.
        if (!isSuccess) {
            String errorCode = "199201000";
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", errorCode);
        } else {
            return String.valueOf(isSuccess);
        }
    }

}
