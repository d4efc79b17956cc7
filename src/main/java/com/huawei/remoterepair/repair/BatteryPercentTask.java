/*
 * Sets how the battery percentage is shown: hidden (0), next to the battery icon (1) or inside it
 * (2). These modes are stored as two system settings, battery_percent_switch and
 * battery_percent_switch_in. doGetValue decodes the pair into mCurrentMode, and doSetValue encodes
 * a mode back into the pair. performRepairTaskResult first checks support, then reads the current
 * mode, writes only on a mismatch, and reads again to confirm.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * repair the task of battery percent
 *
 */
public class BatteryPercentTask extends RepairTask {
    private static final String TAG = "BatteryPercentTask";

    /**
     * Default for missing settings and the starting mode; it matches none of the three modes.
     */
    private static final int DEFAULT_VALUE = -1;

    /**
     * The modes 0 to 2 come from the request, while ICON and SHOW are the raw values stored in the
     * two settings.
     */
    private static final int NEXT_TO_BATTERY_ICON = 1;
    private static final int INSIDE_BATTERY_ICON = 2;
    private static final int ICON_OUT = 0;
    private static final int ICON_IN = 1;
    private static final int DO_NOT_SHOW = 0;
    private static final int DO_SHOW = 1;
    private static final int SAVE_POWER_MODE = 4;

    /**
     * Keeps the last mode decoded. An unrecognised pair of settings leaves the old value in place,
     * starting at -1.
     */
    private int mCurrentMode = DEFAULT_VALUE;

    public BatteryPercentTask(Context context, RemoteRepairData data) {
        super(context, data);

        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        if (!supportOrNot()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199201000");
        }

        doGetValue();
        if (mCurrentMode != mData.getState()) {
            boolean isSetValue = doSetValue(mData.getState());
            if (!isSetValue) {
                // A failed write gives code 199202000, while a mismatch after the read-back gives
                // 199201000.
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199202000");
            }
            doGetValue();
            if (isSetValue && mData.getState() == mCurrentMode) {
                return String.valueOf(true);
            } else {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
            }
        }

        return String.valueOf(true);
    }

    private boolean doSetValue(int mode) {
        boolean success = false;
        switch (mode) {
            // Hiding writes only the main switch and leaves the inside flag as it is, which
            // doGetValue ignores while the switch is 0.
            case DO_NOT_SHOW:
                success = Settings.System.putInt(mContext.getContentResolver(),
                        "battery_percent_switch", DO_NOT_SHOW);
                break;
            case NEXT_TO_BATTERY_ICON:
                // && stops early, so the inside flag is not written if the main switch write
                // fails.
                success = (Settings.System.putInt(mContext.getContentResolver(),
                        "battery_percent_switch", DO_SHOW)
                        && Settings.System.putInt(mContext.getContentResolver(),
                        "battery_percent_switch_in", ICON_OUT));
                break;
            case INSIDE_BATTERY_ICON:
                success = (Settings.System.putInt(mContext.getContentResolver(),
                        "battery_percent_switch", DO_SHOW)
                        && Settings.System.putInt(mContext.getContentResolver(),
                        "battery_percent_switch_in", ICON_IN));
                break;
            // An unknown mode writes nothing and returns false, which the caller reports as a
            // failed write.
            default:
                Log.e(TAG, "Invalid Mode :" + mode);
        }
        return success;
    }

    private void doGetValue() {

        int mode = Settings.System.getInt(mContext.getContentResolver(),
                "battery_percent_switch", DEFAULT_VALUE);
        int isInsideBatteryIcon = Settings.System.getInt(mContext.getContentResolver(),
                "battery_percent_switch_in", DEFAULT_VALUE);
        // For example, switch 1 with inside flag 0 decodes to mode 1. Switch 1 with the flag
        // missing (-1) matches nothing, so an error is logged and mCurrentMode is left unchanged.
        if (mode == DO_NOT_SHOW) {
            mCurrentMode = DO_NOT_SHOW;
        } else if (mode == DO_SHOW && isInsideBatteryIcon == ICON_OUT) {
            mCurrentMode = NEXT_TO_BATTERY_ICON;
        } else if (mode == DO_SHOW && isInsideBatteryIcon == ICON_IN) {
            mCurrentMode = INSIDE_BATTERY_ICON;
        } else {
            Log.e(TAG, "get value error");
        }
    }

    private boolean supportOrNot() {
        int smartModeStatus = Settings.System.getInt(
                mContext.getContentResolver(), "SmartModeStatus", DEFAULT_VALUE);
        // Unsupported only when SmartModeStatus is 4 and compareVersion of the Android version
        // against "9.0.0" returns -1. In every other case the task goes ahead.
        if (smartModeStatus != SAVE_POWER_MODE
                || CompareVersionUtil.compareVersion(
                CommonUtils.getAndroidVersion(), "9.0.0") != -1) {
            return true;
        }
        return false;
    }
}
