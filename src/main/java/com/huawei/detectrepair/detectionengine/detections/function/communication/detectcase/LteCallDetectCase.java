/*
 * Checks calling over LTE or NR on a chosen slot. setUp picks the slot from the default 4G slot
 * and the slot already set, then detect gates on call support, SIM readiness, phone state and the
 * slot's data state and network type. When all gates pass, it places up to two calls and then
 * waits for the data network to come back to LTE or NR before returning. The result extras
 * volte_switch_check and call_lte_allowd are recorded along the way. Blocking waits run on the
 * calling thread, and the looper passed in serves only the call handler.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.Context;
import android.os.Looper;
import android.telephony.HwTelephonyManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.huawei.android.telephony.ServiceStateEx;
import com.huawei.detectrepair.detectionengine.detections.function.communication.DetectItem;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.concurrent.TimeUnit;

public class LteCallDetectCase extends CallDetectCase {

    private static final int FR_LTE_INTERVAL = 2000;

    /**
     * Number of network-type polls after the calls, each FR_LTE_INTERVAL apart, for a maximum of
     * about ten seconds.
     */
    private static final int WAIT_FR_TIME = 5;

    private static final int INVALID_VALUE = -1;

    private static final String TAG = "LteCallDetectCase";

    @Override
    public void setUp() {
        // This is the slot index set before setUp. Zero means the default 4G slot itself.
        int callSlot = getSlotIndex();
        int lteSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        // A non-zero slot index selects the slot other than the default 4G slot
        if (callSlot != 0) {
            // Example: if the default 4G slot is 1 and the slot set before setUp is 2, slot 0 is
            // used. If that earlier slot is 0, slot 1 stays.
            lteSlotId = lteSlotId == 0 ? 1 : 0;
        }
        setSlotIndex(lteSlotId);
        setSubId(DetectItem.slotIdToSubId(lteSlotId));
        super.setUp();
    }

    @Override
    public boolean detect(Looper looper) {
        Log.d(TAG, "slotIndex:" + getSlotIndex() + ",subId:" + getSubId() + " start detect");
        if (!isSupportCall()) {
            Log.w(TAG, "Call not supported, just return.");
            return false;
        }
        int slotIndex = getSlotIndex();
        // This creates the call handler, checks the SIM and records the VoLTE switch, then waits
        // for phone state. It returns false without recording any detection value when the SIM is
        // not ready or the user is overseas.
        if (!storeDetectResult(looper, slotIndex)) {
            return false;
        }

        Object obj = getContext().getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager telManager = null;
        if (obj instanceof TelephonyManager) {
            telManager = (TelephonyManager) obj;
        }

        if (mSs == null || telManager == null) {
            Log.e(TAG, "invalid mSs or telephonyManager");
            return false;
        }

        int serviceState = INVALID_VALUE;
        int networkType = INVALID_VALUE;
        try {
            // If either addon call throws, the values not yet read stay INVALID_VALUE, and the
            // gate below then fails.
            serviceState = ServiceStateEx.getDataState(mSs);
            networkType = HwTelephonyManager.getDataNetworkType(telManager, slotIndex);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "operate API from EMUI addons error.");
        }

        // The slot must be in data service and on LTE or NR. Otherwise call_lte_allowd is recorded
        // as false and no call is placed.
        if (serviceState != ServiceState.STATE_IN_SERVICE || (networkType != TelephonyManager
                .NETWORK_TYPE_LTE && networkType
                != TelephonyManager.NETWORK_TYPE_NR)) {
            putDetectExtra("call_lte_allowd", false);
            Log.e(TAG, "invalid serviceState " + serviceState + ", network " + networkType);
            return false;
        }
        return isThreadSuccessfullySleep(telManager);
    }

    private boolean isThreadSuccessfullySleep(TelephonyManager telManager) {
        // Makes up to two call attempts. A call that cannot be started returns false at once. When
        // setCallDetectResult returns true the loop stops; otherwise the code sleeps one second
        // and tries again.
        for (int i = 0; i < 2; ++i) {
            if (!startCall(getCallNumber())) {
                return false;
            }
            if (setCallDetectResult()) {
                break;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException");
            }
        }
        // The code waits for the slot to return to LTE or NR after the calls, and true is returned
        // whether or not the network came back in time.
        waiteForFrLteInterval(telManager);
        return true;
    }

    private void waiteForFrLteInterval(TelephonyManager telManager) {
        for (int i = 0; i < WAIT_FR_TIME; ++i) {
            int networkType = INVALID_VALUE;
            try {
                // A failed lookup leaves INVALID_VALUE, which counts as not yet returned and leads
                // to another sleep.
                networkType = HwTelephonyManager.getDataNetworkType(telManager, getSlotIndex());
            } catch (NoClassDefFoundError | NoSuchMethodError error) {
                Log.e(TAG, "get data network type error.");
            }
            if (networkType == TelephonyManager.NETWORK_TYPE_LTE || networkType
                    == TelephonyManager.NETWORK_TYPE_NR) {
                break;
            }
            try {
                Thread.sleep(FR_LTE_INTERVAL);
            } catch (InterruptedException e) {
                Log.d(TAG, "InterruptedException");
            }
        }
    }

    private boolean storeDetectResult(Looper looper, int slotIndex) {
        // The handler must be bound to the worker looper before the parent's phone-state callbacks
        // can release mPhoneStateLocker.
        mHandler = new CallDetectHandler(looper);
        if (mTelephonyManager == null || mTelephonyManager.getSimState(slotIndex)
                != TelephonyManager.SIM_STATE_READY || DetectUtil.isOverSeaUser()) {
            Log.i(TAG, "sim state not ready or over sea");
            return false;
        }
        putDetectResult("volte_switch_check", DetectUtil.isVolteEnabled(mCtx));
        try {
            // Waits at most three seconds. On timeout the code still returns true, and detect then
            // rejects the case if mSs is still null.
            mPhoneStateLocker.await(3000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException happened");
        }
        return true;
    }
}
