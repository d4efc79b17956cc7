/*
 * Turns the dual clocks setting on or off to match the requested state. performRepairTaskResult
 * rejects wifi-only and unsupported devices, then reads "dual_clocks" from Settings.System into
 * mCurrentState. It writes only when that value differs from the request, then re-reads it to
 * report "true" or "false". Write failures and invalid states give a fail JSON result instead.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DualClocksUtil;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

public class DoubleClocksTask extends RepairTask {
    private static final int DEFAULT_VALUE = -1;
    /**
     * Last "dual_clocks" value read; -1 both before reading and when the setting does not exist.
     */
    private int mCurrentState = DEFAULT_VALUE;

    public DoubleClocksTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        if(DetectUtil.isWifiOnly(mContext)) {
            return RepairResultToJsonUtil
                    .writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
        if (supportOrNot()) {
            getCurrentState();
            // A missing setting reads as -1 and so always differs from a 0 or 1 request, forcing a
            // write.
            if (mCurrentState != mData.getState()) {
                if (!doSetValue(mData.getState())) {
                    return RepairResultToJsonUtil
                            .writeFailOrUnsupportResultToJson("fail",
                                    "199201000");
                }
                getCurrentState();
                boolean isRemoteRepaired = (mCurrentState == mData.getState());
                // Unlike a failed write, a write that does not stick is returned as the plain
                // string "false".
                return String.valueOf(isRemoteRepaired);
            } else {
                return String.valueOf(true);
            }
        } else {
            return RepairResultToJsonUtil
                    .writeFailOrUnsupportResultToJson("unsupport", "199203000");
        }
    }

    /**
     * dual clock get value
     */
    private void getCurrentState() {
        mCurrentState = Settings.System.getInt(mContext.getContentResolver(), "dual_clocks", DEFAULT_VALUE);
    }

    /**
     * turn on
     *
     * @return result
     */
    private boolean doTurnOn() {
        return Settings.System.putInt(mContext.getContentResolver(), "dual_clocks", 1);
    }

    /**
     * turn off
     *
     * @return result
     */
    private boolean doTurnOff() {
        return Settings.System.putInt(mContext.getContentResolver(), "dual_clocks", 0);
    }

    /**
     * check if it is supported
     *
     * @return result
     */
    private boolean supportOrNot() {
        return DualClocksUtil.isSupport(mContext);

    }

    /**
     * dual clock set value
     *
     * @param state remote state
     */
    private boolean doSetValue(int state) {
        boolean value;
        // Only 1 and 0 are written; any other state returns false without touching the setting.
        switch (state) {
            case 1:
                value = doTurnOn();
                break;

            case 0:
                value = doTurnOff();
                break;

            default:
                value = false;
                break;
        }
        return value;
    }
}
