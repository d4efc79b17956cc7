/*
 * Switches power saving by writing a mode value into the system setting named by
 * mData.getDataProp(): 4 for state 1 and 1 for state 0. After a successful write, it sends a
 * broadcast carrying the new state. The request, the stored setting and the broadcast extra each
 * use their own coding, which the constants below keep apart.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * repair the task of battery save
 *
 */
public class BatterySaveTask extends RepairTask {
    private static final String TAG = "BatterySaveTask";
    /**
     * Value written to the setting for state 1; BATTERY_NORMAL_MODE is written for state 0.
     */
    private static final int LOW_POWER_MODE = 4;
    private static final int BATTERY_NORMAL_MODE = 1;
    private static final int STATE_SWITCH_OFF = 0;
    private static final int STATE_SWITCH_ON = 1;
    /**
     * Value of the broadcast extra for off; on is sent as STATE_ON.
     */
    private static final int STATE_OFF = 2;
    private static final int STATE_ON = 1;
    private static final String CHANGE_MODE_STATE = "state";
    private static final String CHANGE_MODE_ACTION = "huawei.intent.action.POWER_MODE_CHANGED_ACTION";

    public BatterySaveTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        if (!CommonUtils.isSupportNewVersion()) {
            // Returns the bare word rather than the JSON result the other paths produce.
            return "unsupport";
        }

        boolean isRepairSuccess;
        if (mData.getState() == STATE_SWITCH_ON) {
            isRepairSuccess = Settings.System.putInt(mContext.getContentResolver(),
                    mData.getDataProp(), LOW_POWER_MODE);
        } else if (mData.getState() == STATE_SWITCH_OFF) {
            isRepairSuccess = Settings.System.putInt(mContext.getContentResolver(),
                    mData.getDataProp(), BATTERY_NORMAL_MODE);
        } else {
            // Any state other than 0 or 1 writes nothing and is reported as a failure.
            Log.e(TAG, "repair state error");
            isRepairSuccess = false;
        }

        if (isRepairSuccess) {
            sendPowerModeChangeBroadcast();
            return String.valueOf(isRepairSuccess);
        } else {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
        }
    }

    /**
     * Runs only after a successful write, so only states 0 and 1 get here: state 1 sends extra 1
     * and state 0 sends extra 2.
     */
    private void sendPowerModeChangeBroadcast() {
        Intent intent = new Intent(CHANGE_MODE_ACTION);
        if (mData.getState() == STATE_SWITCH_ON) {
            intent.putExtra(CHANGE_MODE_STATE, STATE_ON);
        } else {
            intent.putExtra(CHANGE_MODE_STATE, STATE_OFF);
        }
        mContext.sendBroadcast(intent);
    }

}
