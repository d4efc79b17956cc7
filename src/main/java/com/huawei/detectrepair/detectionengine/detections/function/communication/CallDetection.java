/*
 * Answers, for one SIM slot, whether call barring or voice call forwarding is active. It sends
 * asynchronous telephony queries and blocks the caller until a handler thread reports back. The
 * constructor starts a HandlerThread and picks a handler by type: "CB" gives the barring chain,
 * and any other value gives the forwarding chain. A public check sends the first query, and
 * isGetResult then waits on mAsyncLock for up to 30 seconds. The handler either sends the next
 * query in its chain or calls notifyResult, which stores the answer and wakes the waiter.
 * releaseHandlerThread stops the thread when checks are done.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;

import com.huawei.android.os.AsyncResultEx;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ResourceReleaseUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class CallDetection {
    private static final String TAG = "CallDetection";

    /**
     * Barring facility codes for outgoing calls, sent in the query; the two below are for incoming
     * calls.
     */
    private static final String CB_FACILITY_BAOC = "AO";
    private static final String CB_FACILITY_BAOIC = "OI";
    private static final String CB_FACILITY_BAOICXH = "OX";

    private static final String CB_FACILITY_BAIC = "AI";
    private static final String CB_FACILITY_BAICR = "IR";

    private static final String CALL_BARRING = "CB";
    private static final String DISABLE_CALLBARRING = "carrier_disable_callBarring";
    /**
     * message.what values that tell the barring handler which facility a reply answers; the chain
     * runs 1 through 5 in this order.
     */
    private static final int CB_FACILITY_BAOC_INT = 1;
    private static final int CB_FACILITY_BAOIC_INT = 2;
    private static final int CB_FACILITY_BAOICXH_INT = 3;
    private static final int CB_FACILITY_BAIC_INT = 4;
    private static final int CB_FACILITY_BAICR_INT = 5;

    /**
     * Bit tested against each forwarding entry's serviceClass: an entry is voice when serviceClass
     * & 1 is non-zero, so 1 or 13 pass and 12 does not.
     */
    private static final int SERVICE_CLASS_VOICE = 1;

    private static final String CLASS_NAME_TELEPHONY_CALL_FORWARD = "com.android.internal.telephony.CallForwardInfo";
    private static final String FIELD_NAME_STATUS = "status";
    private static final String FIELD_NAME_SERVICE_CLASS = "serviceClass";
    /**
     * 11 and 12 tag the replies, while 0 and 1 are the reasons sent in the query; the reply code,
     * not the reason, picks the branch in CallForwardHandler.
     */
    private static final int CF_REASON_UNCONDITIONAL_INT = 11;
    private static final int CF_REASON_BUSY_INT = 12;
    private static final int CF_REASON_UNCONDITIONAL = 0;
    private static final int CF_REASON_BUSY = 1;
    private static final int CF_ACTION_ENABLE = 1;

    /**
     * Serves both as the index of the barring reply array that is read and as the value meaning
     * off; any other value there counts as active.
     */
    private static final int CB_UNCHECKED = 0;

    // 查询选项的最大等候超时时间，单位：毫秒
    private static final long WAIT_TIME_OUT = 30000L;

    /**
     * Guards mIsResult and mIsNotified, which are shared by the handler thread and the waiting
     * caller.
     */
    private final Object mAsyncLock = new Object();

    private Context mContext;

    private Handler mHandler;

    private HandlerThread mHandlerThread;

    private int mSlotId;

    /**
     * Set when a wait runs out; both handlers check it first and drop replies while it is true,
     * and isGetResult clears it when a new check begins.
     */
    private boolean mIsTimeOut = false;

    private boolean mIsResult = false;

    /**
     * Records that notifyResult already ran, so a reply that comes before the caller starts
     * waiting is not lost; it is cleared after each read.
     */
    private boolean mIsNotified = false;

    /**
     * The null check always passes on a new object, so every instance starts its own thread. Any
     * type other than "CB", including null, selects CallForwardHandler.
     */
    public CallDetection(Context context, int slotId, String type) {
        this.mContext = context;
        this.mSlotId = slotId;
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            if (CALL_BARRING.equals(type)) {
                mHandler = new LocalHandler(mHandlerThread.getLooper());
            } else {
                mHandler = new CallForwardHandler(mHandlerThread.getLooper());
            }
        }
    }

    /**
     * the method to release HandlerThread
     */
    public void releaseHandlerThread() {
        ResourceReleaseUtils.releaseHandlerThread(mHandlerThread, mHandler);
    }

    /**
     * this API is get local all call open or not
     *
     * @return isOpen return true if call barring service open and return false if call barring service close
     */
    public boolean isCallbarringOpen() {
        // When the carrier config service is missing, the method returns false without sending any
        // query.
        Object object = mContext.getSystemService(Context.CARRIER_CONFIG_SERVICE);
        if (object == null || !(object instanceof CarrierConfigManager)) {
            Log.d(TAG, "configManager is null in isCallbarringOpen() method");
            return false;
        }

        CarrierConfigManager configManager = (CarrierConfigManager) object;
        PersistableBundle persistableBundle = configManager.getConfigForSubId(mSlotId);

        // With no config bundle the flag stays false and the chain starts with BAOC.
        boolean disableflag = false;
        if (persistableBundle != null) {
            disableflag = persistableBundle.getBoolean(DISABLE_CALLBARRING);
        }

        // When the carrier config sets this key, the three outgoing facilities are skipped and the
        // chain starts at BAIC, so only BAIC and BAICR are checked.
        if (!disableflag) {
            DetectUtil.getCallbarringOption(mContext, mSlotId, CB_FACILITY_BAOC,
                    mHandler.obtainMessage(CB_FACILITY_BAOC_INT));
        } else {
            DetectUtil.getCallbarringOption(mContext, mSlotId, CB_FACILITY_BAIC,
                    mHandler.obtainMessage(CB_FACILITY_BAIC_INT));
        }
        // Blocks the calling thread until the chain ends or 30 seconds pass; calling it on the
        // handler's own looper would stop replies from being handled until the timeout.
        return isGetResult();
    }

    /**
     * get Rssi value
     *
     * @return rssi value
     */
    public int getRssiForSubid() {
        // Reads the signal value for the slot straight from DetectUtil; no handler or wait is
        // involved.
        return DetectUtil.getRssiForSubid(mSlotId);
    }

    /**
     * this API is get call forward open or not
     *
     * @return isOpen return true if call forward service open and return false if call forward service close
     */
    public boolean isCallForwardOpen() {
        // 获取呼叫无条件转移状态
        DetectUtil.getCallForward(mContext, mSlotId, CF_REASON_UNCONDITIONAL, mHandler
                .obtainMessage(CF_REASON_UNCONDITIONAL_INT));

        // Only the unconditional reason is queried here; when it is off, the handler queries the
        // busy reason on its own before the answer is given.
        return isGetResult();
    }

    /**
     * 等待异步查询结果，超时返回false
     *
     * @return the query result
     */
    private boolean isGetResult() {
        // Cleared before waiting, so a timeout from an earlier check does not make the handler
        // drop replies for this one.
        mIsTimeOut = false;
        synchronized (mAsyncLock) {
            try {
                long startTime = System.currentTimeMillis();
                // Skips waiting when the reply has already arrived; otherwise notifyAll or the
                // 30-second limit ends the wait.
                if (!mIsNotified) {
                    mAsyncLock.wait(WAIT_TIME_OUT);
                }
                long endTime = System.currentTimeMillis();

                // A timeout is judged by elapsed time, not by whether notify ran. For example, a
                // wait that began at t and ends at t+30001 forces false even if a result was just
                // stored, while one ending at exactly t+30000 keeps the result.
                if (endTime > (startTime + WAIT_TIME_OUT)) {
                    Log.d(TAG, "wait timeout for detection : isCallbarringOpen");
                    mIsResult = false;
                    mIsTimeOut = true;
                }
            } catch (InterruptedException e) {
                // On interrupt the timeout flag stays clear and whatever mIsResult last held is
                // returned.
                Log.e(TAG, "thread interrupted");
            }

            // Reset so that the next check waits again instead of returning at once with this
            // answer.
            mIsNotified = false;
            return mIsResult;
        }
    }

    /**
     * 唤醒接口
     *
     * @param result 返回结果
     */
    public void notifyResult(boolean result) {
        // Runs on the handler thread, possibly before isGetResult starts waiting; mIsNotified
        // covers that case.
        synchronized (mAsyncLock) {
            mIsResult = result;
            mIsNotified = true;
            mAsyncLock.notifyAll();
        }
    }

    /**
     * Forwarding chain: the unconditional reason first, then the busy reason only if the
     * unconditional one is off; either being active gives true.
     */
    private class CallForwardHandler extends Handler {
        CallForwardHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            Log.d(TAG, "CallForwardHandler received msg : " + message.what);

            // After a timeout the reply is ignored, and no follow-up busy query is sent.
            if (mIsTimeOut) {
                Log.d(TAG, "CallForwardHandler message TimeOut ,just return.");
                return;
            }

            AsyncResultEx asyncResultEx = AsyncResultEx.from(message.obj);
            // A query error ends the chain with false, whichever reason it answered.
            if (asyncResultEx != null && asyncResultEx.getException() != null) {
                Log.d(TAG, "CallForwardHandler asyncResultEx.exception");
                notifyResult(false);
                return;
            }

            switch (message.what) {
                case CF_REASON_UNCONDITIONAL_INT:
                    if (getResult(asyncResultEx)) {
                        notifyResult(true);
                    } else {
                        // Unconditional forwarding is off, so the busy reason is queried; its
                        // reply comes back here as CF_REASON_BUSY_INT.
                        DetectUtil.getCallForward(mContext, mSlotId, CF_REASON_BUSY, mHandler
                                .obtainMessage(CF_REASON_BUSY_INT));
                    }
                    break;
                case CF_REASON_BUSY_INT:
                    if (getResult(asyncResultEx)) {
                        notifyResult(true);
                    } else {
                        notifyResult(false);
                    }
                    break;
                default:
                    notifyResult(false);
                    break;
            }
        }
    }

    /**
     * True only when the reply's result is an Object[] holding an enabled voice entry; a null
     * reply or a result of any other type gives false.
     */
    private boolean getResult(AsyncResultEx asyncResultEx) {
        if (asyncResultEx != null) {
            Object eventObj = asyncResultEx.getResult();
            List<Object> results = null;
            if (eventObj instanceof Object[]) {
                results = Arrays.asList((Object[]) eventObj);
            }

            if (results != null) {
                if (handleGetcfResponse(results)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
    * check whether voice call forwarding is enabled in the query results
    *
    * @param object the call forward info list
    * @return return true if service class is 1 and status is 1
    */
    private boolean handleGetcfResponse(List<Object> object) {
        // Returns true at the first entry whose serviceClass has the voice bit and whose status is
        // 1; a null or empty list gives false.
        Field serviceClassField;
        Field statusField;
        if (object != null && object.size() > 0) {
            try {
                // The platform CallForwardInfo class and its serviceClass and status fields are
                // found by reflection through CompatUtils, and their values are read from each
                // entry the same way.
                Optional classOptional = CompatUtils.getClass(CLASS_NAME_TELEPHONY_CALL_FORWARD);
                Class<?> cls = (Class) classOptional.orElse(null);
                Optional serviceClassOp = CompatUtils.getField(cls, FIELD_NAME_SERVICE_CLASS);
                serviceClassField = (Field) serviceClassOp.orElse(null);
                Optional statusClassOp = CompatUtils.getField(cls, FIELD_NAME_STATUS);
                statusField = (Field) statusClassOp.orElse(null);

                int length = object.size();
                Optional optionalServiceObj;
                Object serviceObj;
                Optional optionalStatusObj;
                Object statusObj;
                // For example, an entry with serviceClass 1 and status 0 is skipped, an entry with
                // serviceClass 12 is skipped whatever its status, and serviceClass 1 with status 1
                // returns true.
                for (int i = 0; i < length; i++) {
                    optionalServiceObj = CompatUtils.getFieldValue(object.get(i), serviceClassField);
                    serviceObj = optionalServiceObj.orElse(null);
                    if (serviceObj != null) {
                        if (serviceObj instanceof Integer
                                && ((SERVICE_CLASS_VOICE & ((Integer) serviceObj).intValue()) != 0)) {
                            optionalStatusObj = CompatUtils.getFieldValue(object.get(i), statusField);
                            statusObj = optionalStatusObj.orElse(null);
                            if (statusObj != null
                                    && statusObj instanceof Integer
                                    && ((Integer) statusObj).intValue() == CF_ACTION_ENABLE) {
                                return true;
                            }
                        }
                    }
                }
            } catch (SecurityException e) {
                // Any of these reflection errors is logged and the method falls through to false.
                Log.e(TAG, "SecurityException");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException");
            } catch (UnsupportedOperationException e) {
                Log.e(TAG, "UnsupportedOperationException exception");
            }
        } else {
            Log.d(TAG, "results array is empty");
        }

        return false;
    }

    /**
     * Barring chain in the order BAOC, BAOIC, BAOICXH, BAIC, BAICR. It stops with true at the
     * first facility reported active, and with false when BAICR is also off or any reply is
     * unusable.
     */
    private class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            Log.d(TAG, "LocalHandler received msg : " + message.what);

            if (mIsTimeOut) {
                Log.d(TAG, "LocalHandler message TimeOut ,just return.");
                return;
            }

            AsyncResultEx asyncResultEx = AsyncResultEx.from(message.obj);
            if (asyncResultEx != null && asyncResultEx.getException() != null) {
                Log.d(TAG, "LocalHandler asyncResultEx.exception");
                notifyResult(false);
            } else {
                // Calls the private two-argument overload below, not this override.
                handleMessage(asyncResultEx, message);
            }
        }

        /**
         * A missing result, a result that is not int[], an empty array or an unknown message code
         * each end the chain with false.
         */
        private void handleMessage(AsyncResultEx asyncResultEx, Message message) {
            if (asyncResultEx != null && asyncResultEx.getResult() != null) {
                Object eventObj = asyncResultEx.getResult();
                int[] arr;
                if (eventObj instanceof int[]) {
                    arr = (int[]) eventObj;
                    if (arr.length != 0) {
                        switch (message.what) {
                            case CB_FACILITY_BAOC_INT:
                                getCallBarringOptions(arr, CB_FACILITY_BAOIC, CB_FACILITY_BAOIC_INT);
                                break;
                            case CB_FACILITY_BAOIC_INT:
                                getCallBarringOptions(arr, CB_FACILITY_BAOICXH, CB_FACILITY_BAOICXH_INT);
                                break;
                            case CB_FACILITY_BAOICXH_INT:
                                getCallBarringOptions(arr, CB_FACILITY_BAIC, CB_FACILITY_BAIC_INT);
                                break;
                            case CB_FACILITY_BAIC_INT:
                                getCallBarringOptions(arr, CB_FACILITY_BAICR, CB_FACILITY_BAICR_INT);
                                break;
                            case CB_FACILITY_BAICR_INT:
                                // BAICR is the last facility, so its own state is the final
                                // answer.
                                notifyResult(arr[CB_UNCHECKED] != CB_UNCHECKED);
                                break;
                            default:
                                notifyResult(false);
                                break;
                        }
                    } else {
                        notifyResult(false);
                    }
                } else {
                    notifyResult(false);
                }
            } else {
                notifyResult(false);
            }
        }

        /**
         * arr is the reply for the previous facility: a non-zero first value stops the chain with
         * true, and otherwise the next facility is queried under its message code. For example, a
         * reply of {0} to BAOC queries BAOIC, while {1} gives true.
         */
        private void getCallBarringOptions(int[] arr, String facility, int what) {
            if (arr == null) {
                notifyResult(false);
                return;
            }

            if (arr[CB_UNCHECKED] != CB_UNCHECKED) {
                notifyResult(true);
            } else {
                DetectUtil.getCallbarringOption(mContext, mSlotId, facility, mHandler.obtainMessage(what));
            }
        }
    }
}
