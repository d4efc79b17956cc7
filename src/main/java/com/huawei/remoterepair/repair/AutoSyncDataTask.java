/*
 * Turns the ContentResolver master auto-sync switch on (state 1) or off (state 0) and reads it
 * back to confirm the change. When SmartModeStatus is 4, isSupport returns false, and the display
 * action decides what happens next: it turns on battery save mode through Utils and waits one
 * second before continuing, it reports unsupported, or it continues. mCurrentState holds the
 * switch as 1 or 0, and getCurrentState refreshes it before and after any change.
 */
package com.huawei.remoterepair.repair;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * repair the task of the auto sync data
 *
 */
public class AutoSyncDataTask extends RepairTask {
    private static final String TAG = "AutoSyncDataTask";
    /**
     * SmartModeStatus value that makes isSupport return false.
     */
    private static final int LOW_POWER_MODE = 4;
    private int mCurrentState;

    public AutoSyncDataTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        if (!CommonUtils.isSupportNewVersion()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199201000");
        }
        boolean isRepairSuccess = true;

        // check whether need to support sync function
        if (!isSupport()) {
            // Action 1 with state 1 turns on battery save mode and pauses before continuing.
            // Action 1 with any other state, and action 0 with a state other than 0, continue to
            // the switch. Action 0 with state 0 reports unsupported with its own code. Any other
            // action reports unsupported.
            if (mData.getDisplayAction() == 1) {
                if (mData.getState() == 1) {
                    Utils.setBatterySaveMode(mContext);
                    sleepThread();
                }
            } else if (mData.getDisplayAction() == 0) {
                if (mData.getState() == 0) {
                    return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "103202000");
                }
            } else {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199201000");
            }
        }

        // get the current status of the sync data
        getCurrentState();

        // true when no switch was performed
        boolean isSwitchSkipped = true;
        // A state other than 0 or 1 matches neither branch, so no switch is made.
        if (mData.getState() == 1
                && mCurrentState != mData.getState()) {
            doTurnOn();
            isSwitchSkipped = false;
        } else {
            if (mData.getState() == 0
                    && mCurrentState != mData.getState()) {
                doTurnOff();
                isSwitchSkipped = false;
            }
        }
        // After the re-read, a mismatch counts as success only when no switch was tried. For
        // example, requested 1 with current 0 turns sync on; if the re-read still gives 0, the
        // task fails. A requested state of 2 never switches and still returns "true".
        getCurrentState();
        if (mCurrentState != mData.getState()) {
            isRepairSuccess = isSwitchSkipped;
        }
        if (!isRepairSuccess) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
        }
        return String.valueOf(isRepairSuccess);
    }

    private void sleepThread() {
        try {
            // Delays the sync read that follows the battery save call by one second.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        }
    }

    private void doTurnOn() {
        ContentResolver.setMasterSyncAutomatically(true);
    }

    private void doTurnOff() {
        ContentResolver.setMasterSyncAutomatically(false);
    }

    /**
     * Turns the boolean switch into 1 or 0 so it can be compared directly with the requested
     * state.
     */
    private void getCurrentState() {
        if (ContentResolver.getMasterSyncAutomatically()) {
            mCurrentState = 1;
        } else {
            mCurrentState = 0;
        }
    }

    /**
     * check whether need support sync function
     *
     * @return boolean
     */
    private boolean isSupport() {
        // Without a context the task is treated as being in the unsupported power state.
        if (mContext == null) {
            return false;
        }

        // A missing setting defaults to 0, which counts as supported.
        int smartModeStatus = Settings.System.getInt(
                mContext.getContentResolver(), "SmartModeStatus", 0);
        if (smartModeStatus != LOW_POWER_MODE) {
            return true;
        }

        return false;
    }
}
