package android.telephony;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.util.Log;

import java.util.List;

/**
 * Stand-in for the vendor framework's android.telephony.HwTelephonyManager. What the framework can
 * tell (subscriptions per slot, operator, network type, service state, eUICC cards, SoC maker) is
 * handed on to TelephonyManager and SubscriptionManager, so Robolectric's shadows answer. The vendor
 * modem switches (LTE/NR service ability, preferred network type, IMS switch, VSIM, slot switching,
 * card type, ATR) exist only on a device: their getters answer "not available" (no ability 0, -1,
 * false, null, as the callers read a missing API) and their setters change nothing.
 */
public class HwTelephonyManager {
    private static final String TAG = "HwTelephonyManager";

    private static final int NOT_AVAILABLE = -1;

    /**
     * A service ability that is off; what a host without a modem has.
     */
    private static final int ABILITY_NONE = 0;

    private static final int SUB_STATE_ACTIVE = 1;

    private static final int SUB_STATE_INACTIVE = 0;

    private static final int DEFAULT_SLOT = 0;

    /**
     * Home PLMNs (MCC+MNC) of China Telecom.
     */
    private static final String[] CHINA_TELECOM_PLMNS = {"46003", "46005", "46011", "46012"};

    private static final String[] QUALCOMM_SOC_MAKERS = {"QTI", "Qualcomm"};

    private static final String EMPTY = "";

    private static final HwTelephonyManager INSTANCE = new HwTelephonyManager();

    private HwTelephonyManager() {
    }

    public static HwTelephonyManager getDefault() {
        return INSTANCE;
    }

    public static String getSimOperator(int slotId) {
        TelephonyManager manager = forSlot(slotId);
        if (manager == null) {
            return EMPTY;
        }
        String operator = manager.getSimOperator();
        return operator == null ? EMPTY : operator;
    }

    public static int getDataNetworkType(TelephonyManager telephonyManager, int subId) {
        if (telephonyManager == null) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        return telephonyManager.createForSubscriptionId(subId).getDataNetworkType();
    }

    public static ServiceState getServiceStateForSubscriber(int subId) {
        TelephonyManager manager = base();
        return manager == null ? null : manager.createForSubscriptionId(subId).getServiceState();
    }

    public static int getSubIdForPhoneAccount(PhoneAccount phoneAccount) {
        TelephonyManager manager = base();
        if (manager == null || phoneAccount == null) {
            return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        }
        PhoneAccountHandle handle = phoneAccount.getAccountHandle();
        return handle == null ? SubscriptionManager.INVALID_SUBSCRIPTION_ID : manager.getSubscriptionId(handle);
    }

    /**
     * 1 when a subscription is active in the slot, else 0.
     */
    public int getSubState(long slotId) {
        return subIdForSlot((int) slotId) == SubscriptionManager.INVALID_SUBSCRIPTION_ID
            ? SUB_STATE_INACTIVE : SUB_STATE_ACTIVE;
    }

    /**
     * The slot of the default data subscription; the primary slot 0 when none is chosen.
     */
    public int getDefault4GSlotId() {
        int slot = SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId());
        return slot < 0 ? DEFAULT_SLOT : slot;
    }

    public int getNetworkType(int slotId) {
        TelephonyManager manager = forSlot(slotId);
        return manager == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : manager.getNetworkType();
    }

    public int getPreferredNetworkType(int slotId) {
        return NOT_AVAILABLE;
    }

    public boolean setPreferredNetworkType(int slotId, int networkType) {
        Log.w(TAG, "setPreferredNetworkType not available");
        return false;
    }

    public boolean isChinaTelecom(int slotId) {
        String operator = getSimOperator(slotId);
        for (String plmn : CHINA_TELECOM_PLMNS) {
            if (plmn.equals(operator)) {
                return true;
            }
        }
        return false;
    }

    public boolean isCTSimCard(int slotId) {
        return isChinaTelecom(slotId);
    }

    public boolean isDualImsSupported() {
        return false;
    }

    public boolean isEuicc(int slotId) {
        TelephonyManager manager = base();
        if (manager == null) {
            return false;
        }
        List<UiccCardInfo> cards = manager.getUiccCardsInfo();
        if (cards != null) {
            for (UiccCardInfo card : cards) {
                if (card.getPhysicalSlotIndex() == slotId) {
                    return card.isEuicc();
                }
            }
        }
        return false;
    }

    public boolean isNrSupported() {
        return false;
    }

    public boolean isLTESupported() {
        return false;
    }

    public boolean isQcomPlatform() {
        for (String maker : QUALCOMM_SOC_MAKERS) {
            if (maker.equalsIgnoreCase(Build.SOC_MANUFACTURER)) {
                return true;
            }
        }
        return false;
    }

    public boolean isVSimEnabled() {
        return false;
    }

    public int getNrOptionMode() {
        return NOT_AVAILABLE;
    }

    /**
     * The radio of the slot is on unless its service state says it is powered off.
     */
    public boolean isRadioOn(int slotId) {
        TelephonyManager manager = forSlot(slotId);
        ServiceState state = manager == null ? null : manager.getServiceState();
        return state != null && state.getState() != ServiceState.STATE_POWER_OFF;
    }

    public String getSimSerialNumber(TelephonyManager telephonyManager, int slotId) {
        TelephonyManager manager = forSlot(telephonyManager, slotId);
        return manager == null ? null : manager.getSimSerialNumber();
    }

    public String getSubscriberId(TelephonyManager telephonyManager, int slotId) {
        TelephonyManager manager = forSlot(telephonyManager, slotId);
        return manager == null ? null : manager.getSubscriberId();
    }

    public int getSpecCardType(int slotId) {
        return NOT_AVAILABLE;
    }

    public int getLteServiceAbility() {
        return ABILITY_NONE;
    }

    public int getLteServiceAbility(int subId) {
        return ABILITY_NONE;
    }

    public void setLteServiceAbility(int ability) {
        Log.w(TAG, "setLteServiceAbility not available");
    }

    public void setLteServiceAbility(int subId, int ability) {
        Log.w(TAG, "setLteServiceAbility not available");
    }

    public String getIccATR() {
        return null;
    }

    public int getServiceAbility(int slotId, int type) {
        return ABILITY_NONE;
    }

    public void setServiceAbility(int slotId, int type, int ability) {
        Log.w(TAG, "setServiceAbility not available");
    }

    public void setNetworkSelectionModeAutomatic(int slotId) {
        TelephonyManager manager = forSlot(slotId);
        if (manager != null) {
            manager.setNetworkSelectionModeAutomatic();
        }
    }

    public boolean setSubscription(int slotId, boolean isActive, Message response) {
        Log.w(TAG, "setSubscription not available");
        return false;
    }

    public void setImsSwitch(int slotId, boolean isOn) {
        Log.w(TAG, "setImsSwitch not available");
    }

    public boolean getImsSwitch(int slotId) {
        return false;
    }

    public boolean switchSlots(int[] physicalSlots) {
        Log.w(TAG, "switchSlots not available");
        return false;
    }

    public void resetMemory(String packageName, int option, PendingIntent pendingIntent) {
        Log.w(TAG, "resetMemory not available");
    }

    private static TelephonyManager base() {
        Context context = ActivityThread.currentApplication();
        return context == null ? null : context.getSystemService(TelephonyManager.class);
    }

    private static int subIdForSlot(int slotId) {
        return SubscriptionManager.getSubscriptionId(slotId);
    }

    private static TelephonyManager forSlot(int slotId) {
        return forSlot(base(), slotId);
    }

    private static TelephonyManager forSlot(TelephonyManager manager, int slotId) {
        int subId = subIdForSlot(slotId);
        if (manager == null || subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return null;
        }
        return manager.createForSubscriptionId(subId);
    }
}
