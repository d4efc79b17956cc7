/*
 * Runs a SIM check as a chain of messages on a private HandlerThread. MSG_INIT resets state and
 * resolves the telephony managers. MSG_CHECK_AT runs an AT-command check on a worker thread and
 * waits up to five seconds for it. MSG_CHECK_MULTIPLE records each slot's SIM state in mSimInfos
 * and mSimCheckResults and registers phone state listeners for ready slots. MSG_CHECK_STRENGTH
 * then polls until those listeners have filled in signal strength and service state. Each step
 * ANDs its outcome into mIsResultSuccess, and the listener's onTestComplete receives the final
 * value.
 */
package com.huawei.detectrepair.detectionengine.detections.function.sim;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.HwTelephonyManager;
import android.telephony.MSimTelephonyManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.huawei.detectrepair.detectionengine.task.NetworkDetectionTask;
import com.huawei.detectrepair.detectionengine.utils.EsimUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sim detection
 *
 */
public class SimDetection {
    /**
     * Initial capacity of mSimInfos, which is keyed by slot index.
     */
    private static final int MAP_CAPACITY = 16;
    private static final int ARRAY_CAPACITY = 2;
    private static final int SIM_MAX_COUNT = 10;
    private static final int FIRST_SIM_CARD = 0;
    private static final int SECOND_SIM_CARD = 1;
    private static final String PHONE_TYPE_LTE = "LTE";
    private static final String PHONE_TYPE_CDMA = "CDMA";
    private static final String PHONE_TYPE_GSM = "GSM";
    private static final String PHONE_TYPE_EVDO = "EVDO";
    private static final String PHONE_TYPE_WCDMA = "WCDMA";
    private static final String PHONE_TYPE_UNKNOWN = "unknown";

    private static final String CLASS_TELEPHONE_MANAGER = "android.telephony.TelephonyManager";
    private static final String METHOD_GET_NETWORK_TYPE = "getNetworkType";
    private static final String METHOD_GET_SIM_STATE = "getSimState";
    private static final String METHOD_GET_DBM = "getDbm";
    private static final String METHOD_GET_PHONE_COUNT = "getPhoneCount";
    /**
     * Milliseconds checkAtCmd blocks on mAtLock waiting for the AT callback before reporting
     * failure.
     */
    private static final long WAIT_CHR_TIME_OUT = 5000;

    private static final String TAG = SimDetection.class.getSimpleName();

    /**
     * Step codes handled by LocalHandler; a normal run goes MSG_INIT, MSG_CHECK_AT,
     * MSG_CHECK_MULTIPLE, then MSG_CHECK_STRENGTH one or more times.
     */
    private static final int MSG_CHECK_STRENGTH = 1;
    private static final int MSG_INIT = 2;
    private static final int MSG_CHECK_AT = 3;
    private static final int MSG_CHECK_MULTIPLE = 4;

    /**
     * Sentinel in getStrenghtInfo: a dBm result equal to 100 is treated as "no reading" and
     * dropped.
     */
    private static final int MAX_STRENGTH = 100;
    /**
     * The first MSG_CHECK_STRENGTH makes the count 1, then two 500 ms re-posts make it 2 and 3, so
     * polling gives up after about one second.
     */
    private static final int STR_CHECK_MAX_TIMES = 3;
    private static final String PLATFORM_MTK = "MTK";

    /**
     * Marks a slot result that has not been set in this run; mMainSimResult and mSubSimResult also
     * start at this value.
     */
    private static final int STATUS_NO_UPDATE = -1;

    MSimTelephonyManager mSimTelephonyManager = null;
    TelephonyManager mTelephonyManager = null;
    /**
     * Monitor shared by the handler thread, which waits on it, and the AT callback, which notifies
     * it.
     */
    private final Object mAtLock = new Object();
    private int simInsertScene;
    private int mSimStrengthCheckTimes = 0;

    private Context mContext = BaseApplication.getAppContext();
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private TaskListenerInterface mDetectionListener;

    private PhoneStateListener[] mPhoneStateListeners = null;
    /**
     * Per-slot outcome for slots 0 and 1: 0 passes, 1 fails, STATUS_NO_UPDATE means not yet
     * decided.
     */
    private int[] mSimCheckResults = new int[ARRAY_CAPACITY];

    /**
     * SimInfo per slot, filled by multiSimTest and later updated from listener callbacks.
     */
    private HashMap<Integer, SimInfo> mSimInfos = new HashMap<Integer, SimInfo>(MAP_CAPACITY);

    /**
     * Fault lists and result codes are written by the AT callback; a result code of 0 counts as
     * success for that SIM.
     */
    private List<ATCmdDetection.AtFault> mMainSimExs = null;
    private List<ATCmdDetection.AtFault> mSubSimExs = null;
    private int mMainSimResult = STATUS_NO_UPDATE;
    private int mSubSimResult = STATUS_NO_UPDATE;

    /**
     * Running verdict; every step combines its own outcome into it with AND.
     */
    private boolean mIsResultSuccess = true;
    private boolean mIsCheckInRemote = false;

    /**
     * init when SimDetection object is created
     */
    public SimDetection() {
        // The thread and handler must exist before checkSim or checkSimInCommunication post their
        // first message.
        initThread();
    }

    /**
     * checkSim
     *
     * @param isDetectionDialog boolean value
     * @param detectionListener DetectionListener
     */
    public void checkSim(boolean isDetectionDialog, TaskListenerInterface detectionListener) {
        // Returns immediately after posting MSG_INIT. The verdict arrives later through
        // detectionListener.onTestComplete on the handler thread.
        synchronized (this) {
            mDetectionListener = detectionListener;
            mHandler.sendEmptyMessage(MSG_INIT);
        }
    }

    /**
     * check Sim in communication
     *
     * @param dListener detect listener
     */
    public void checkSimInCommunication(TaskListenerInterface dListener) {
        // Starts the same message chain as checkSim, after setting mIsCheckInRemote.
        mIsCheckInRemote = true;
        mDetectionListener = dListener;
        mHandler.sendEmptyMessage(MSG_INIT);
    }

    /**
     * mAtLock is taken before the worker thread starts. The callback's own synchronized block
     * therefore cannot notify until wait() has released the monitor, so the notification cannot be
     * lost.
     */
    private boolean checkAtCmd() {
        final ATCmdDetection atCmdDetection = new ATCmdDetection();
        synchronized (mAtLock) {
            ATCmdDetection.AtCmdCallBack atCmdCallBack = (mainSimExs, mainSimResult, subSimExs, subSimResult) -> {
                mMainSimExs = mainSimExs;
                mSubSimExs = subSimExs;
                mMainSimResult = mainSimResult;
                mSubSimResult = subSimResult;
                synchronized (mAtLock) {
                    mAtLock.notify();
                }
            };
            new Thread(() -> atCmdDetection.checkAtCmd(atCmdCallBack)).start();

            try {
                long startMillis = System.currentTimeMillis();
                // Timeout is decided by elapsed time rather than by a flag. If wait returns after
                // 5000 ms or more, the check fails even if the callback had already stored
                // results.
                mAtLock.wait(WAIT_CHR_TIME_OUT);
                long waitMillis = System.currentTimeMillis() - startMillis;
                if (waitMillis >= WAIT_CHR_TIME_OUT) {
                    Log.e(TAG, "check ATCmd timeout");
                    return false;
                }
            } catch (InterruptedException exception) {
                // After an interruption, execution falls through and the verdict uses whatever
                // result codes are currently stored.
                Log.e(TAG, "at lock interrupted for");
            }
        }

        boolean atCheckResult = isAtCheckSucceed();
        Log.d(TAG, "at check result : " + atCheckResult);
        return atCheckResult;
    }

    /**
     * Passes when either SIM reported 0; for example, main -1 and sub 0 gives true. The
     * non-short-circuit | evaluates both sides but yields the same value as ||.
     */
    private boolean isAtCheckSucceed() {
        return mMainSimResult == 0
            | mSubSimResult == 0;
    }

    /**
     * multi sim test
     *
     * @param isDetectionDialog whether or not detection dialog
     * @return the sim detection result
     */
    private boolean multiSimTest(boolean isDetectionDialog) {
        // Returns true if at least one slot ends with result 0, and registers listeners for ready
        // slots before returning.
        boolean multiSimTestResult = false;
        Log.i(TAG, "enter multi sim test");

        // More than SIM_MAX_COUNT slots fails at once. Zero slots, which happens when
        // mTelephonyManager is null, skips the loop and the test then depends only on existing
        // mSimCheckResults values.
        int phoneCount = getPhoneCount();
        if (phoneCount > SIM_MAX_COUNT) {
            Log.e(TAG, "SIM card count overstepping the border.");
            return false;
        }

        for (int i = 0; i < phoneCount; i++) {
            Log.i(TAG, "testsim id:" + i);
            SimInfo simInfo = new SimInfo();
            int simState;

            // A single-slot device reads state from the default TelephonyManager. Otherwise each
            // slot is queried through reflection, with MSimTelephonyManager as the fallback.
            if (i == FIRST_SIM_CARD && phoneCount == 1) {
                simState = mTelephonyManager.getSimState();
            } else {
                // Slot 1 is skipped only when isDetectionDialog is false; the handler always
                // passes true.
                if (!isDetectionDialog && i == SECOND_SIM_CARD) {
                    continue;
                }
                Object invokerResult = invokerMultiSimMethod(METHOD_GET_SIM_STATE, i);
                if (invokerResult == null) {
                    simState = MSimTelephonyManager.getDefault().getSimState(i);
                } else {
                    simState = (int) invokerResult;
                }
            }

            Log.i(TAG, "i=" + i + " State = " + simState);
            simInfo.setSimStatus(simState);
            mSimInfos.put(i, simInfo);

            // Each slot is decided once per run, since initTestParameter resets the array. READY
            // passes, NOT_READY passes on a Qualcomm platform as reported by EsimUtil, and
            // anything else fails; for example, slot 0 ABSENT gives 1 and slot 1 READY gives 0.
            if (mSimCheckResults[i] == STATUS_NO_UPDATE) {
                Log.i(TAG, "SetResult");
                if (simState == TelephonyManager.SIM_STATE_READY) {
                    mSimCheckResults[i] = 0;
                } else if (simState == TelephonyManager.SIM_STATE_NOT_READY && EsimUtil.isQcomPlatform()) {
                    mSimCheckResults[i] = 0;
                } else {
                    mSimCheckResults[i] = 1;
                }
            }
        }

        // Both array entries are reported regardless of phoneCount. On a single-slot device, index
        // 1 stays STATUS_NO_UPDATE.
        NetworkDetectionTask.setMultiSimTest(mSimCheckResults[0], mSimCheckResults[1]);
        for (int singerSimResult : mSimCheckResults) {
            if (singerSimResult == 0) {
                multiSimTestResult = true;
                break;
            }
        }

        // Must run after the loop, because regSimListener walks mSimInfos to decide which slots to
        // listen on.
        regSimListener(phoneCount);
        return multiSimTestResult;
    }

    /**
     * Calls getPhoneCount reflectively. UnsupportedOperationException falls back to
     * MSimTelephonyManager, and a null mTelephonyManager yields 0.
     */
    private int getPhoneCount() {
        int phoneCount = 0;
        try {
            if (mTelephonyManager != null) {
                phoneCount = (int) CompatUtils.invokeMethod(METHOD_GET_PHONE_COUNT, mTelephonyManager, null);
            }
        } catch (UnsupportedOperationException exception) {
            phoneCount = MSimTelephonyManager.getDefault().getPhoneCount();
        }

        return phoneCount;
    }

    /**
     * Returns false instead of failing when HwTelephonyManager or its method is missing at
     * runtime.
     */
    private boolean isQcomPlatform() {
        boolean isQcom;
        try {
            isQcom = HwTelephonyManager.getDefault().isQcomPlatform();
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "isQcomPlatform error.");
            isQcom = false;
        }

        return isQcom;
    }

    /**
     * Guarded so that only one thread and handler are ever created per instance.
     */
    private void initThread() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new LocalHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * The array is sized by phoneCount and indexed by slot id. Slots that are not ready, and all
     * slots on a chip type ending in "MTK", keep null entries.
     */
    private void regSimListener(int phoneCount) {
        mPhoneStateListeners = new PhoneStateListener[phoneCount];
        Iterator<Map.Entry<Integer, SimInfo>> iter = mSimInfos.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = iter.next();
            int slotId = (Integer) entry.getKey();
            SimInfo simInfo = (SimInfo) entry.getValue();
            if (simInfo.isReady() && !PlatformUtils.getChipType().endsWith(PLATFORM_MTK)) {
                registerSimListener(slotId, simInfo);
            }
        }
    }

    /**
     * Stores the slot's network type before listening, because getStrenghtInfo reads it to name
     * the network when strength callbacks arrive.
     */
    private void registerSimListener(int slotId, SimInfo simInfo) {
        if (slotId == FIRST_SIM_CARD) {
            TelephonyManager telephonyManager = Utils.safeTypeConvert(
                BaseApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE), TelephonyManager.class)
                .orElse(null);
            if (telephonyManager != null) {
                simInfo.mNetworkType = telephonyManager.getNetworkType();
            }
        } else {
            // For slots other than 0, tries the reflective getNetworkType(int) first and uses the
            // static MSimTelephonyManager call when reflection yields null.
            Object invokerResult = invokerMultiSimMethod(METHOD_GET_NETWORK_TYPE, slotId);
            if (invokerResult == null) {
                MSimTelephonyManager.getDefault();
                simInfo.mNetworkType = MSimTelephonyManager.getNetworkType(slotId);
            } else {
                simInfo.mNetworkType = (int) invokerResult;
            }
        }

        // Listens for both signal strength and service state through MSimTelephonyManager when it
        // was resolved, otherwise through the plain TelephonyManager.
        mPhoneStateListeners[slotId] = getPhoneStateListener(slotId);
        if (mSimTelephonyManager != null) {
            mSimTelephonyManager.listen(mPhoneStateListeners[slotId],
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        } else {
            mTelephonyManager.listen(mPhoneStateListeners[slotId],
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        }
    }

    /**
     * Relies on mPhoneStateListeners having been created by regSimListener, which
     * MSG_CHECK_MULTIPLE always runs before MSG_CHECK_STRENGTH. Null entries are skipped, and the
     * manager is chosen the same way as at registration.
     */
    private void unregisterSignalListener() {
        for (int i = 0; i < mPhoneStateListeners.length; i++) {
            PhoneStateListener listener = mPhoneStateListeners[i];
            if (listener != null) {
                if (mSimTelephonyManager != null) {
                    mSimTelephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
                } else {
                    mTelephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
                }
            }
        }
    }

    /**
     * Each callback looks up its SimInfo using the subscription value the wrapper returns for this
     * listener, so that value must match the slot key used in mSimInfos.
     */
    private PhoneStateListener getPhoneStateListener(int slotId) {
        return new PhoneStateListenerWrapper(slotId) {
            final int mSubscription = PhoneStateListenerWrapper.getSubscription(this);

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                super.onServiceStateChanged(serviceState);

                // Ignores null states; a slot with no SimInfo is left untouched.
                if (serviceState == null || mSimInfos == null) {
                    return;
                }
                Log.i(TAG, "Sim" + mSubscription + " serviceState:" + serviceState.getState());
                SimInfo simInfo = mSimInfos.get(mSubscription);
                if (simInfo != null) {
                    simInfo.setServiceStatus(serviceState.getState());
                }
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                Log.d(TAG, "onSignalStrengthsChanged");
                getStrenghtInfo(mSubscription, signalStrength);
            }
        };
    }

    /**
     * Reads dBm through reflection on getDbm. If the method is missing, the call fails, or the
     * result is not an Integer, the value stays 100 and the update is dropped.
     */
    private void getStrenghtInfo(int slot, SignalStrength signalStrength) {
        int tmpStrength = MAX_STRENGTH;
        Object object = MAX_STRENGTH;
        Method method = CompatUtils.getMethod(SignalStrength.class, METHOD_GET_DBM).orElse(null);
        if (method != null) {
            object = CompatUtils.invoke(signalStrength, method).orElse(MAX_STRENGTH);
        }

        if (object instanceof Integer) {
            tmpStrength = (int) object;
        }

        // A dropped update leaves mNetworkStrength at 0, so isStrengthUpdated stays false for that
        // slot.
        if (tmpStrength == MAX_STRENGTH) {
            return;
        }

        // Callbacks for a slot without a SimInfo entry are ignored.
        SimInfo simInfo = mSimInfos.get(slot);
        if (simInfo == null) {
            return;
        }

        int tmpNetworkType = simInfo.mNetworkType;
        String tmpNetworkTypeName;
        // Groups radio types into families; for example, HSPA becomes "WCDMA", which
        // setNetworkTypeName turns into "3G", and LTE becomes "LTE", then "4G".
        switch (tmpNetworkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                tmpNetworkTypeName = PHONE_TYPE_GSM;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                tmpNetworkTypeName = PHONE_TYPE_CDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                tmpNetworkTypeName = PHONE_TYPE_WCDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                tmpNetworkTypeName = PHONE_TYPE_EVDO;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                tmpNetworkTypeName = PHONE_TYPE_LTE;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                tmpNetworkTypeName = PHONE_TYPE_WCDMA;
                break;
            default:
                tmpNetworkTypeName = PHONE_TYPE_UNKNOWN;
                break;
        }

        Log.i(TAG, "Sim" + slot + "mNetworkType:" + tmpNetworkType + " "
            + tmpNetworkTypeName + ":" + tmpStrength + "db");

        // A genuine reading of 0 dBm would also leave isStrengthUpdated false, since 0 is its "not
        // yet" value.
        simInfo.mNetworkStrength = tmpStrength;
        simInfo.setNetworkTypeName(tmpNetworkTypeName);
    }

    /**
     * True only if no slot is ready and, on Qualcomm, none is NOT_READY. An empty map also gives
     * true.
     */
    private boolean isSimAbsent() {
        Iterator<Map.Entry<Integer, SimInfo>> iter = mSimInfos.entrySet().iterator();
        while (iter.hasNext()) {
            SimInfo simInfo = iter.next().getValue();
            if (simInfo.isReady()) {
                Log.d(TAG, "isSimAbsent : false");
                return false;
            } else if (simInfo.isNotReady() && EsimUtil.isQcomPlatform()) {
                Log.d(TAG, "isSimAbsent : false");
                return false;
            }
        }

        Log.d(TAG, "isSimAbsent : true");
        return true;
    }

    /**
     * True only when every recorded slot has a reading. Slots that are not ready never get a
     * listener, so their presence keeps polling going until STR_CHECK_MAX_TIMES.
     */
    private boolean isSignalStrengthUpdated() {
        Iterator<Map.Entry<Integer, SimInfo>> iter = mSimInfos.entrySet().iterator();
        while (iter.hasNext()) {
            SimInfo simInfo = iter.next().getValue();
            if (!simInfo.isStrengthUpdated()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as isSignalStrengthUpdated, applied to service state; -1 means no callback yet.
     */
    private boolean isServiceStateUpdated() {
        Iterator<Map.Entry<Integer, SimInfo>> iter = mSimInfos.entrySet().iterator();
        while (iter.hasNext()) {
            SimInfo simInfo = iter.next().getValue();
            if (!simInfo.isServiceStateUpdated()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a fresh TelephonyManager through its Context constructor and calls the named method
     * with the slot as its only argument. UnsupportedOperationException yields null, which callers
     * treat as a cue to use MSimTelephonyManager.
     */
    private Object invokerMultiSimMethod(String methodName, int slot) {
        Object methodResult = null;
        try {
            Constructor<?> constructor = CompatUtils.getConstructor(
                CompatUtils.getClass(CLASS_TELEPHONE_MANAGER).orElse(null), Context.class).orElse(null);
            Object obj = CompatUtils.newInstance(constructor, mContext).orElse(null);
            methodResult = CompatUtils.invokeMethod(methodName, obj, new Object[]{slot});
        } catch (UnsupportedOperationException exception) {
            Log.e(TAG, "occur unsupported operation exception.");
        }

        return methodResult;
    }

    /**
     * Runs at the start of every check so that counters, the verdict and the slot results from a
     * previous run do not carry over.
     */
    private void initTestParameter() {
        Log.i(TAG, "init test parameter");
        mSimStrengthCheckTimes = 0;
        mIsResultSuccess = true;
        mTelephonyManager = Utils.safeTypeConvert(
            mContext.getSystemService(Context.TELEPHONY_SERVICE), TelephonyManager.class)
            .orElse(null);
        // The multi-SIM service name is read reflectively from the context class. If the field or
        // its value is missing, mSimTelephonyManager keeps its previous value, which is null on
        // the first run.
        Field msimField = CompatUtils.getField(mContext.getClass(), "MSIM_TELEPHONY_SERVICE")
            .orElse(null);
        if (msimField != null) {
            String telephonyService;
            try {
                telephonyService = Utils
                    .safeTypeConvert(msimField.get(mContext), String.class).orElse(null);
                if (!TextUtils.isEmpty(telephonyService)) {
                    mSimTelephonyManager = Utils
                        .safeTypeConvert(mContext.getSystemService(telephonyService),
                            MSimTelephonyManager.class)
                        .orElse(null);
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "IllegalAccessException");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException");
            }
            if (mSimTelephonyManager == null) {
                Log.i(TAG, "mSimTelephonyManager is null");
            }
        } else {
            Log.e(TAG, "msimField is null");
        }

        // The array always has two entries, so both are reset to STATUS_NO_UPDATE.
        if (mSimCheckResults.length > 1) {
            mSimCheckResults[0] = STATUS_NO_UPDATE;
            mSimCheckResults[1] = STATUS_NO_UPDATE;
        }
    }

    /**
     * Runs every step on the handler thread; each step posts the next message, so the steps never
     * overlap.
     */
    private class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "received msg : " + msg.what);
            switch (msg.what) {
                case MSG_INIT:
                    initTestParameter();
                    mHandler.sendEmptyMessage(MSG_CHECK_AT);
                    break;

                case MSG_CHECK_STRENGTH:
                    mSimStrengthCheckTimes++;
                    // Re-polls every 500 ms while attempts remain and any slot still lacks a
                    // strength or service update. Otherwise it reports the verdict and stops
                    // listening.
                    if (mSimStrengthCheckTimes < STR_CHECK_MAX_TIMES
                        && (!isSignalStrengthUpdated() || !isServiceStateUpdated())) {
                        mHandler.sendEmptyMessageDelayed(MSG_CHECK_STRENGTH, 500);
                    } else {
                        if (!isSignalStrengthUpdated() || !isServiceStateUpdated()) {
                            Log.i(TAG, "checkSimStrength failed, isSignalStrengthUpdated "
                                + isSignalStrengthUpdated() + "isServiceStateUpdated " + isServiceStateUpdated());
                        }
                        // The verdict is not lowered when updates are missing; that case is only
                        // logged.
                        mDetectionListener.onTestComplete(mIsResultSuccess);
                        unregisterSignalListener();
                    }
                    break;

                case MSG_CHECK_AT:
                    boolean isATCheckResult = true;
                    // The AT check runs unless the chip type equals "MTK" exactly; a skipped check
                    // leaves isATCheckResult at true.
                    if (!PLATFORM_MTK.equals(PlatformUtils.getChipType())) {
                        isATCheckResult = checkAtCmd();
                        mIsResultSuccess = isATCheckResult && mIsResultSuccess;
                    }
                    mHandler.sendEmptyMessage(MSG_CHECK_MULTIPLE);
                    break;

                case MSG_CHECK_MULTIPLE:
                    // Always passes true, so slot 1 is never skipped.
                    boolean isSimMultiResult = multiSimTest(true);

                    mIsResultSuccess = isSimMultiResult && mIsResultSuccess;
                    // On a chip type ending in "MTK", or with no usable SIM, no listener was
                    // registered, so the result is reported at once without polling or
                    // unregistering.
                    if (PlatformUtils.getChipType().endsWith(PLATFORM_MTK) || isSimAbsent()) {
                        mDetectionListener.onTestComplete(mIsResultSuccess);
                    } else {
                        mHandler.sendEmptyMessage(MSG_CHECK_STRENGTH);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * sim info
     *
     */
    public class SimInfo {
        /**
         * Generation and family labels used by setNetworkTypeName.
         */
        private final static String NETWORK_TYPE_NAME_2G = "2G";
        private final static String NETWORK_TYPE_NAME_3G = "3G";
        private final static String NETWORK_TYPE_NAME_4G = "4G";
        private final static String NETWORK_TYPE_NAME_CDMA = "CDMA";
        private final static String NETWORK_TYPE_NAME_EVDO = "EVDO";
        private final static String NETWORK_TYPE_NAME_WCDMA = "WCDMA";
        private final static String NETWORK_TYPE_NAME_LTE = "LTE";
        private final static String NETWORK_TYPE_NAME_TDS = "TDS";

        /**
         * Stays unknown until registerSimListener sets it, which getStrenghtInfo turns into
         * "unknown" and then "2G".
         */
        private int mNetworkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        private int mSimStatus = TelephonyManager.SIM_STATE_UNKNOWN;
        /**
         * -1 means no service state callback yet; isServiceStateUpdated tests for it.
         */
        private int mServiceStatus = -1;
        /**
         * 0 means no strength reading yet; isStrengthUpdated tests for it.
         */
        private int mNetworkStrength = 0;
        private String mNetworkTypeName = "UNKNOWN";

        private String mNetworkTypeNameDetail = "UNKNOWN";

        /**
         * set sim status
         *
         * @param simStutus sim status
         */
        public void setSimStatus(int simStutus) {
            mSimStatus = simStutus;
        }

        /**
         * set service status
         *
         * @param status service status
         */
        public void setServiceStatus(int status) {
            mServiceStatus = status;
        }

        /**
         * is sim ready
         *
         * @return the value of sim card readiness
         */
        public boolean isReady() {
            return (mSimStatus == TelephonyManager.SIM_STATE_READY);
        }

        /**
         * is sim unready
         *
         * @return the value of sim card unreadiness
         */
        public boolean isNotReady() {
            return (mSimStatus == TelephonyManager.SIM_STATE_NOT_READY);
        }

        /**
         * is signal strength updated
         *
         * @return the value of signal strength updating
         */
        public boolean isStrengthUpdated() {
            return mNetworkStrength != 0;
        }

        /**
         * is service state updated
         *
         * @return the value of service state updating
         */
        public boolean isServiceStateUpdated() {
            return mServiceStatus != -1;
        }

        /**
         * set network type name
         *
         * @param networkType network type name
         */
        public void setNetworkTypeName(String networkType) {
            // Keeps the family name as detail and derives a generation: "LTE" gives 4G; TDS, CDMA,
            // WCDMA and EVDO give 3G; anything else, including "GSM" and "unknown", gives 2G.
            mNetworkTypeNameDetail = networkType;
            if (PHONE_TYPE_LTE.equals(networkType)) {
                mNetworkTypeName = NETWORK_TYPE_NAME_4G;
            } else if (NETWORK_TYPE_NAME_TDS.equals(networkType)
                || NETWORK_TYPE_NAME_CDMA.equals(networkType)
                || NETWORK_TYPE_NAME_WCDMA.equals(networkType)
                || NETWORK_TYPE_NAME_EVDO.equals(networkType)) {
                mNetworkTypeName = NETWORK_TYPE_NAME_3G;
            } else {
                mNetworkTypeName = NETWORK_TYPE_NAME_2G;
            }
        }
    }
}
