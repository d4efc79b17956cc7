/*
 * Checks that airplane mode is off and that LTE service ability is enabled. On recovery it turns
 * airplane mode off or enables LTE, waits a second, and re-reads the setting to record whether the
 * change took effect.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.os.Looper;
import android.telephony.HwTelephonyManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

/**
 * This class UserSettingsCase is used for communication exception detection,
 * such as flight mode, card type and so on.
 *
 */
public class UserSettingsCase extends DetectCase {
    private static final long SLEEPING_TIME = 1000L;

    private static final int LTE_ABILITY = 1;

    @Override
    public boolean detect(Looper looper) {
        // flight mode detection
        int airplaneMode = Utils.getAirPlaneMode(mCtx);
        // Only the value 1 counts as airplane mode on; any other value passes.
        putDetectResult("airplane_mode_check", airplaneMode != 1);

        // card type detection
        int lteValue;
        // A missing vendor class or method yields 0, which fails the LTE check.
        try {
            lteValue = HwTelephonyManager.getDefault().getLteServiceAbility();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            lteValue = 0;
            Log.e("DetectCase", "get LTE service ability error.");
        }
        putDetectResult("lte_capacity_check", lteValue == LTE_ABILITY);
        return true;
    }

    @Override
    boolean isRecovery(Looper looper) {
        for (String key : getRecoverableKey()) {
            if ("airplane_mode_check".equals(key)) {
                // Set state to false, to disable airplane mode
                Utils.setAirPlaneMode(getContext(), 0);
                try {
                    // The pause gives the setting time to apply before it is read back. On an
                    // interrupt the value is read at once.
                    Thread.sleep(SLEEPING_TIME);
                } catch (InterruptedException e) {
                    Log.e("DetectCase", "1. [isRecovery] InterruptedException");
                }
                putRecoveryResult(key, Utils.getAirPlaneMode(mCtx) != 1);
            }
            if ("lte_capacity_check".equals(key)) {
                int lteValue;
                try {
                    // A missing vendor API or an interrupted wait records the LTE recovery as
                    // failed.
                    HwTelephonyManager.getDefault().setLteServiceAbility(LTE_ABILITY);
                    Thread.sleep(SLEEPING_TIME);
                    lteValue = HwTelephonyManager.getDefault().getLteServiceAbility();
                } catch (NoClassDefFoundError | NoSuchMethodError error) {
                    lteValue = 0;
                    Log.e("DetectCase", "operate API from HwTelephonyManager error.");
                } catch (InterruptedException e) {
                    lteValue = 0;
                    Log.e("DetectCase", "2. [isRecovery] InterruptedException");
                }
                putRecoveryResult(key, lteValue == LTE_ABILITY);
            }
        }
        return true;
    }
}
