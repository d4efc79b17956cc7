/*
 * Switches LTE service ability on or off for the default 4G slot. performRepairTaskResult first
 * stores that slot in mDefault4gSlotId, which every later HwTelephonyManager call uses. It then
 * rejects three cases: a CMCC card on a tablet asked to turn LTE off, one platform, and slots that
 * isSupport refuses. The current ability is compared with the requested state and written only
 * when it differs. Each vendor call catches NoClassDefFoundError and NoSuchMethodError, so a
 * framework lacking these APIs leads to logged errors and fallback values instead of a crash.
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

public class Enable4gTask extends RepairTask {
    private static final String TAG = "Enable4gTask";
    /**
     * -1 until getDefaultSlotId succeeds; it stays -1 if the vendor API is missing, which
     * isSupport treats as unsupported.
     */
    private int mDefault4gSlotId = -1;

    /**
     * Constructor
     *
     * @param context Context
     * @param data RemoteRepairData to be repaired
     */
    public Enable4gTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperAirMobilePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // Must run first, because the operator lookup, support check, read and write all use this
        // slot.
        getDefaultSlotId();
        String operatorResult;
        try {
            operatorResult = HwTelephonyManager.getSimOperator(mDefault4gSlotId);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            operatorResult = "";
            Log.e(TAG, "get sim operator error.");
        }
        // Turning LTE off (state 0) on a tablet whose default-slot card is from CMCC is rejected;
        // an empty operator from a failed lookup is passed to isCmccCard as is.
        if (PlatformUtils.isTablet() && DetectUtil.isCmccCard(operatorResult) && mData.getState() == 0) {
            return RepairResultToJsonUtil
                    .writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil
                    .writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
        if (!isSupport()) {
            return RepairResultToJsonUtil
                    .writeFailOrUnsupportResultToJson("unsupport", "199201000");
        }
        // getCurrentState returns -1 when the API is missing, which differs from any request and
        // leads to a write attempt.
        if (getCurrentState() != mData.getState()) {
            boolean doSetResult = doSetValue(mData.getState());
            if (!doSetResult) {
                return RepairResultToJsonUtil
                        .writeFailOrUnsupportResultToJson("fail",
                                "199201000");
            }
            return String.valueOf(doSetResult);
        } else {
            return String.valueOf(true);
        }
    }

    /**
     * LTE set value
     *
     * @param state Repair state
     * @return Return true if repair value success, otherwise false
     */
    private boolean doSetValue(int state) {
        // The result only reflects whether the state was 0 or 1; the ability is not read back, and
        // errors inside doTurnOn and doTurnOff are logged there without reaching this value.
        boolean result = true;
        switch (state) {
            case 1:
                doTurnOn();
                break;

            case 0:
                doTurnOff();
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    private void getDefaultSlotId() {
        try {
            mDefault4gSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get default 4G slot id error.");
        }
    }

    /**
     * Get LTE Current state
     *
     * @return Return the LTE state
     */
    private int getCurrentState() {
        int lteServiceAbility;
        try {
            lteServiceAbility = HwTelephonyManager.getDefault().getLteServiceAbility(mDefault4gSlotId);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            lteServiceAbility = -1;
            Log.e(TAG, "get LTE service ability error.");
        }
        return lteServiceAbility;
    }

    /**
     * LTE turn on.
     */
    private void doTurnOn() {
        try {
            HwTelephonyManager.getDefault().setLteServiceAbility(mDefault4gSlotId, 1);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "set LTE service ability on error.");
        }
    }

    /**
     * LTE turn off.
     */
    private void doTurnOff() {
        try {
            HwTelephonyManager.getDefault().setLteServiceAbility(mDefault4gSlotId, 0);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "set LTE service ability off error.");
        }
    }

    /**
     * Check whether support the LTE mode or not
     *
     * @return True if support,otherwise false
     */
    private boolean isSupport() {
        int cardState;
        int subState = -1;
        // Checks run in order: a known slot, a SIM in that slot, then a sub state of exactly 1; a
        // missing getSubState leaves subState at -1, so the slot is unsupported.
        if (mDefault4gSlotId == -1) {
            return false;
        }
        if (!SimCardUtils.isSimInsert(mDefault4gSlotId, mContext)) {
            return false;
        }
        try {
            subState = HwTelephonyManager.getDefault().getSubState(mDefault4gSlotId);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get sub state error.");
        }
        cardState = subState;
        return cardState == 1;
    }
}
