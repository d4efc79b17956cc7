package com.huawei.hwdetectrepair.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Message;
import android.telephony.HwTelephonyManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.huawei.hwdetectrepair.IHwTelephonyManager;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * Telephone compatibility layer implementation class.
 *
 */
public class HwTelephonyManagerImpl extends IHwTelephonyManager.Stub {
    private static final String TAG = "HwTelephonyManagerImpl";

    private static final Object SINGLETON_LOCK = new Object();

    /**
     * volatile is needed for the double-checked locking in getInstance.
     */
    private static volatile HwTelephonyManagerImpl sSingleInstance;

    /**
     * Set once by the constructor and used by almost every method below. Those methods do not
     * check it for null, so callers should check isCreateSuccess() first.
     */
    private static HwTelephonyManager sInstance;

    private boolean mIsSucc = true;

    private Context mContext;

    /**
     * single instance.
     *
     * @param context context
     */
    private HwTelephonyManagerImpl(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
            // HwTelephonyManager, or its getDefault method, may be missing from the device
            // framework at runtime. The linkage errors are caught so construction still completes,
            // with mIsSucc set to false.
            try {
                sInstance = HwTelephonyManager.getDefault();
            } catch (NoClassDefFoundError | NoSuchMethodError error) {
                mIsSucc = false;
                Log.e(TAG, "get HwTelephonyManager error.");
            }
            // getDefault can return null even when the class loads. That case is also reported as
            // a failure.
            if (sInstance == null) {
                Log.i(TAG, "device manager unsupported");
                mIsSucc = false;
            }
            // Logged on every non-null context, including the failure paths above.
            Log.i(TAG, "create success");
        }
    }

    /**
     * get HwTelephonyManagerImpl.
     *
     * @param context context
     * @return HwTelephonyManagerImpl
     */
    public static HwTelephonyManagerImpl getInstance(Context context) {
        if (sSingleInstance == null) {
            synchronized (SINGLETON_LOCK) {
                if (sSingleInstance == null) {
                    sSingleInstance = new HwTelephonyManagerImpl(context);
                }
            }
        }
        return sSingleInstance;
    }

    /**
     * Returns null when the system service is not a TelephonyManager. That null is passed on
     * unchanged to getSimSerialNumber and getSubscriberId.
     */
    private TelephonyManager getTelephonyManager() {
        Object object = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (object instanceof TelephonyManager) {
            return (TelephonyManager) object;
        } else {
            return null;
        }
    }

    /**
     * getSubstate.
     *
     * @param slotId slotId
     * @return Substate
     */
    @Override
    public int getSubState(int slotId) {
        return sInstance.getSubState(slotId);
    }

    /**
     * Get the slot id corresponding to the active 4G card.
     *
     * @return Active 4G card slot id
     */
    @Override
    public int getDefault4GSlotId() {
        return sInstance.getDefault4GSlotId();
    }

    /**
     * Obtain the network type of a specified card.
     *
     * @param slotId slot id corresponding to the SIM card
     * @return network type
     */
    @Override
    public int getNetworkType(int slotId) {
        return sInstance.getNetworkType(slotId);
    }

    /**
     * getpreferred network type.
     *
     * @param slotId slot id corresponding to the SIM card
     * @return network type
     */
    @Override
    public int getPreferredNetworkType(int slotId) {
        return sInstance.getPreferredNetworkType(slotId);
    }

    /**
     * setPreferredNetworkType.
     *
     * @param slotId slot id corresponding to the SIM card
     * @param type Network Type
     * @return true For successful setting, false for failed setting
     */
    @Override
    public boolean setPreferredNetworkType(int slotId, int type) {
        return sInstance.setPreferredNetworkType(slotId, type);
    }

    /**
     * Check whether the SIM card specified by a slot is a China
     * Telecom card.
     *
     * @param slotId slot id corresponding to the SIM card
     * @return true For the China Telecom card, false for the non-China Telecom card
     */
    @Override
    public boolean isChinaTelecom(int slotId) {
        return sInstance.isChinaTelecom(slotId);
    }

    /**
     * Check whether the SIM card specified by a slot is a China
     * Telecom card.
     *
     * @param slotId slot id corresponding to the SIM card
     * @return true For the China Telecom card, false for the non-China Telecom card
     */
    @Override
    public boolean isCTSimCard(int slotId) {
        return sInstance.isCTSimCard(slotId);
    }

    /**
     * Returns whether the IMS card is configured as a dual card or
     * single card.
     *
     * @return true For a dual-card IMS card, false for a single-card IMS card
     */
    @Override
    public boolean isDualImsSupported() {
        return sInstance.isDualImsSupported();
    }

    /**
     * Return whether the SIM card specified by a slot is eSIM card.
     *
     * @param slotId slot Id corresponding to the SIM card
     * @return true If it is an eSIM card; false does not
     */
    @Override
    public boolean isEuicc(int slotId) {
        return sInstance.isEuicc(slotId);
    }

    @Override
    public boolean isNrSupported() {
        return sInstance.isNrSupported();
    }

    @Override
    public boolean isLTESupported() {
        return sInstance.isLTESupported();
    }

    /**
     * Check whether it is a Qualcomm platform.
     *
     * @return true if it is a Qualcomm platform; false does not
     */
    @Override
    public boolean isQcomPlatform() {
        return sInstance.isQcomPlatform();
    }

    /**
     * Returns whether Vsim is enabled.
     *
     * @return true If is enable, false is disable
     */
    @Override
    public boolean isVSimEnabled() {
        return sInstance.isVSimEnabled();
    }

    /**
     * Get NR option mode.
     *
     * @return NR option mode
     */
    @Override
    public int getNrOptionMode() {
        return sInstance.getNrOptionMode();
    }

    /**
     * Returns separately the radio functions on specified subscription.
     *
     * @param slotId slot id corresponding to the SIM card
     * @return true for radio on, false for radio off
     */
    @Override
    public boolean isRadioOn(int slotId) {
        return sInstance.isRadioOn(slotId);
    }

    /**
     * Returns the MCC (Mobile Country Code) and MNC (Mobile Network
     * Code) of the provider of the SIM.
     *
     * @param slotId which slot the SIM card is on
     * @return MCC+MNC (mobile country code + mobile network code)
     */
    @Override
    public String getSimOperator(int slotId) {
        // Static call, so it does not depend on getDefault having returned an instance. The class
        // must still be present.
        return HwTelephonyManager.getSimOperator(slotId);
    }

    @Override
    public String getSimSerialNumber(int slotId) {
        // Requires a non-null mContext, because getTelephonyManager dereferences it.
        return sInstance.getSimSerialNumber(getTelephonyManager(), slotId);
    }

    @Override
    public String getSubscriberId(int slotId) {
        return sInstance.getSubscriberId(getTelephonyManager(), slotId);
    }

    /**
     * Get the SIM card type corresponding to the slot.
     *
     * @param slotId slot id corresponding to the SIM card
     * @return SIM card type
     */
    @Override
    public int getSpecCardType(int slotId) {
        return sInstance.getSpecCardType(slotId);
    }

    /**
     * getLteServiceAbility.
     *
     * @return LTE service ability
     */
    @Override
    public int getLteServiceAbility() {
        return sInstance.getLteServiceAbility();
    }

    /**
     * Get LTE service capability.
     *
     * @param subId sub Id
     * @return LTE service
     */
    @Override
    public int getLteServiceAbilityBySubId(int subId) {
        // The BySubId variants take a subscription id rather than a slot id and map to the
        // overloads of the same name.
        return sInstance.getLteServiceAbility(subId);
    }

    /**
     * setLteServiceAbility.
     *
     * @param ability LTE service ability
     */
    @Override
    public void setLteServiceAbility(int ability) {
        sInstance.setLteServiceAbility(ability);
    }

    /**
     * Set LTE service capability.
     *
     * @param subId sub Id
     * @param ability LTE service ability
     */
    @Override
    public void setLteServiceAbilityBySubId(int subId, int ability) {
        sInstance.setLteServiceAbility(subId, ability);
    }

    /**
     * getIccATR.
     *
     * @return ATR
     */
    @Override
    public String getIccATR() {
        return sInstance.getIccATR();
    }

    @Override
    public int getServiceAbility(int slotId, int serviceAbility) {
        return sInstance.getServiceAbility(slotId, serviceAbility);
    }

    @Override
    public void setServiceAbility(int slotId, int serviceAbility, int status) {
        sInstance.setServiceAbility(slotId, serviceAbility, status);
    }

    @Override
    public void setNetworkSelectionModeAutomatic(int slotId) {
        sInstance.setNetworkSelectionModeAutomatic(slotId);
    }

    @Override
    public boolean setSubscription(int slotId, boolean activate, Message response) {
        return sInstance.setSubscription(slotId, activate, response);
    }

    @Override
    public void setImsSwitch(int slotId, boolean isOn) {
        sInstance.setImsSwitch(slotId, isOn);
    }

    /**
     * gets the ims card switch of the slot.
     *
     * @param imsSlotId slot id corresponding to the SIM card
     * @return true enable ims switch and false disable ims switch
     */
    @Override
    public boolean getImsSwitch(int imsSlotId) {
        return sInstance.getImsSwitch(imsSlotId);
    }

    /**
     * getService State For Subscriber.
     *
     * @param subId sub id
     * @return service state
     */
    @Override
    public ServiceState getServiceStateForSubscriber(int subId) {
        // Static call like getSimOperator, independent of sInstance.
        return HwTelephonyManager.getServiceStateForSubscriber(subId);
    }

    @Override
    public boolean switchSlots(int[] newSlots) {
        return sInstance.switchSlots(newSlots);
    }

    /**
     * reset memory.
     *
     * @param command command
     * @param timeout timeout
     * @param response response
     */
    @Override
    public void resetMemory(String command, int timeout, PendingIntent response) {
        sInstance.resetMemory(command, timeout, response);
    }

    /**
     * Whether the telephony manager was obtained successfully.
     *
     * @return true if created successfully
     */
    @Override
    public boolean isCreateSuccess() {
        // False when the class or method was missing or getDefault returned null. Stays true when
        // the constructor got a null context.
        return mIsSucc;
    }
}
