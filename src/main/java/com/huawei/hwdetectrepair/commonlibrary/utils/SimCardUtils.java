/*
 * Reads per-slot SIM state and subscription data from the platform telephony and subscription
 * services, and counts the contacts stored on a SIM through the icc contacts provider. Most
 * lookups fetch the service from a context and check its type first, so a null context or an
 * unexpected service gives a default (SIM_STATE_UNKNOWN, SIM_STATE_ABSENT, 0, false or -1) rather
 * than an exception. getSimCardState and getSubIdUsingSlotIndex take no context and use the
 * application context from BaseApplication. getProviderUri builds a per-subscription path with
 * getSubIdUsingSlotIndex, and querySimContactsNumByUri counts the rows behind such a uri.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;

import java.util.Optional;

/**
 * SIM card state per slot, through TelephonyManager and SubscriptionManager.
 */
public class SimCardUtils {
    private static final String TAG = "SimCardUtils";
    private static final String SIM_CONTACTS_URI = "content://icc/adn";
    private static final String SIM_CONTACTS_SUB_PATH = "/subId/";
    private static final int DOUBLE_SIM_COUNT = 2;
    private static final int INVALID_SUB_ID = -1;

    private SimCardUtils() {
    }

    /**
     * The service comes back untyped; getTelephonyManager narrows it, so a context whose telephony
     * service is not a TelephonyManager ends up empty there.
     */
    public static Optional<Object> getSystemTelephonyManager(Context context) {
        return context == null ? Optional.empty()
                : Optional.ofNullable(context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    private static Optional<TelephonyManager> getTelephonyManager(Context context) {
        Object service = getSystemTelephonyManager(context).orElse(null);
        return service instanceof TelephonyManager ? Optional.of((TelephonyManager) service) : Optional.empty();
    }

    /**
     * The SIM state (TelephonyManager.SIM_STATE_*) of a slot.
     */
    public static int getSimCardState(int slotId) {
        // Without a telephony service the state reported is SIM_STATE_UNKNOWN, not absent.
        return getTelephonyManager(BaseApplication.getAppContext())
                .map(manager -> manager.getSimState(slotId)).orElse(TelephonyManager.SIM_STATE_UNKNOWN);
    }

    /**
     * True when the slot holds a card.
     */
    public static boolean isSimInsert(int slotId, Context context) {
        // A missing service counts as absent, and UNKNOWN also counts as no card, so any known
        // state other than absent means inserted; for example READY or PIN_REQUIRED gives true.
        int state = getTelephonyManager(context).map(manager -> manager.getSimState(slotId))
                .orElse(TelephonyManager.SIM_STATE_ABSENT);
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * True when the slot's card is ready for use.
     */
    public static boolean isSimCardEnable(Context context, int slotId) {
        // Only READY counts; a locked card such as PIN_REQUIRED gives false even though
        // isSimInsert would report it as inserted.
        return getTelephonyManager(context).map(manager -> manager.getSimState(slotId))
                .orElse(TelephonyManager.SIM_STATE_ABSENT) == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * The number of SIM slots.
     */
    public static int getSimCount(Context context) {
        // getActiveModemCount gives the number of active modems; 0 when there is no telephony
        // service.
        return getTelephonyManager(context).map(TelephonyManager::getActiveModemCount).orElse(0);
    }

    /**
     * The number of inserted cards.
     */
    public static int getSimNumber(TelephonyManager telephonyManager) {
        if (telephonyManager == null) {
            return 0;
        }
        int count = 0;
        // Slots run from 0 to getActiveModemCount() - 1 with the same rule as isSimInsert; for
        // example two slots with slot 0 READY and slot 1 ABSENT give 1.
        for (int slot = 0; slot < telephonyManager.getActiveModemCount(); slot++) {
            int state = telephonyManager.getSimState(slot);
            if (state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN) {
                count++;
            }
        }
        return count;
    }

    /**
     * True when both slots hold an active subscription.
     */
    public static boolean isDoubleOpened(Context context) {
        Object service = context == null ? null : context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (!(service instanceof SubscriptionManager)) {
            return false;
        }
        try {
            // This counts active subscriptions, not slots; a missing phone-state permission is
            // logged and reported as false.
            return ((SubscriptionManager) service).getActiveSubscriptionInfoCount() >= DOUBLE_SIM_COUNT;
        } catch (SecurityException e) {
            Log.e(TAG, "isDoubleOpened no permission");
            return false;
        }
    }

    /**
     * True when the device has two SIM slots, each able to use LTE.
     */
    public static boolean isSupportDouble4G(Context context) {
        // Decided by the slot count alone: two or more slots give true.
        return getSimCount(context) >= DOUBLE_SIM_COUNT;
    }

    /**
     * The subscription id of a slot, or -1.
     */
    public static int getSubIdUsingSlotIndex(int slotId) {
        Context context = BaseApplication.getAppContext();
        Object service = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (!(service instanceof SubscriptionManager)) {
            return INVALID_SUB_ID;
        }
        try {
            // A slot without an active subscription yields null info, mapped to -1 just like a
            // permission denial.
            SubscriptionInfo info = ((SubscriptionManager) service).getActiveSubscriptionInfoForSimSlotIndex(slotId);
            return info == null ? INVALID_SUB_ID : info.getSubscriptionId();
        } catch (SecurityException e) {
            Log.e(TAG, "getSubIdUsingSlotIndex no permission");
            return INVALID_SUB_ID;
        }
    }

    /**
     * The SIM contacts provider of a slot; with several slots each has its own path.
     */
    public static Uri getProviderUri(boolean isMultiSim, int slotId) {
        return isMultiSim ? Uri.parse(SIM_CONTACTS_URI + SIM_CONTACTS_SUB_PATH + getSubIdUsingSlotIndex(slotId))
                : Uri.parse(SIM_CONTACTS_URI);
    }

    /**
     * The number of contacts stored on a SIM.
     */
    public static int querySimContactsNumByUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return 0;
        }
        // try-with-resources closes the cursor; all columns and rows are queried, a null cursor
        // counts as 0, and a denied or unknown uri is logged and also gives 0.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "querySimContactsNumByUri failed");
            return 0;
        }
    }
}
