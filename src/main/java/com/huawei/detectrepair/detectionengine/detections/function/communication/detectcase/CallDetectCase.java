/*
 * Places a test voice call on one SIM subscription and judges whether it connected and stayed up
 * long enough. setUp registers a phone state listener on the main looper. Its precise call state
 * callbacks record the time of each dialing, alerting, active and disconnected transition into
 * shared fields. startCall dials a customer service number and arms a dialing timeout. Once the
 * call is active, a holding timer ends it, and the resulting disconnect releases the latch that
 * setCallDetectResult waits on. The caller must call startCall before setCallDetectResult, and
 * stopCall can end the call at any point.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.telephony.HwTelephonyManager;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.huawei.android.os.ServiceManagerEx;
import com.huawei.android.telephony.PhoneStateListenerEx;
import com.huawei.android.telephony.PreciseCallStateEx;
import com.huawei.android.telephony.TelephonyManagerEx;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.listener.PhoneStateListenerWrapper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.internal.telephony.ConnectionEx;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * CallDetectCase
 */
public class CallDetectCase extends DetectCase {
    private static final  String MOBILE_CUSTOMER_SERVICE_PHONE = "10086";
    private static final  String UNICOM_CUSTOMER_SERVICE_PHONE = "10010";
    private static final  String TELECOM_CUSTOMER_SERVICE_PHONE = "10000";
    private static final  String EMERGENCY_CALL = "112";
    private static final  String EMPTY_STRING = "";

    /**
     * Protected retry and interval values for subclasses; this class does not read them itself.
     */
    protected static final  int PHONESTATE_INTERVAL = 3000;
    protected static final int RETRY_INTERVAL = 1000;

    private static final  int INITIAL_VALUE = -1;
    protected static final int RETRY_TIME = 2;

    /**
     * Upper bound, in milliseconds, that setCallDetectResult waits for a disconnect. It is longer
     * than the 15 s dialing timeout so that timeout can still end the call first.
     */
    private static final  int CALL_DETECT_TIMER = 25000;
    private static final  int DAING_TIMER_LEN = 15000;
    private static final  int CALL_HOLDING_TIMER_LEN = 3000;
    private static final  int MAX_PHONE_COUNT_DUAL_SIM = 2;
    /**
     * A connected call must last at least this many milliseconds to pass. The 3000 ms holding
     * timer normally ends it just after this threshold is reached.
     */
    private static final  int CALL_HOLDING_MIN_DURATION = 2000;

    private static final int EVENT_CALL_HOLDING_TIME_OUT = 1;
    private static final int EVENT_DAILING_TIME_OUT = 2;

    /**
     * Value returned by getLastDiscCallType when the IMS service is absent or the transaction
     * fails.
     */
    private static final  int LAST_CALL_TYPE_CS = 0;
    private static final  int LAST_CALL_TYPE_INVALID = 3;

    /**
     * Binder transaction code sent to the "ims" service, under INTERFACE_NAME as the interface
     * token.
     */
    private static final int GET_LAST_CALL_TYPE = 2002;
    private static final String INTERFACE_NAME = "com.android.ims.internal.IImsService";
    private static final String TAG = "CallDetectCase";

    /**
     * hand of event
     */
    protected Handler mHandler;
    /**
     * Latch with count 2, released once by the first service state callback and once by the first
     * signal strength callback.
     */
    protected CountDownLatch mPhoneStateLocker;
    protected SignalStrength mSignalStrength;
    protected ServiceState mSs;
    TelephonyManager mTelephonyManager;
    /**
     * The timestamp fields below hold SystemClock.elapsedRealtime values, or -1 until the matching
     * call state is seen. resetCallState restores all of these fields before each call.
     */
    private int mLastDiscCallType = LAST_CALL_TYPE_INVALID;
    private int mDisconnectCause = INITIAL_VALUE;
    private int mPreciseDisconectCause = INITIAL_VALUE;
    private long mDailStartTime = INITIAL_VALUE;
    private long mDailAlartTime = INITIAL_VALUE;
    private long mDailConnectedTime = INITIAL_VALUE;
    private long mDailDisconnectTime = INITIAL_VALUE;
    private boolean mIsCallDailing = false;
    private boolean mIsCallActive = false;
    private boolean mIsCallAlert = false;
    private boolean mIsCallDisconnect = false;
    private PhoneStateListenerEx mPhoneStateListener;
    /**
     * A new latch is created for each call and counted down once, on the first disconnect after
     * dialing.
     */
    private CountDownLatch mCallStateLocker;

    @Override
    public void setUp() {
        // Created before the listener is registered, because the first callbacks may count it down
        // immediately.
        mPhoneStateLocker = new CountDownLatch(MAX_PHONE_COUNT_DUAL_SIM);
        Object service = mCtx.getSystemService("phone");
        if (service instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) service;
        }
        // The subscription id is passed to a parameter named as a slot id and used by the wrapper
        // to select which SIM's events are delivered.
        mPhoneStateListener = getPhoneStateListener(getSubId());
        if (mTelephonyManager != null) {
            // service state, call state, signal strengths and precise call state
            mTelephonyManager.listen(mPhoneStateListener, 2337);
        }
        // Runs only after the listener is in place, so base-class setup happens with callbacks
        // already live.
        super.setUp();
    }

    @Override
    public void tearDown() {
        // A mask of 0 unregisters every event this listener was registered for.
        mTelephonyManager.listen(mPhoneStateListener, 0);
        super.tearDown();
    }

    @Override
    public boolean detect(Looper looper) {
        return true;
    }

    public boolean isSupportCall() {
        // check device
        return mTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Maps the SIM operator of the current slot to a service number. When no known operator
     * matches, it returns "112", which is not in the list startCall accepts, so startCall would
     * return false for it.
     */
    public String getCallNumber() {
        String operator = getSimOperator(getSlotIndex());
        if (DetectUtil.isCmccCard(operator)) {
            return MOBILE_CUSTOMER_SERVICE_PHONE;
        } else if (DetectUtil.isChinaUnicomCard(operator)) {
            return UNICOM_CUSTOMER_SERVICE_PHONE;
        } else if (DetectUtil.isChinaTelcomCard(operator)) {
            return TELECOM_CUSTOMER_SERVICE_PHONE;
        } else {
            return EMERGENCY_CALL;
        }
    }

    public boolean startCall(String phoneNumber) {
        Log.i(TAG, "start call slot id " + getSlotIndex() + ", sub id " + getSubId());
        // Clears the previous call's flags and timestamps so a stale disconnect or connect time
        // cannot leak into this call's result.
        resetCallState();
        mCallStateLocker = new CountDownLatch(1);
        boolean reslut = false;
        List<String> whileList = new ArrayList<String>() {
            {
                add(MOBILE_CUSTOMER_SERVICE_PHONE);
                add(UNICOM_CUSTOMER_SERVICE_PHONE);
                add(TELECOM_CUSTOMER_SERVICE_PHONE);
            }
        };

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.putExtra("subscription", getSubId()); // for multi sim
        // Numbers outside the three service numbers are rejected before any activity starts. No
        // timer is armed in that case.
        if (!whileList.contains(phoneNumber)) {
            return false;
        }
        String uriStr = "tel:" + phoneNumber;
        intent.setData(Uri.parse(uriStr));
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mCtx.startActivity(intent);
            // Armed only after the dial intent was accepted. If no disconnect cancels it within 15
            // s, the handler ends the call.
            startDailingTimer();
            reslut = true;
        } catch (ActivityNotFoundException e) {
            reslut = false;
        }
        return reslut;
    }

    public boolean setCallDetectResult() {
        try {
            if (mCallStateLocker != null) {
                Log.d(TAG, "mCallStateLocker start await, count:" + mCallStateLocker.getCount());
                // Waits until the disconnect branch counts down or 25 s pass. An interrupt is only
                // logged, and the result is then computed from whatever state has been recorded so
                // far.
                mCallStateLocker.await(CALL_DETECT_TIMER, TimeUnit.MILLISECONDS);
            }
            Log.i(TAG, "setCallDetectResult break");
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        }
        // Both values may still be -1. With no disconnect seen, for example, -1 minus a connect
        // time of 10000 gives -10001, below the minimum. Example pass: connected at 10000, holding
        // timer ends the call at about 13050, so holding is 3050, which is at least 2000. The call
        // passes if its cause is whitelisted.
        long callHolding = mDailDisconnectTime - mDailConnectedTime;
        boolean dailResult;
        if (!mIsCallActive || callHolding < CALL_HOLDING_MIN_DURATION || isFailCall(mDisconnectCause)) {
            dailResult = false;
        } else {
            dailResult = true;
        }

        Log.i(TAG, "successful call:" + dailResult);
        putDetectResult("call_check", dailResult);
        putDetectExtra("call_type", mLastDiscCallType);
        putDetectExtra("call_alerted", mIsCallAlert);
        putDetectExtra("call_alerted", mIsCallAlert);
        putDetectExtra("call_actived", mIsCallActive);
        putDetectExtra("call_sim_operator", getSimOperator(getSlotIndex()));
        if (mIsCallAlert) {
            // Time from the first dialing state to the first alerting state. If alerting arrived
            // without dialing, the start time is still -1.
            long alartDuration = mDailAlartTime - mDailStartTime;
            Log.i(TAG, "alertDuration:" + alartDuration);
            putDetectExtra("call_alert_duration", alartDuration);
        }
        if (mIsCallActive) {
            long dailDuration = mDailConnectedTime - mDailStartTime;
            putDetectExtra("call_connect_duration", dailDuration);
            putDetectExtra("call_holding_duration", callHolding);
        }
        return dailResult;
    }

    /**
     * Both timers are removed first so a pending timeout cannot call stopCall again after this
     * manual stop.
     */
    public void stopCall() {
        Log.i(TAG, "stopCall");
        stopCallHoldingTimer();
        stopDailingTimer();
        // stop call
        Object obj = mCtx.getSystemService(Context.TELECOM_SERVICE);
        Object objPhone = mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        TelecomManager tm = obj instanceof TelecomManager ? (TelecomManager) obj : null;
        TelephonyManager tp = objPhone instanceof TelephonyManager ? (TelephonyManager) objPhone : null;
        if (tm != null && tm.isInCall() && tp != null) {
            try {
                Log.d(TAG, "endCall by TelecomManger");
                // Ends the call through reflection on TelecomManager. If that throws
                // UnsupportedOperationException, it falls back to the Huawei TelephonyManagerEx
                // call. Nothing happens when no call is in progress.
                CompatUtils.invokeMethod("endCall", tm, null);
            } catch (UnsupportedOperationException e) {
                Log.e(TAG, "reflect error! ");
                TelephonyManagerEx.endCall(tp);
            }
        }
    }

    /**
     * Sends a binder transaction to the "ims" service and reads back one int. readException
     * rethrows any remote-side error before the int is read.
     */
    public int getLastDiscCallType() {
        int result = LAST_CALL_TYPE_CS;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            IBinder iBinder = ServiceManagerEx.getService("ims");
            if (data != null && reply != null && iBinder != null) {
                data.writeInterfaceToken(INTERFACE_NAME);
                iBinder.transact(GET_LAST_CALL_TYPE, data, reply, 0);
                reply.readException();
                result = reply.readInt();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "getLastDiscCallType RemoteException");
        } finally {
            // Both parcels are recycled on every path, including a RemoteException.
            if (reply != null) {
                reply.recycle();
            }
            if (data != null) {
                data.recycle();
            }
        }
        Log.i(TAG, "getLastDiscCallType" + result);
        return result;
    }

    /**
     * Returns false for the listed disconnect causes (local, normal, busy, power off, incoming
     * rejected) and for -1, which means no disconnect cause was reported. Any other cause marks
     * the call as failed.
     */
    private boolean isFailCall(int cause) {
        int[] whiteList = new int[] { ConnectionEx.DisconnectCause.LOCAL.ordinal(),
            ConnectionEx.DisconnectCause.NORMAL.ordinal(), ConnectionEx.DisconnectCause.BUSY.ordinal(),
            ConnectionEx.DisconnectCause.POWER_OFF.ordinal() , ConnectionEx.DisconnectCause.INCOMING_REJECTED.ordinal(),
            -1 };
        for (int i : whiteList) {
            if (cause == i) {
                return false;
            }
        }
        Log.i(TAG, "isFailCall:" + cause);
        return true;
    }

    private void onCallStateChanged(int state) {
        Log.i(TAG, "onCallStateChanged: state = " + state + " subscription: " + getSubId());
    }

    private void onPreciseCallStateChanged(PreciseCallStateEx callstate) {
        // Only a reported cause overwrites the stored one, so later updates without a cause keep
        // the disconnect reason already recorded.
        if (PreciseCallStateEx.getDisconnectCause(callstate) != -1) {
            mDisconnectCause = PreciseCallStateEx.getDisconnectCause(callstate);
            mPreciseDisconectCause = PreciseCallStateEx.getPreciseDisconnectCause(callstate);
            Log.i(TAG, "mDisconnectCause:" + mDisconnectCause + " mPreciseDisconectCause:" + mPreciseDisconectCause);
        }
        int state = PreciseCallStateEx.getForegroundCallState(callstate);
        Log.i(TAG, "onPreciseCallStateChanged: state=" + state + " subscription: " + getSubId());
        switch (state) {
            case 1: // active
                // Each flag guards only its first transition, so repeated callbacks for the same
                // state keep the earliest timestamp.
                if (!mIsCallActive) {
                    mIsCallActive = true;
                    mDailConnectedTime = SystemClock.elapsedRealtime();
                    // Starts the 3 s holding timer, which ends the call so the disconnect can
                    // release the latch.
                    startCallHoldingTimer();
                }
                break;
            case 3: // dialing
                if (!mIsCallDailing) {
                    mIsCallDailing = true;
                    mDailStartTime = SystemClock.elapsedRealtime();
                }
                break;
            case 4: // alerting
                if (!mIsCallAlert) {
                    mIsCallAlert = true;
                    mDailAlartTime = SystemClock.elapsedRealtime();
                }
                break;
            case 0: // idle
            case 7: // disconnected
                Log.i(TAG, "mIsCallDailing:" + mIsCallDailing + " mIsCallDisconnect:" + mIsCallDisconnect);
                // Idle also arrives before any dialing. Requiring mIsCallDailing ignores that
                // case, and mIsCallDisconnect makes sure idle following disconnected does not
                // count down or overwrite the disconnect time a second time.
                if (mIsCallDailing && !mIsCallDisconnect) {
                    mIsCallDisconnect = true;
                    stopCallHoldingTimer();
                    stopDailingTimer();
                    mDailDisconnectTime = SystemClock.elapsedRealtime();
                    // Queried at disconnect so the IMS service reports the type of the call that
                    // just ended.
                    mLastDiscCallType = getLastDiscCallType();
                    if (mCallStateLocker != null) {
                        mCallStateLocker.countDown();
                    }
                }
                break;
            default:
                Log.d(TAG, "call state error:" + state);
                break;
        }
    }

    private void startDailingTimer() {
        if (mHandler != null) {
            // Removes any pending dialing timeout so only one is ever queued.
            stopDailingTimer();
            Message msg = mHandler.obtainMessage(EVENT_DAILING_TIME_OUT);
            mHandler.sendMessageDelayed(msg, DAING_TIMER_LEN);
        }
    }

    private void stopDailingTimer() {
        if (mHandler != null) {
            mHandler.removeMessages(EVENT_DAILING_TIME_OUT);
        }
    }

    private void startCallHoldingTimer() {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(EVENT_CALL_HOLDING_TIME_OUT);
            mHandler.sendMessageDelayed(msg, CALL_HOLDING_TIMER_LEN);
        }
    }

    private void stopCallHoldingTimer() {
        if (mHandler != null) {
            mHandler.removeMessages(EVENT_CALL_HOLDING_TIME_OUT);
        }
    }

    protected void resetCallState() {
        mLastDiscCallType = LAST_CALL_TYPE_INVALID;
        mDisconnectCause = INITIAL_VALUE;
        mPreciseDisconectCause = INITIAL_VALUE;
        mDailStartTime = INITIAL_VALUE;
        mDailAlartTime = INITIAL_VALUE;
        mDailConnectedTime = INITIAL_VALUE;
        mDailDisconnectTime = INITIAL_VALUE;
        mIsCallDailing = false;
        mIsCallActive = false;
        mIsCallAlert = false;
        mIsCallDisconnect = false;
    }

    /**
     * Builds a listener bound to the main looper. The wrapper's precise call and call state
     * callbacks are forwarded to this instance's handlers.
     */
    private PhoneStateListenerEx getPhoneStateListener(int targetSLotId) {
        PhoneStateListenerEx result;
        result = new PhoneStateListenerWrapper(targetSLotId, Looper.getMainLooper()){
            final int mSubscription = PhoneStateListenerWrapper.getSubscription(this);

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                Log.i(TAG, "onServiceStateChanged:" + serviceState);
                // Only the first service state is kept, so the phone state latch is counted down
                // once for this event type.
                if (mSs == null) {
                    mSs = serviceState;
                    mPhoneStateLocker.countDown();
                }
            }

            /**
             * Callback invoked when network signal strength changes.
             * @param signalStrength The signal strength
             */
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                // Like the service state, only the first signal strength is stored and counts down
                // the latch.
                if (mSignalStrength == null) {
                    mSignalStrength = signalStrength;
                    mPhoneStateLocker.countDown();
                }
            }

            public void onPreciseCallStateChangedCallBack(PreciseCallStateEx callstate) {
                CallDetectCase.this.onPreciseCallStateChanged(callstate);
            }

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                CallDetectCase.this.onCallStateChanged(state);
            }
        };
        return result;
    }

    /**
     * Returns "" when the Huawei telephony class or method is not available on the device.
     */
    private String getSimOperator(int slotId) {
        String simOperator = "";
        try {
            simOperator = HwTelephonyManager.getSimOperator(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get sim operator error.");
        }
        return simOperator;
    }

    /**
     * Returns -1 when the Huawei telephony API is not available.
     */
    private int getDefault4gSlotId() {
        int slotId = INITIAL_VALUE;
        try {
            slotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get default 4G slot id error.");
        }
        return slotId;
    }

    /**
     * Handles both timeout events the same way: the dialing timeout and the holding timeout each
     * end the call through stopCall.
     */
    protected class CallDetectHandler extends Handler {
        CallDetectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_CALL_HOLDING_TIME_OUT:
                    stopCall();
                    break;
                case EVENT_DAILING_TIME_OUT:
                    stopCall();
                    break;
                default:
                    break;
            }
        }
    }
}
