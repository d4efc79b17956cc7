/*
 * Binds to CommunicationDetectionService and passes Messenger requests and replies with it on one
 * HandlerThread. Each outgoing request is posted to that thread as SEND_MSG_EVENT. There it is
 * either sent at once or queued in mPendingMessages until SERVICE_CONNECTED_EVENT marks the
 * binding live and flushes the queue. getRssiFromPhone and isUserDataRoamingEnabled block their
 * caller on mAsyncLock until the handler stores the reply in mResultInt or mIsResult, or until
 * sixty seconds pass. Cable checks go through DetectUtil instead of the bound service, and each
 * reply handled as MSG_CABLE_RESULT may trigger the next AT request until the round ends.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.ArrayList;
import java.util.List;

public class CommunicationDetectionClient {
    private static final int COLLECTION_DEFAULT_LENGTH = 10;
    private static final String TAG = "CommDetectionClient";
    private static final String KEY_NAME_RSSI = "RSSI";
    private static final String KEY_NAME_RESULT = "result";
    private static final String TO_NEXT_LINE = "\r";
    private static final String RESULT = "result";
    /**
     * Codes 1 to 6 must keep the same values as in CommunicationDetectionService, which switches
     * on the request codes and replies with MSG_DETECT or MSG_RSSI_DETECT. SEND_MSG_EVENT and
     * SERVICE_CONNECTED_EVENT only travel on this client's own handler.
     */
    private static final int MSG_DETECT = 1;
    private static final int MSG_RSSI_DETECT = 2;
    private static final int RECONNECT_DATA = 3;
    private static final int REATTACH = 4;
    private static final int IS_DATA_ROAMING_ENABLE = 5;
    private static final int GET_RSSI_FROM_PHONE = 6;
    private static final int SEND_MSG_EVENT = 7;
    private static final int SERVICE_CONNECTED_EVENT = 8;
    /* {@link #mService} return result of calling detection*/
    private boolean mIsResult;
    /* wait 60 seconds for each calling detection*/
    private static final long WAIT_TIME_OUT = 60 * 1000L;
    private static final int INIT_VALUE = 0;
    private final Object mAsyncLock = new Object();
    private int mResultInt;
    private static final String TYPE_STR = "type";
    private static final String MOUDLE = "CallTest";
    /**
     * Used both as the what of the message handed to DetectUtil.sendAtCmd and as the handler case
     * that processes cable replies.
     */
    private static final int MSG_CABLE_RESULT = 12;
    private static final int SIDE_DETECTION_TYPE = 2;
    private static final String CABLE_STATE = "^ANTSTATE";
    private static final String AT_CABLE_STATE = "AT" + CABLE_STATE;
    private static final char ERROR_STATE = '1';
    private static final int INITIAL_CAPACITY_OF_ATCMD = 2;
    /**
     * A cable round ends after EXCEP_THRESHOLD replies starting with ERROR_STATE, or after
     * MAX_DETECT_TIME replies in all, whichever comes first.
     */
    private static final int EXCEP_THRESHOLD = 5;
    private static final int MAX_DETECT_TIME = 10;
    /**
     * Static, so it is shared by all instances; sendAtCmdOfCableState rewrites both entries on
     * each call.
     */
    private static String[] sCableAtCmds = new String[INITIAL_CAPACITY_OF_ATCMD];
    private HandlerThread mHandlerThread = new HandlerThread("CommDetectionClient");
    /**
     * Counters for the cable round in progress, updated in getResultOfCableDetect on the handler
     * thread and reset to 0 whenever a round ends.
     */
    private int mErrCount = 0;
    private int mDetectTimes = 0;
    private int mCableDetectResult = 0;
    private Messenger mMessenger;
    private Handler mHandle;
    private Messenger mService;
    /**
     * Set on the handler thread once connected and cleared from onServiceDisconnected; volatile so
     * that isConnected and sendMessages see both writes.
     */
    private volatile boolean mIsConn;
    /**
     * Requests posted before the binding is up. The list is filled and drained only on the handler
     * thread, so it needs no lock.
     */
    private List<Message> mPendingMessages = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
    /* replies still to come for sent RECONNECT_DATA and REATTACH requests; handler thread only */
    private int mUnawaitedReplies = 0;
    private boolean mIsTimeOut = false;
    private Context mCtx;

    /**
     * onServiceConnected only stores the Messenger and posts SERVICE_CONNECTED_EVENT. Setting
     * mIsConn and flushing queued requests then happen on the handler thread, in order with other
     * sends, rather than on the binding callback's thread.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName cn, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            mService = new Messenger(service);
            mHandle.sendEmptyMessage(SERVICE_CONNECTED_EVENT);
        }

        public void onServiceDisconnected(ComponentName cn) {
            Log.i(TAG, "onServiceDisconnected");
            mService = null;
            // After a disconnect, sendMessages queues new requests again until the next
            // onServiceConnected.
            mIsConn = false;
        }
    };

    /**
     * The handler thread and mHandle are created before bindService because onServiceConnected
     * posts to mHandle. A failed bind is only logged; mIsConn then stays false, so requests stay
     * queued.
     */
    public CommunicationDetectionClient(Context ctx) {
        this.mCtx = ctx;
        // start handler thread
        mHandlerThread.start();
        // create handler to get message from other process
        mHandle = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;

                switch (what) {
                    case MSG_DETECT:
                        {
                            // The service also answers RECONNECT_DATA and REATTACH with
                            // MSG_DETECT, in the order the requests were sent. No caller waits
                            // for those replies, so they are counted off and wake no one.
                            boolean result = msg.getData().getBoolean(KEY_NAME_RESULT);
                            if (mUnawaitedReplies > 0) {
                                mUnawaitedReplies--;
                            } else {
                                notifyResult(result);
                            }
                            break;
                        }
                    case MSG_RSSI_DETECT:
                        {
                            int dec = msg.getData().getInt(KEY_NAME_RSSI);
                            notifyResult(dec);
                            break;
                        }
                    case MSG_CABLE_RESULT:
                        {
                            Bundle bundle = msg.getData();
                            // charAt(0) on an empty first string throws
                            // StringIndexOutOfBoundsException, a subclass of
                            // IndexOutOfBoundsException, so this catch logs it and no further
                            // cable request is sent for the round.
                            try {
                                if (bundle == null) {
                                    break;
                                }
                                String[] cableResult = bundle.getStringArray(RESULT);
                                if (cableResult == null) {
                                    break;
                                }
                                getResultOfCableDetect(cableResult);
                            } catch (IndexOutOfBoundsException out) {
                                Log.e(TAG, "Index Out Of Bounds Exception");
                            }
                            break;
                        }
                    case SEND_MSG_EVENT:
                        {
                            sendMessages (msg);
                            break;
                        }
                    case SERVICE_CONNECTED_EVENT:
                        {
                            mIsConn = true;
                            handlePendingMessages();
                            break;
                        }
                    default:
                        {
                            Log.d(TAG, "No corresponding information index");
                            break;
                        }
                }
            }
        };
        // create the reception of other process reply message
        mMessenger = new Messenger(mHandle);
        try {
            Intent intent = new Intent();
            intent.setClass(ctx, CommunicationDetectionService.class);
            intent.setPackage(ctx.getPackageName());
            ctx.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
            Log.i(TAG, "bindService invoked !");
        } catch (ActivityNotFoundException supp) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException iedd) {
            Log.e(TAG, "service unregistered");
        }
    }

    /**
     * get detection result of cable state
     * @param cableResult judge whether the antenna signal is normal or abnormal.
     */
    private void getResultOfCableDetect(String[] cableResult) {
        char ret;
        int times;

        if (cableResult.length > 0) {
            ret = cableResult[0].charAt(0);
            int ERROR = ERROR_STATE;
            if (ret == ERROR) {
                mErrCount++;
            }
        }
        // Example: if every reply starts with '1', the fifth reply brings mErrCount to 5, records
        // the fault and resets both counters. If no reply starts with '1', replies one to nine
        // each send another request, and the tenth, with times equal to 10, ends the round.
        times = ++mDetectTimes;
        if (mErrCount >= EXCEP_THRESHOLD) {
            // Reaching the threshold adds fault advice and updates the CallTest item with 1 on the
            // saver for SIDE_DETECTION_TYPE. It then sets mCableDetectResult, which nothing in
            // this class clears.
            DetectResultSaverFactory.getDetectResultSaver(SIDE_DETECTION_TYPE).addFaultAdvice(
                MOUDLE, "804002034",
                "504002034",
                1);
            DetectResultSaverFactory.getDetectResultSaver(SIDE_DETECTION_TYPE).updateResultOfTestItem(
                MOUDLE, 1);
            mCableDetectResult = 1;
            mErrCount = 0;
            mDetectTimes = 0;
        } else if (times < MAX_DETECT_TIME) {
            // Each reply that ends neither case sends the next AT request, so a round is a chain
            // of at most MAX_DETECT_TIME request and reply pairs.
            detectCableState();
        } else {
            mErrCount = 0;
            mDetectTimes = 0;
        }
    }

    /**
     * send message to server
     * @param msg the message sent
     */
    private void sendMessages(Message msg) {
        // Unwraps the request that sendMsgToServer stored in obj. Because this runs on the handler
        // thread, the mIsConn check and the queue cannot interleave with the flush done for
        // SERVICE_CONNECTED_EVENT.
        Object obj;
        Message message = null;
        obj = msg.obj;
        if (obj instanceof Message) {
            message = (Message) obj;
        }
        if (mIsConn) {
            sendMessageToServer(message);
        } else {
            mPendingMessages.add(message);
        }
    }

    /**
     * handle messages sent to service successfully
     * @param msg message to server
     */
    private void sendMessageToServer(Message msg) {
        if (msg == null) {
            return;
        }
        try {
            // The counter rises only after send succeeds, because a request lost to
            // RemoteException gets no reply and counting it would swallow the next awaited
            // MSG_DETECT. Example: reConnectData followed by isUserDataRoamingEnabled leaves the
            // counter at 1, so the first MSG_DETECT reply is dropped and the second wakes the
            // waiting caller.
            boolean isUnawaited = msg.what == RECONNECT_DATA || msg.what == REATTACH;
            mService.send(msg);
            if (isUnawaited) {
                mUnawaitedReplies++;
            }
        } catch (RemoteException rem) {
            Log.e(TAG, "RemoteException");
        }
    }

    /**
     * handle messages sent to service successfully that are pending.
     */
    private void handlePendingMessages() {
        // Sends in the order the requests were queued, which keeps the reply order that
        // mUnawaitedReplies depends on, then empties the list.
        if (!mPendingMessages.isEmpty()) {
            for (Message pendingMsg : mPendingMessages) {
                sendMessageToServer(pendingMsg);
            }
            mPendingMessages.clear();
        }
    }

    /**
     * Called on the handler thread. Taking mAsyncLock makes it wait until the blocked caller's
     * wait has released the lock, then it stores the value and wakes that caller.
     */
    private void notifyResult(boolean isResult) {
        synchronized (mAsyncLock) {
            mIsResult = isResult;
            mAsyncLock.notifyAll();
        }
    }

    private void notifyResult(int res) {
        synchronized (mAsyncLock) {
            mResultInt = res;
            mAsyncLock.notifyAll();
        }
    }

    /**
     * get the RSSI
     *
     */
    public int getRssiFromPhone(int subId) {
        // Blocks up to WAIT_TIME_OUT for the MSG_RSSI_DETECT reply. It must not run on this
        // client's handler thread, because the posted send would sit behind the blocked thread
        // until the timeout.
        Log.i(TAG, "getRssiFromPhone");
        Message msg = Message.obtain(null, GET_RSSI_FROM_PHONE);
        msg.arg1 = subId;
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_STR, KEY_NAME_RSSI);
        msg.setData(bundle);
        msg.replyTo = mMessenger;
        mIsTimeOut = false;
        synchronized (mAsyncLock) {
            // Sent while holding the lock, so the reply's notifyResult waits until this thread is
            // waiting and cannot be lost.
            sendMsgToServer(msg);
            try {
                long currTime = System.currentTimeMillis();
                mAsyncLock.wait(WAIT_TIME_OUT);
                // Only a wait that ran past the full timeout resets the value to INIT_VALUE. An
                // earlier wake returns whatever the handler stored.
                if (System.currentTimeMillis() > (currTime + WAIT_TIME_OUT)) {
                    Log.d(TAG, "wait timeout for detection : getRssiFromPhone");
                    mResultInt = INIT_VALUE;
                    mIsTimeOut = true;
                }
            } catch (InterruptedException inte) {
                // After an interrupt the method still returns the current mResultInt, which may
                // hold a value from an earlier call.
                Log.e(TAG, "thread interrupted : InterruptedException");
            }
            Log.d(TAG, "getRssiFromPhone rssi:" + mResultInt);
            return mResultInt;
        }
    }

    /**
     * get whether the bind is connected
     *
     */
    public boolean isConnected() {
        return mIsConn;
    }

    /**
     * re-connect data item.
     *
     */
    public void reConnectData() {
        // No caller waits here: the service's MSG_DETECT answer to this request is counted off
        // through mUnawaitedReplies instead of being returned.
        Message msg = Message.obtain(null, RECONNECT_DATA);
        msg.replyTo = mMessenger;
        sendMsgToServer(msg);
    }

    /**
     * re_attach data item.
     *
     */
    public void reAttach() {
        // Like reConnectData, its MSG_DETECT reply is consumed by mUnawaitedReplies and wakes no
        // caller.
        Message msg = Message.obtain(null, REATTACH);
        msg.replyTo = mMessenger;
        sendMsgToServer(msg);
    }

    /**
     * detect cable state item.
     *
     */
    public void detectCableState() {
        // Hands the message to DetectUtil instead of the bound service, with replyTo set to this
        // client's Messenger.
        Message msg = Message.obtain(null, MSG_CABLE_RESULT);
        msg.replyTo = mMessenger;
        sendAtCmdOfCableState(msg);
    }

    /**
     * send at order
     *
     * @param msg the message sent to service successfully
     */
    public static void sendAtCmdOfCableState(Message msg) {
        // Entry 0 is the AT command ending in a carriage return; entry 1 is the bare "^ANTSTATE"
        // string.
        sCableAtCmds[0] = AT_CABLE_STATE + TO_NEXT_LINE;
        sCableAtCmds[1] = CABLE_STATE;
        DetectUtil.sendAtCmd(sCableAtCmds, msg);
    }

    /**
     * detect data roaming is enable or not.
     *
     */
    public boolean isUserDataRoamingEnabled() {
        // Same wait pattern as getRssiFromPhone but for the boolean reply. A timeout returns
        // false, and the same handler-thread restriction applies.
        Message msg = Message.obtain(null, IS_DATA_ROAMING_ENABLE);
        msg.replyTo = mMessenger;
        mIsTimeOut = false;
        synchronized (mAsyncLock) {
            // As in getRssiFromPhone, the request is sent with the lock held so its reply is not
            // lost.
            sendMsgToServer(msg);
            try {
                long currTime = System.currentTimeMillis();
                mAsyncLock.wait(WAIT_TIME_OUT);
                if (System.currentTimeMillis() > (currTime + WAIT_TIME_OUT)) {
                    Log.d(TAG, "wait timeout for detection : DataRoamingEnabled");
                    mIsResult = false;
                    mIsTimeOut = true;
                }
            } catch (InterruptedException inte) {
                Log.e(TAG, "thread interrupted : InterruptedException");
            }
            return mIsResult;
        }
    }

    private void sendMsgToServer(Message msg) {
        // Only posts to the handler; sending or queueing happens later in sendMessages. Callers on
        // any thread therefore never touch mService or mPendingMessages directly.
        Message messageToServer = mHandle.obtainMessage(SEND_MSG_EVENT, msg);
        mHandle.sendMessage(messageToServer);
    }

    /**
     * Returns 0 until some cable round reaches the error threshold, and 1 from then on for the
     * life of this object.
     */
    public int getCableDetectResult() {
        return mCableDetectResult;
    }

    /**
     * unbind the detection service
     */
    public void closeService() {
        // Unbinds the same mConn passed to bindService. The IllegalArgumentException thrown when
        // no binding exists is only logged.
        if (this.mCtx != null) {
            try {
                this.mCtx.unbindService(mConn);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
        }
    }
}
