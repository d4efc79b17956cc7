/*
 * Checks one slot's SIM: whether the device supports the slot, whether a card is present, and
 * whether it is ready with a readable serial number and subscriber id. It also checks where the
 * default 4G slot lies. detect first stores the slot count, because isSimSupport compares against
 * it, then writes the per-slot present and state results. The 4G checks run only when the vendor
 * check is supported.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.Context;
import android.os.Looper;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * This class SimDetectCase is used for sim or telephoneNumber exception detection.
 *
 */
public class SimDetectCase extends DetectCase {
    private static final String TAG = "SimDetectCase";

    private static final String METHOD_NAME_SIM_STATE = "getSimState";

    private static final int INITIAL_VALUE = -1;
    /**
     * Stays 0 until detect reads the SIM count, so isSimSupport returns false before then.
     */
    private int mPhoneCount = 0;
    TelephonyManager mTelephonyManager;

    @Override
    public void setUp() {
        Object systemService = mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        if (systemService instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) systemService;
        }
        super.setUp();
    }

    public boolean isSimSupport() {
        return getSlotIndex() < mPhoneCount;
    }

    public boolean isSimPreset() {
        // Both ABSENT and UNKNOWN count as not present.
        int simState = mTelephonyManager.getSimState(getSlotIndex());
        return simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * Ready means SIM_STATE_READY and, when vendor checks are supported, a non-empty serial number
     * and subscriber id. A missing vendor API counts as not ready. An empty ATR does not fail the
     * check; it only adds the sim_atr_invalid extra.
     */
    public boolean isSimStateReady() {
        int simState = mTelephonyManager.getSimState(getSlotIndex());
        if (simState != TelephonyManager.SIM_STATE_READY) {
            return false;
        }

        if (!DetectUtil.isSupportHwCheck()) {
            return true;
        }
        boolean isImsiValid;
        try {
            String serialNumber = HwTelephonyManager.getDefault().getSimSerialNumber(mTelephonyManager, getSlotIndex());
            if (DetectUtil.isEmpty(serialNumber)) {
                return false;
            }

            String imsi = HwTelephonyManager.getDefault().getSubscriberId(mTelephonyManager, getSlotIndex());
            isImsiValid = !DetectUtil.isEmpty(imsi);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "operate API from EMUI addons error.");
            return false;
        }

        if (!isImsiValid) {
            return false;
        }

        String atr = DetectUtil.getIccAtr(getSlotIndex());
        if (DetectUtil.isEmpty(atr)) {
            putDetectExtra("sim_atr_invalid", true);
        }
        return true;
    }

    @Override
    public boolean detect(Looper looper) {
        mPhoneCount = TelephonyUtil.getSimCount(mCtx);
        // A slot beyond the supported count succeeds with no results, for example slot 1 on a
        // device whose SIM count is 1.
        if (!isSimSupport()) {
            return true;
        }

        boolean isSimDetected = isSimPreset();

        putDetectResult(getSimPresentKey(), isSimDetected);
        boolean isSimStateReady = false;
        // The state result is written only for a present card.
        if (isSimDetected) {
            isSimStateReady = isSimStateReady();
            putDetectResult(getSimStateKey(), isSimStateReady);
        }
        Log.i(TAG, "isSimPreset:" + isSimDetected + "isSimStateReady:" + isSimStateReady);

        if (!DetectUtil.isSupportHwCheck()) {
            return true;
        }

        int default4GSlotId;
        try {
            default4GSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            // -1 on failure makes 4g_slot_check false.
            default4GSlotId = INITIAL_VALUE;
            Log.e(TAG, "get default 4G slot id error.");
        }
        // Passes only when the default 4G slot is slot 0, whichever slot this case checks.
        boolean isValid = (default4GSlotId == 0);
        putDetectResult("4g_slot_check", isValid);

        // The UICC check runs only in the case for the default 4G slot, and only with a present,
        // ready card.
        if (default4GSlotId == getSlotIndex() && isSimDetected && isSimStateReady) {
            isValid = DetectUtil.isUiccCard(default4GSlotId);
            putDetectResult("lte_card_check", isValid);
        }
        return true;
    }

    String getSimPresentKey() {
        return (getSlotIndex() == 1) ? "sim1_present_check" : "sim0_present_check";
    }

    String getSimStateKey() {
        return (getSlotIndex() == 1) ? "sim1_state_check" : "sim0_state_check";
    }

}
