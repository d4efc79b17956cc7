/*
 * Turns the 5G service ability on or off for the default slot so that it matches the requested
 * state, and returns a JSON fail/unsupport result or "true". performRepairTaskResult first reads
 * the slot id into mDefault5gSlotId. isSupport, getCurrentState, doTurnOn and doTurnOff all pass
 * that id to HwTelephonyManager, so the read must come first. Each telephony call catches
 * NoClassDefFoundError and NoSuchMethodError, logs the error and keeps a fallback value. When
 * these APIs are missing, the result is unsupport or fail instead of a crash.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.telephony.HwTelephonyManager;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperAirMobilePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

public class Enable5gTask extends RepairTask {

    private static final String TAG = "Enable5gTask";

    /**
     * Service type passed to both getServiceAbility and setServiceAbility.
     */
    private static final int TYPE_5G = 1;

    /**
     * Stays -1 when getDefault4GSlotId throws, and isSupport treats -1 as unsupported.
     */
    private int mDefault5gSlotId = -1;

    public Enable5gTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperAirMobilePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // try to get the default 5G slot Id
        getDefaultSlotId();

        // The slot id has already been queried by the time this platform check returns unsupport.
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                "unsupport",
                "199207000");
        }

        if (!isSupport()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                "unsupport",
                "199201000");
        }

        // getCurrentState returns -1 on error, which never equals a requested 0 or 1, so a write
        // is attempted. When the current ability already matches, "true" is returned without
        // writing anything.
        if (getCurrentState() != mData.getState()) {
            boolean result = doSetValue(mData.getState());

            if (!result) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "fail",
                    "199201000");
            }

            return String.valueOf(result);
        }

        return String.valueOf(true);
    }

    /**
     * Returns true for state 0 or 1 once the matching set call has been made, even if that call
     * threw and was only logged. Any other state, e.g. 5, returns false and the caller reports
     * fail.
     */
    private boolean doSetValue(int repairState) {
        boolean result = true;
        switch (repairState) {
            case 0:
                doTurnOff();
                break;

            case 1:
                doTurnOn();
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    private void getDefaultSlotId() {
        try {
            mDefault5gSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get default 5G slot id error.");
        }
    }

    private int getCurrentState() {
        int currentState = -1;

        try {
            currentState = HwTelephonyManager.getDefault().getServiceAbility(mDefault5gSlotId,
                TYPE_5G);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get nr service ability error.");
        }

        return currentState;
    }

    private void doTurnOn() {
        try {
            HwTelephonyManager.getDefault().setServiceAbility(mDefault5gSlotId, TYPE_5G,
                1);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "set nr service ability on error.");
        }
    }

    private void doTurnOff() {
        try {
            HwTelephonyManager.getDefault().setServiceAbility(mDefault5gSlotId, TYPE_5G,
                0);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "set nr service ability off error.");
        }
    }

    /**
     * All four must hold: 5G support per DetectUtil, a slot id other than -1, a SIM in that slot,
     * and a sub state of exactly 1.
     */
    private boolean isSupport() {
        if (!DetectUtil.isSupport5G()) {
            return false;
        }

        if (mDefault5gSlotId == -1) {
            return false;
        }

        // 判断此模块支持但SIM卡不存在的情况
        if (!SimCardUtils.isSimInsert(mDefault5gSlotId, mContext)) {
            return false;
        }

        // Left at -1 if getSubState throws, so the check below yields false.
        int nubi2SimState = -1;
        try {
            nubi2SimState = HwTelephonyManager.getDefault().getSubState(mDefault5gSlotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get sub state error.");
        }
        if (nubi2SimState == 1) {
            return true;
        } else {
            // 判断5G模块支持且SIM卡存在但未被激活的情况
            return false;
        }
    }

}
