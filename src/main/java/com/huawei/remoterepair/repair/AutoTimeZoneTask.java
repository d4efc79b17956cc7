/*
 * Sets both the automatic time and the automatic time zone global settings on for state 1, or off
 * for any other state. While child mode is on, nothing is written and the task returns
 * unsupported, with a code that depends on Utils.isOverEmuiVersion(9). The settings are written
 * only when at least one of them differs from the target. The result is "true" unless a putInt
 * reports failure.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * repair the task of auto time and zone
 *
 */
public class AutoTimeZoneTask extends RepairTask {
    /**
     * Value of the secure setting childmode_status that means child mode is on.
     */
    private static final int STATE_CHILD_MODE_ON = 1;
    private static final int SYSTEM_VERSION = 9;

    public AutoTimeZoneTask(Context context, RemoteRepairData data) {
        super(context, data);

        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // 儿童模式： 开启状态下不支持修复,给出不支持原因码
        if (isChildMode()) {
            if (Utils.isOverEmuiVersion(SYSTEM_VERSION)) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199206000");
            } else {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199205000");
            }
        }

        // Any state other than 1 maps to 0; for example, state 2 turns both settings off.
        final int turnOnState = 1;
        int currentState;
        if (mData.getState() == 1) {
            currentState = turnOnState;
        } else {
            currentState = 0;
        }
        boolean isRepairSuccess = true;
        // isTheStatusSameOrNot returns true when at least one setting needs changing, which is the
        // opposite of what its name suggests.
        if (isTheStatusSameOrNot(currentState == turnOnState)) {
            boolean result = Settings.Global.putInt(mContext.getContentResolver(),
                    Settings.Global.AUTO_TIME, currentState);
            boolean resultCompare = Settings.Global.putInt(mContext.getContentResolver(),
                    Settings.Global.AUTO_TIME_ZONE, currentState);
            // Both writes run before this check, so the second is tried even if the first fails.
            if (!result || !resultCompare) {
                isRepairSuccess = false;
            }
        }

        return String.valueOf(isRepairSuccess);
    }

    private boolean isChildMode() {
        int currentStateValue = Settings.Secure.getInt(mContext.getContentResolver(),
                "childmode_status", 0);
        return currentStateValue == STATE_CHILD_MODE_ON;
    }

    /**
     * For an "on" target it returns true if either setting reads 0, and a missing setting defaults
     * to 0. For an "off" target it returns true only if either setting reads exactly 1.
     */
    private boolean isTheStatusSameOrNot(boolean currentState) {
        if (currentState) {
            return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME, 0)
                    == 0
                    || Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0)
                    == 0;
        } else {
            return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME, 0)
                    == 1
                    || Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0)
                    == 1;
        }
    }
}
