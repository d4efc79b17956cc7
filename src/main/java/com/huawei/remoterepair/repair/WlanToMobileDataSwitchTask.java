/*
 * Sets the wifi_to_pdp system setting to the mode requested in mData and reports whether the
 * setting ends up holding it. performRepairTaskResult rejects the platform flagged by
 * PlatformUtils.isDraPlatform() and devices with no SIM in slot 0 or 1. It then reads the current
 * value into mCurrentMode, writes the new one only when it differs, and reads it back to confirm.
 * Results are "true", "false" or a JSON result from RepairResultToJsonUtil.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * WLAN与移动网络切换的修复任务
 *
 *
 */
public class WlanToMobileDataSwitchTask extends RepairTask {
    private static final int USE_DATA_CONN_TIPS = 0;
    private static final int USE_DATA_CONN_NO = 2;
    private static final int USE_DATA_CONN_AUTO = 1;
    /**
     * Returned by the settings read when wifi_to_pdp is absent; it differs from each of the three
     * modes, so a requested mode always triggers a write.
     */
    private static final int DEFAULT_VALUE = -1;

    private int mCurrentMode = DEFAULT_VALUE;

    public WlanToMobileDataSwitchTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
        if (!supportOrNot()) {
            String errorCode = "104203000";
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                    errorCode);
        }
        getCurrentState();
        int currentState = mData.getState();
        boolean isSuccess = true;
        // Example: the setting holds 0 and state 1 is requested, so 1 is written, read back as 1,
        // and "true" is returned; a value that already matches skips the write and returns "true"
        // directly.
        if (mCurrentMode != currentState) {
            // 如果在飞行模式下，则需要先退出飞行模式
            if (mData.getDisplayAction() == 1) {
                Utils.setAirPlaneMode(mContext, 0);
            }
            // A requested state outside 0, 1 and 2 is never written and ends here as a fail
            // result.
            if (!isSetValueSuccess(currentState)) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                        "199201000");
            }
            getCurrentState();
            return String.valueOf(
                    !(mCurrentMode != mData.getState()));
        }
        return String.valueOf(isSuccess);
    }

    private boolean supportOrNot() {
        return SimCardUtils.isSimInsert(0, mContext)
                || SimCardUtils.isSimInsert(1, mContext);
    }

    /**
     * Leaves mCurrentMode untouched when there is no context, so the previous value is compared
     * instead.
     */
    private void getCurrentState() {
        if (mContext == null) {
            return;
        }
        mCurrentMode = Settings.System.getInt(mContext.getContentResolver(),
                "wifi_to_pdp", DEFAULT_VALUE);
    }

    /**
     * Returns true only when Settings.System.putInt reports success for one of the three known
     * modes; a null context or any other value yields false.
     */
    private boolean isSetValueSuccess(int currentState) {
        boolean flag = false;
        if (mContext == null) {
            return flag;
        }
        switch (currentState) {
            case USE_DATA_CONN_TIPS:
                flag = Settings.System.putInt(mContext.getContentResolver(),
                        "wifi_to_pdp", USE_DATA_CONN_TIPS);
                break;
            case USE_DATA_CONN_AUTO:
                flag = Settings.System.putInt(mContext.getContentResolver(),
                        "wifi_to_pdp", USE_DATA_CONN_AUTO);
                break;
            case USE_DATA_CONN_NO:
                flag = Settings.System.putInt(mContext.getContentResolver(),
                        "wifi_to_pdp", USE_DATA_CONN_NO);
                break;
            default:
                break;
        }
        return flag;

    }
}
