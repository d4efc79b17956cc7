package com.android.ims;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.ims.ImsMmTelManager;
import android.util.Log;

/**
 * Stand-in for the vendor framework's HwImsManager: the user's "enhanced 4G LTE" (VoLTE) switch of
 * a SIM slot is the framework's advanced-calling setting of the subscription in that slot
 * (ImsMmTelManager). No subscription in the slot, or no IMS service to ask, reads as off.
 */
public class HwImsManager {
    private static final String TAG = "HwImsManager";

    private HwImsManager() {
    }

    public static boolean isEnhanced4gLteModeSettingEnabledByUser(Context context, int slotId) {
        int subId = SubscriptionManager.getSubscriptionId(slotId);
        if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return false;
        }
        try {
            return ImsMmTelManager.createForSubscriptionId(subId).isAdvancedCallingSettingEnabled();
        } catch (RuntimeException e) {
            Log.w(TAG, "IMS service not available");
            return false;
        }
    }
}
