package android.telephony;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Stand-in for the multi-SIM telephony manager of older vendor frameworks: every per-slot query is
 * handed on to the framework's TelephonyManager (for the subscription in that slot), so
 * Robolectric's shadows answer.
 */
public class MSimTelephonyManager {
    private static final MSimTelephonyManager INSTANCE = new MSimTelephonyManager();

    private MSimTelephonyManager() {
    }

    public static MSimTelephonyManager getDefault() {
        return INSTANCE;
    }

    public static int getNetworkType(int slotId) {
        TelephonyManager manager = forSlot(slotId);
        return manager == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : manager.getNetworkType();
    }

    public int getPhoneCount() {
        TelephonyManager manager = base();
        return manager == null ? 0 : manager.getPhoneCount();
    }

    public boolean isMultiSimEnabled() {
        return getPhoneCount() > 1;
    }

    public int getSimState(int slotId) {
        TelephonyManager manager = base();
        return manager == null ? TelephonyManager.SIM_STATE_UNKNOWN : manager.getSimState(slotId);
    }

    public String getNetworkOperatorName(int slotId) {
        TelephonyManager manager = forSlot(slotId);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    public void listen(PhoneStateListener listener, int events) {
        TelephonyManager manager = base();
        if (manager != null) {
            manager.listen(listener, events);
        }
    }

    private static TelephonyManager base() {
        Context context = ActivityThread.currentApplication();
        return context == null ? null : context.getSystemService(TelephonyManager.class);
    }

    private static TelephonyManager forSlot(int slotId) {
        TelephonyManager manager = base();
        int subId = SubscriptionManager.getSubscriptionId(slotId);
        if (manager == null || subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return null;
        }
        return manager.createForSubscriptionId(subId);
    }
}
