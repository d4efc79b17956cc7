/*
 * Checks circuit-switched calling on the default 4G slot by temporarily forcing that slot's
 * preferred network type to the value 3 on CMCC cards and then placing calls. setUp picks the
 * slot, records the current data network type and, for such cards, saves the old preferred type,
 * switches it and waits SLEEPING_TIME. detect runs only when that switch was recorded, the SIM is
 * ready and the service state is in service. It then tries up to two calls. tearDown puts the
 * saved type back and polls until the data network type returns to the recorded value.
 * mPrefNetworkType links these steps: it stays INITIAL_VALE unless a saved type was read.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.Context;
import android.os.Looper;
import android.telephony.HwTelephonyManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.huawei.detectrepair.detectionengine.detections.function.communication.DetectItem;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;

import java.util.concurrent.TimeUnit;

public class GsmCallDetectCase extends CallDetectCase {

    private static final String TAG = "GsmCallDetectCase";

    private static final int SLEEPING_TIME = 3000;

    /**
     * Number of polls in getDataNetworkType, each NETWORK_TYPE_INTERVAL apart, so waiting for the
     * network to restore takes at most about ten seconds.
     */
    private static final int WAIT_NETWORK_TPYE_RESTORE_TIME = 5;

    private static final int NETWORK_TYPE_INTERVAL = 2000;

    private static final String CLASS_NAME_TELEPHONY_MANAGER = "android.telephony.TelephonyManager";

    private static final String METHOD_NAME_DEFAULT = "getDefault";

    private static final String METHOD_NAME_PREFERRED_NETWORK_TYPE = "setPreferredNetworkType";

    private static final String METHOD_NAME_GET_PREFERRED_NETWORK_TYPE = "getPreferredNetworkType";

    private static final int INITIAL_VALE = -1;

    /**
     * Holds the preferred network type read before switching. It stays INITIAL_VALE for non-CMCC
     * cards or when reading fails, and that value makes both detect and restorePrefNetworkType
     * skip their work.
     */
    private int mPrefNetworkType = INITIAL_VALE;

    // Current data network type
    private int mDataNetworkType = INITIAL_VALE;

    @Override
    public void setUp() {
        // The slot is chosen here rather than taken from the item, and it must be set before
        // super.setUp runs.
        int gsmSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        setSlotIndex(gsmSlotId);
        setSubId(DetectItem.slotIdToSubId(gsmSlotId));
        super.setUp();
        // Runs after super.setUp because it reads getSlotIndex and mTelephonyManager.
        setPrefNetworkType();
    }

    @Override
    public void tearDown() {
        // The preferred type is restored before the parent tears down, while the slot and context
        // are still in place.
        restorePrefNetworkType();
        super.tearDown();
    }

    private void setPrefNetworkType() {
        try {
            // If the addon call fails, mDataNetworkType stays INITIAL_VALE, and the later restore
            // polling compares against that value.
            mDataNetworkType = HwTelephonyManager.getDataNetworkType(mTelephonyManager,
                    getSlotIndex());
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get default Lte slot and network type error.");
        }
        Log.i(TAG, "current network type " + mDataNetworkType);
        if (!isCmccCard()) {
            Log.i(TAG, "not cmcc card");
            return;
        }
        setPreferredNetworkType();
    }

    private void setPreferredNetworkType() {
        // There are two paths to the same effect: direct HwTelephonyManager calls on newer
        // systems, and reflection on TelephonyManager.getDefault otherwise. In the direct path, a
        // failed read skips the set as well, because both calls share one try block.
        if (CommonUtils.isSupportNewVersion()) {
            try {
                mPrefNetworkType = HwTelephonyManager.getDefault().getPreferredNetworkType(
                        getSlotIndex());
                // 3: GSM/UMTS
                HwTelephonyManager.getDefault()
                        .setPreferredNetworkType(getSlotIndex(), 3);
            } catch (NoClassDefFoundError | NoSuchMethodError error) {
                Log.e(TAG, "operate API from HwTelephonyManager error.");
            }
        } else {
            Class<?> telMgrClass = CompatUtils.getClass(CLASS_NAME_TELEPHONY_MANAGER)
                    .orElse(null);
            Object telManagerObject = CompatUtils
                    .invokeMethod(METHOD_NAME_DEFAULT, telMgrClass, null);
            Object preferredNetworkObj = CompatUtils.invokeMethod(
                    METHOD_NAME_GET_PREFERRED_NETWORK_TYPE,
                    telManagerObject, new Object[]{getSlotIndex()});
            // With reflection, mPrefNetworkType is recorded only when the getter returns an
            // Integer, but the set to 3 is attempted either way.
            if (preferredNetworkObj instanceof Integer) {
                mPrefNetworkType = (Integer) preferredNetworkObj;
            }
            CompatUtils.invokeMethod(METHOD_NAME_PREFERRED_NETWORK_TYPE,
                    telManagerObject, new Object[]{getSlotIndex(), 3});
        }
        Log.i(TAG, "setPreferredNetworkType to GSM UMTS, old type: " + mPrefNetworkType);
        try {
            // Gives the modem time to apply the new preference before detect waits for phone
            // state.
            Thread.sleep(SLEEPING_TIME);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        }
    }

    private void restorePrefNetworkType() {
        // Nothing was switched, so nothing is restored and there is no polling.
        if (mPrefNetworkType == INITIAL_VALE) {
            return;
        }
        if (CommonUtils.isSupportNewVersion()) {
            try {
                HwTelephonyManager.getDefault()
                        .setPreferredNetworkType(getSlotIndex(), mPrefNetworkType);
            } catch (NoClassDefFoundError | NoSuchMethodError error) {
                Log.e(TAG, "set preferred network type error.");
            }
        } else {
            Class<?> telMgrClass = CompatUtils.getClass(CLASS_NAME_TELEPHONY_MANAGER)
                    .orElse(null);
            Object telManagerObject = CompatUtils
                    .invokeMethod(METHOD_NAME_DEFAULT, telMgrClass, null);
            CompatUtils.invokeMethod(METHOD_NAME_PREFERRED_NETWORK_TYPE,
                    telManagerObject, new Object[]{getSlotIndex(), mPrefNetworkType});
        }
        Log.d(TAG, "recovery PreferredNetworkType to " + mPrefNetworkType);
        getDataNetworkType();
    }

    private void getDataNetworkType() {
        Object object = getContext().getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager telephonyManager = null;
        if (object instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) object;
        }
        int currentType;
        // Polls up to WAIT_NETWORK_TPYE_RESTORE_TIME times and returns as soon as the slot's data
        // network type equals the value recorded in setPrefNetworkType. On each miss, and on every
        // pass when no TelephonyManager was obtained, it sleeps NETWORK_TYPE_INTERVAL.
        for (int j = 0; j < WAIT_NETWORK_TPYE_RESTORE_TIME; ++j) {
            if (telephonyManager != null) {
                currentType = -1;
                try {
                    currentType = HwTelephonyManager.getDataNetworkType(telephonyManager,
                            getSlotIndex());
                } catch (NoClassDefFoundError | NoSuchMethodError error) {
                    Log.e(TAG, "get data network type error.");
                }
                if (currentType == mDataNetworkType) {
                    return;
                }
            }
            try {
                Thread.sleep(NETWORK_TYPE_INTERVAL);
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException in getDataNetworkType");
            }
        }
    }

    @Override
    public boolean detect(Looper looper) {
        if (!isSupportCall()) {
            Log.w(TAG, "Call not support");
            return false;
        }
        // The handler is bound to the worker looper from DetectService before any early return, so
        // phone-state callbacks use that thread.
        mHandler = new CallDetectHandler(looper);
        if (mTelephonyManager.getSimState(getSlotIndex())
                != TelephonyManager.SIM_STATE_READY || DetectUtil.isOverSeaUser()) {
            return false;
        }

        // Check if fallback to GSM/WCDMA network, if not do not need check
        if (mPrefNetworkType == INITIAL_VALE) {
            Log.d(TAG, "not fallback to cs, not need check");
            return false;
        }
        try {
            // Waits at most SLEEPING_TIME for the parent's phone-state latch. When it times out,
            // the code goes on and the null and state checks below decide.
            mPhoneStateLocker.await(SLEEPING_TIME, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        }
        if (mSs == null || mSignalStrength == null || mSs.getState()
                != ServiceState.STATE_IN_SERVICE) {
            Log.e(TAG, "ServiceState invalid");
            return false;
        }
        return tryCallDetection();
    }

    private boolean isCmccCard() {
        String operator = "";
        try {
            operator = HwTelephonyManager.getSimOperator(getSlotIndex());
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get sim operator error.");
        }
        // operator stays empty when the lookup throws, and it is then passed to DetectUtil
        // unchanged.
        if (DetectUtil.isCmccCard(operator)) {
            return true;
        }
        return false;
    }

    private boolean tryCallDetection() {
        // There are at most two attempts. A failed startCall returns false at once. After a
        // started call, the loop stops when setCallDetectResult returns true or the service state
        // has left STATE_IN_SERVICE. Otherwise it sleeps one second and retries. Example: two
        // started calls whose setCallDetectResult is false both time out the loop after two
        // one-second sleeps, and true is returned.
        for (int count = 0; count < 2; ++count) {
            if (startCall(getCallNumber())) {
                putDetectExtra("cs_call", true);
                if (setCallDetectResult() || mSs.getState() != ServiceState.STATE_IN_SERVICE) {
                    break;
                }
            } else {
                return false;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException in tryCallDetection");
            }
        }

        // true here means every attempt made could start a call. The value from
        // setCallDetectResult only controls retrying.
        return true;
    }
}
