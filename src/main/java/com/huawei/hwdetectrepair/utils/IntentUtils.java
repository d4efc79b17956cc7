/*
 * Adds extra data to a diagnostic intent chosen by case ID. One case adds a settings key, and
 * three others add the subscription ID of a SIM slot.
 */
package com.huawei.hwdetectrepair.utils;

import android.content.Intent;

import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * Custom Intent utility class
 */
public class IntentUtils {
    private static final String TAG = "IntentUtils";

    private static final String EXTRA_SETTING_KEY = "extra_setting_key";

    private static final String PICK_UP_VALUE = "2";

    /**
     * subscription.
     */
    public static final String SUBSCRIPTION_KEY = "subscription";

    /**
     * card slot id-1.
     */
    public static final int SLOT_ID_1 = 0;

    /**
     * card slot id-2.
     */
    public static final int SLOT_ID_2 = 1;

    private IntentUtils() {

    }

    /**
     * Get the value of the intent.
     * @param caseId caseId
     * @param intent the intent
     */
    public static void getIntentExtr(String caseId, Intent intent) {
        // A null case ID or intent leaves nothing to fill, so the method returns without logging.
        if (caseId == null || intent == null) {
            return;
        }
        if ("803004013".equals(caseId)) {
            intent.putExtra(EXTRA_SETTING_KEY, PICK_UP_VALUE);
        } else if ("804002004".equals(caseId)) {
            // Slot indexes are zero-based, so SLOT_ID_1 is the first slot, and two case IDs map to
            // it.
            putIntentSubIdBySlotId(SLOT_ID_1, intent);
        } else if ("804002018".equals(caseId)) {
            putIntentSubIdBySlotId(SLOT_ID_1, intent);
        } else if ("804002023".equals(caseId)) {
            putIntentSubIdBySlotId(SLOT_ID_2, intent);
        } else {
            Log.i(TAG, "no extra data");
        }
    }

    /**
     * Puts the slot's first subscription ID. The intent is left unchanged if SubscriptionManagerEx
     * or getSubId is absent at runtime, or if the slot has no subscription.
     */
    private static void putIntentSubIdBySlotId(int slotId, Intent intent) {
        int[] subIds = null;
        try {
            subIds = SubscriptionManagerEx.getSubId(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get sub id array error.");
        }
        if (subIds != null && subIds.length > 0) {
            intent.putExtra(SUBSCRIPTION_KEY, subIds[0]);
        }
    }
}
