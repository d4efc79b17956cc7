/*
 * Checks whether the default 4G slot points at a slot with no SIM while another slot holds one,
 * and whether inserted cards suit a CDMA phone type. It repairs the first case by moving the
 * default 4G slot. detect gathers per-slot presence and hands it to storeDetectResult, and
 * isRecovery acts on the keys from getRecoverableKey. Both first call isInstanceInitialization,
 * which fills mTelephonyManager.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.huawei.android.telephony.TelephonyManagerEx;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * This class PrefNetTypeDetectCase to detect the default data card
 * exception caused by the network type,
 * When the preferred type is not correctly set, like sim1-4G, sim2-4G
 *
 */
public class PrefNetTypeDetectCase extends DetectCase {
    /**
     * Filled by isInstanceInitialization on each detect or isRecovery call, and null before the
     * first of them.
     */
    private TelephonyManager mTelephonyManager;

    @Override
    public boolean detect(Looper looper) {
        // ensure mTelephonyManager is normal
        if (!isInstanceInitialization()) {
            return false;
        }
        // Slot i counts as inserted for any state except SIM_STATE_ABSENT, so unknown or locked
        // cards count too. isAnySimOk becomes true once any slot is inserted.
        int simCount = mTelephonyManager.getPhoneCount();
        boolean isDefault4GSimOk = false;
        boolean isAnySimOk = false;
        boolean[] simInserted = new boolean[simCount];
        for (int i = 0; i < simInserted.length; i++) {
            int simState = mTelephonyManager.getSimState(i);
            isDefault4GSimOk = simState != TelephonyManager.SIM_STATE_ABSENT;
            simInserted[i] = isDefault4GSimOk;
            isAnySimOk |= isDefault4GSimOk;
        }
        storeDetectResult(simInserted, isAnySimOk, simCount);
        return true;
    }

    /**
     * Writes only false results, so a passing check leaves no entry. Nothing is written when the
     * default 4G slot id lies outside 0..length-1, for example a negative id.
     */
    private void storeDetectResult(boolean[] simInserted, boolean isAnySimOk, int simCount) {
        int default4GSlotId = TelephonyManagerEx.getDefault4GSlotId();
        if (default4GSlotId >= 0 && default4GSlotId < simInserted.length) {
            // Example: with two slots, slot 0 empty, slot 1 inserted and default 4G slot 0,
            // pref_nettype_check is false. With both slots empty isAnySimOk is false and nothing
            // is written.
            if (!simInserted[default4GSlotId] && isAnySimOk) {
                putDetectResult("pref_nettype_check", false);
            }
            for (int i = 0; i < simCount; i++) {
                // The phone type is read from mTelephonyManager, not per slot. So on a CDMA phone,
                // every inserted slot whose card is not CSIM sets phone_type_check to false.
                if (simInserted[i]
                        && (TelephonyManagerEx.getPhoneType(mTelephonyManager)
                        == TelephonyManager.PHONE_TYPE_CDMA) && !DetectUtil.isCsimCard(i)) {
                    putDetectResult("phone_type_check", false);
                }
            }
        }
    }

    @Override
    boolean isRecovery(Looper looper) {
        // ensure mTelephonyManager is normally
        if (!isInstanceInitialization()) {
            return false;
        }
        int simCount = mTelephonyManager.getPhoneCount();
        // Moves the default 4G slot to the lowest-numbered slot that is not absent. If every slot
        // is absent no slot is set, yet the recovery result is still recorded as true.
        for (String key : getRecoverableKey()) {
            if (key.equals("pref_nettype_check")) {
                for (int i = 0; i < simCount; i++) {
                    int simState = mTelephonyManager.getSimState(i);
                    if (simState != TelephonyManager.SIM_STATE_ABSENT) {
                        TelephonyManagerEx.setDefault4GSlotId(i, null);
                        break;
                    }
                }
                putRecoveryResult(key, true);
            }
        }
        return true;
    }

    /**
     * Re-reads the telephony service on each call. It returns false and leaves the field unchanged
     * when the service is missing or is not a TelephonyManager.
     */
    private boolean isInstanceInitialization() {
        Object systemService = mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        if (systemService == null || !(systemService instanceof TelephonyManager)) {
            Log.d("PrefNetTypeDetectCase", "mTelephonyManager is null");
            return false;
        }
        mTelephonyManager = (TelephonyManager) systemService;
        return true;
    }
}
