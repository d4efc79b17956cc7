/*
 * Waits for the first service state and signal strength reported for the case's subscription. It
 * then records voice and data service and signal-strength results, plus the radio type and
 * strength as extras. setUp creates a two-count latch, builds a listener that fills mServiceState
 * and mSignalStrength once each, and registers it. detect blocks on the latch and then runs
 * voiceNetworkDetect and networkTypeDetect, and tearDown unregisters the listener. setUp must run
 * before detect and tearDown, since they use the latch, listener and mTelephonyManager it sets.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.Context;
import android.os.Looper;
import android.telephony.HwTelephonyManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.huawei.android.os.BuildEx;
import com.huawei.android.telephony.ServiceStateEx;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.listener.PhoneStateListenerWrapper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This class ServiceStateDetectCase is used for communication exception detection.
 *
 */
public class ServiceStateDetectCase extends DetectCase{
    private static final String CLASS_NAME_SERVICE_STATE = "android.telephony.ServiceState";

    private static final String METHOD_NAME_VOICE_NETWORK_TYPE = "getVoiceNetworkType";

    private static final String TAG = "ServiceStateDetectCase";

    /**
     * Longest wait in milliseconds for both listener callbacks in detect.
     */
    private static final int PHONESTATE_INTERVAL = 2000;

    /**
     * One count for the first service state and one for the first signal strength.
     */
    private static final int COUNT_DOWN_LATCH = 2;
    /**
     * Below this SDK level only the voice service state is recorded.
     */
    private static final int SDK_VERSION = 18;
    /**
     * Marks a network type that could not be read. A -1 voice type falls back to the data network
     * type.
     */
    private static final int INITIAL_VALUE = -1;
    CountDownLatch mCountDownLatch;
    ServiceState mServiceState;
    SignalStrength mSignalStrength;
    PhoneStateListener mPhoneStateListener;
    TelephonyManager mTelephonyManager;
    /**
     * Set only inside getDataNetworkType, so networkTypeDetect reads the data network type before
     * it passes this field to isWeakDataSignal.
     */
    TelephonyManager telephonyManager;

    @Override
    public void setUp() {
        mCountDownLatch = new CountDownLatch(COUNT_DOWN_LATCH);

        Object systemService = mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        if (systemService instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) systemService;
        }

        // The listener is built for the subscription from getSubId, while the SIM state and result
        // keys use getSlotIndex.
        int subscription = getSubId();
        mPhoneStateListener = getPhoneStateListener(subscription);

        // Registering for both events is what lets the latch reach zero. Without either one,
        // detect waits the full interval.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE
                | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        super.setUp();
    }

    @Override
    public boolean detect(Looper looper) {
        // Nothing is recorded unless the slot's SIM is READY.
        int state = mTelephonyManager.getSimState(getSlotIndex());
        if (state != TelephonyManager.SIM_STATE_READY) {
            return false;
        }
        try {
            // The timeout result is not checked. After 2000 ms detect goes on and fails below if
            // either value is still null, and an interrupt is only logged.
            mCountDownLatch.await(PHONESTATE_INTERVAL, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "[detect] Exception happened");
        }
        if (mServiceState == null || mSignalStrength == null) {
            Log.e(TAG,"ServiceState invalid");
            return false;
        }

        int sdkVersion = CommonUtils.getSdkVersion();
        if (sdkVersion < SDK_VERSION) {
            Log.e(TAG,"SdkVersion low");
            putDetectResult(getServiceStateKey(), mServiceState.getState() == ServiceState.STATE_IN_SERVICE);
            return true;
        }

        // When the vendor check is unsupported, detect succeeds having recorded nothing beyond
        // this point.
        if (!DetectUtil.isSupportHwCheck()) {
            Log.e(TAG, "BuildEx.VERSION:" + BuildEx.VERSION.EMUI_SDK_INT);
            return true;
        }

        voiceNetworkDetect();
        try {
            // The operator is only logged. A missing vendor class or method is caught so that the
            // data checks still run.
            String simOperator = HwTelephonyManager.getSimOperator(getSlotIndex());
            Log.e(TAG, "getSimOperator:" + simOperator);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get sim operator error.");
        }
        networkTypeDetect();
        return true;
    }

    @Override
    public void tearDown() {
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.tearDown();
    }

    /**
     * Always records the voice service result. The type, strength and weak-signal results are
     * added only when the voice state is STATE_IN_SERVICE.
     */
    private void voiceNetworkDetect() {
        boolean isServiceStateCheck = (mServiceState.getState() == ServiceState.STATE_IN_SERVICE);
        putDetectResult(getServiceStateKey(), isServiceStateCheck);

        Log.i(TAG, "voiceNetworkDetect mServiceState：" + mServiceState);
        if (mServiceState.getState() != ServiceState.STATE_IN_SERVICE) {
            Log.e(TAG,"voiceNetworkDetect mServiceState：" + mServiceState.getState());
            return;
        }
        int voiceNetworkTypeValue = getVoiceNetworkType();

        // Example: if getVoiceNetworkType cannot read a value it returns -1, and the data network
        // type from getDataNetworkType is mapped instead.
        if (voiceNetworkTypeValue == INITIAL_VALUE) {
            voiceNetworkTypeValue = getDataNetworkType();
        }
        int networkType = DetectUtil.getNetworkType(voiceNetworkTypeValue);
        int signalStrengthValue = DetectUtil.getSignalStrength(networkType, mSignalStrength);
        Log.i(TAG, "networkType: " + networkType + ",signalStrengthValue:" + signalStrengthValue);
        putDetectExtra("voice_rat", networkType);
        putDetectExtra("voice_signal_strength", signalStrengthValue);

        boolean networkStatusValue = !DetectUtil.isWeakVoiceSignal(mServiceState, mSignalStrength);
        putDetectResult(getWeakSignalKey(), networkStatusValue);
    }

    /**
     * Uses ServiceStateEx when CommonUtils reports the new version. Otherwise it resolves the
     * class, its constructor and a new instance through CompatUtils, and if all resolve it invokes
     * getVoiceNetworkType reflectively on mServiceState. Any result that is not an Integer leaves
     * -1.
     */
    private int getVoiceNetworkType() {
        int voiceNetworkType = -1;
        if (CommonUtils.isSupportNewVersion()) {
            voiceNetworkType = ServiceStateEx.getVoiceNetworkType(mServiceState);
            Log.i(TAG, "voiceNetworkType: " + voiceNetworkType);
        } else {
            Object value = CompatUtils.getClass(CLASS_NAME_SERVICE_STATE).flatMap(clazz ->
                    CompatUtils.getConstructor(clazz)).flatMap(constructor ->
                    CompatUtils.newInstance(constructor)).map(object ->
                    CompatUtils.invokeMethod(METHOD_NAME_VOICE_NETWORK_TYPE, (Object) mServiceState, (Object[]) null))
                    .orElse(null);
            if (value instanceof Integer) {
                voiceNetworkType = (Integer)value;
                Log.i(TAG, "voiceNetworkType1: " + voiceNetworkType);
            }
        }
        return voiceNetworkType;
    }

    /**
     * Records the data service state from ServiceStateEx, but the early return tests the voice
     * state from getState. So the data type, strength and weak-signal results need voice service,
     * whatever the data state is.
     */
    public void networkTypeDetect() {
        boolean isServiceStateCheck = (ServiceStateEx.getDataState(mServiceState) == ServiceState.STATE_IN_SERVICE);
        putDetectResult("ps_service_state_check", isServiceStateCheck);

        if (mServiceState.getState() != ServiceState.STATE_IN_SERVICE) {
            Log.e(TAG,"mServiceState：" + ServiceStateEx.getDataState(mServiceState));
            return;
        }
        int dataNetworkTypeValue = getDataNetworkType();
        int networkType = DetectUtil.getNetworkType(dataNetworkTypeValue);
        int signalStrengthValue = DetectUtil.getSignalStrength(networkType, mSignalStrength);
        Log.i(TAG, "networkType: " + networkType +",dataNetworkType: " + dataNetworkTypeValue +
                ",signalStrengthValue" + signalStrengthValue);
        putDetectExtra("data_rat", networkType);
        putDetectExtra("data_signal_strength", signalStrengthValue);
        boolean networkStatusValue = !DetectUtil.isWeakDataSignal(telephonyManager, mSignalStrength, getSlotIndex());
        putDetectResult("ps_signal_strength_check", networkStatusValue);
    }

    /**
     * Refreshes the telephonyManager field as a side effect and passes getSlotIndex as the sub id.
     * Returns -1 when the vendor class or method is missing.
     */
    private int getDataNetworkType() {
        int dataNetworkType;
        Object systemService = getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (systemService instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) systemService;
        }
        int subId = getSlotIndex();
        try {
            dataNetworkType = HwTelephonyManager.getDataNetworkType(telephonyManager, subId);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get data network type error.");
            dataNetworkType = INITIAL_VALUE;
        }
        return dataNetworkType;
    }

    private int getSimState(int index) {
        return mTelephonyManager.getSimState(index);
    }

    /**
     *  phone state listener. detect the network status and signal strength.
     *
     * @param subscription the subscription value
     * @return PhoneStateListener the PhoneStateListener instance
     */
    private PhoneStateListener getPhoneStateListener(int subscription) {
        // Only the first value of each kind is stored. Later updates are ignored, so each callback
        // counts the latch down at most once.
        return new PhoneStateListenerWrapper(subscription, Looper.getMainLooper()) {
            final int mSubscription = PhoneStateListenerWrapper.getSubscription(this);

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                Log.i(TAG, "onServiceStateChanged");
                if (mServiceState == null) {
                    mServiceState = serviceState;
                    mCountDownLatch.countDown();
                }
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                Log.i(TAG, "signalStrength");
                if (mSignalStrength == null) {
                    mSignalStrength = signalStrength;
                    mCountDownLatch.countDown();
                }
            }
        };
    }

    /**
     * Slot 1 maps to service_state1_check, and every other slot, including 0, maps to the slot-0
     * key.
     */
    private String getServiceStateKey() {
        return (getSlotIndex() == 1) ? "service_state1_check" : "service_state0_check";
    }

    /**
     * Uses the same slot mapping as getServiceStateKey.
     */
    private String getWeakSignalKey() {
        return (getSlotIndex() == 1) ? "signal_strength1_check" : "signal_strength0_check";
    }
}
