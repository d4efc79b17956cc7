/*
 * Bound service that answers CommunicationDetectionClient over a Messenger whose handler runs on
 * its own HandlerThread, so requests are handled one at a time in arrival order. Each request code
 * runs a check or action through DetectUtil or a freshly built CallDetection, then replies to the
 * request's replyTo. GET_RSSI_FROM_PHONE gets MSG_RSSI_DETECT with an int; every other code gets
 * MSG_DETECT carrying the shared isResult flag. Per-request inputs and the last result live in
 * fields, so a reply reflects whatever the latest request left there.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;

public class CommunicationDetectionService extends Service {
    /*
     * the service is for detecting some basic functions of call:
     * call barring and call forward
     *
     */
    private String facility;

    private static final String TAG = "CommDetectionService";

    private static final String KEY_NAME_RSSI = "RSSI";
    private static final String KEY_NAME_RESULT = "result";
    /**
     * Read by every reply built in sendMsg. Only the barring, forward and roaming cases change it,
     * so replies to RECONNECT_DATA, REATTACH and unknown codes repeat the previous value, which
     * starts as false.
     */
    private boolean isResult = false;

    /**
     * IS_CALL_BARRING_OPEN shares the value 1 with MSG_DETECT, and IS_CALL_FORWARD_OPEN shares 2
     * with MSG_RSSI_DETECT. The first two are incoming request codes and the last two are outgoing
     * reply codes.
     */
    private static final int IS_CALL_BARRING_OPEN = 1;
    private static final int IS_CALL_FORWARD_OPEN = 2;
    private static final int MSG_DETECT = 1;
    private static final int MSG_RSSI_DETECT = 2;
    private static final int RECONNECT_DATA = 3;
    private static final int REATTACH = 4;
    private static final int IS_DATA_ROAMING_ENABLE = 5;
    private static final int GET_RSSI_FROM_PHONE = 6;
    private static final String KEY_NAME_TYPE = "type";
    private static final int INVALID_VALUE = -1;

    private Messenger mMessenger;
    private HandlerThread mHandlerThread = new HandlerThread("CommDetectionService");

    /**
     * Holds the subscription of the latest request. The roaming case overwrites it with the value
     * from DetectUtil.getDefaultDataSlotId.
     */
    private int subId;

    /**
     * Replaced by renewCallDetection on each barring, forward or RSSI request, so only the latest
     * instance is kept and released in onDestroy.
     */
    private CallDetection callDetection;
    private Context mContext = this;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // mMessenger is built in onCreate, which the platform runs before onBind.
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        // start handler thread
        mHandlerThread.start();
        // create messenger for replying message
        mMessenger = new Messenger(new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                Log.d(TAG, "msg.what = " + what);
                switch (what) {
                    case IS_CALL_BARRING_OPEN:
                        callBarringOpen(msg);
                        sendMsg(msg);
                        break;
                    case IS_CALL_FORWARD_OPEN:
                        callForwardOpen(msg);
                        sendMsg(msg);
                        break;
                    case RECONNECT_DATA:
                        DetectUtil.reConnectData(mContext);
                        sendMsg(msg);
                        break;
                    case REATTACH:
                        DetectUtil.reAttach(mContext);
                        sendMsg(msg);
                        break;
                    case IS_DATA_ROAMING_ENABLE:
                        // The value from getDefaultDataSlotId goes through getSlotIndex before the
                        // roaming query, and the result becomes isResult for the reply.
                        subId = DetectUtil.getDefaultDataSlotId(mContext);
                        isResult = DetectUtil.isDataRoamingOn(getSlotIndex(subId));
                        sendMsg(msg);
                        break;
                    case GET_RSSI_FROM_PHONE:
                        sendMessageToClient(msg);
                        break;
                    default:
                        // Unknown codes still get a MSG_DETECT reply carrying the current
                        // isResult.
                        super.handleMessage(msg);
                        sendMsg(msg);
                        break;
                }
            }
        });
        super.onCreate();
    }

    /**
     * detect the call barring open.
     * @param msg the Message of calling detect result. To judge the call barring is open or not.
     */
    private void callBarringOpen(Message msg) {
        // With no data the check is skipped, but the caller still replies with the previous
        // isResult.
        if (msg == null || msg.getData() == null) {
            Log.d(TAG, "msg is null or getData () returns null.");
        } else {
            facility = msg.getData().getString(KEY_NAME_TYPE);
            subId = msg.arg1;
            renewCallDetection();
            isResult = callDetection.isCallbarringOpen();
            Log.d(TAG, "mResult =  " + isResult);
        }
    }

    /**
     * detect the call forward open.
     * @param msg the Message of calling detect result. To judge the call forward is open or not.
     */
    private void callForwardOpen(Message msg) {
        if (msg == null || msg.getData() == null) {
            Log.d(TAG, "msg is null or getData () returns null.");
        } else {
            facility = msg.getData().getString(KEY_NAME_TYPE);
            subId = msg.arg1;
            renewCallDetection();
            isResult = callDetection.isCallForwardOpen();
            Log.d(TAG, "mResult =  " + isResult);
        }
    }

    /**
     * Releases the handler thread of the previous request's CallDetection and creates the one for
     * this request's subId and facility.
     */
    private void renewCallDetection() {
        if (callDetection != null) {
            callDetection.releaseHandlerThread();
        }
        callDetection = new CallDetection(mContext, subId, facility);
    }

    /**
     * handle message and send to client
     * @param msg the message to be handled
     */
    private void sendMsg(Message msg) {
        // A RemoteException while replying is only logged; the client then gets no answer, and a
        // waiting caller falls back to its own timeout.
        try {
            Message newmsg = Message.obtain(null, MSG_DETECT);
            Bundle sendMsg = new Bundle();
            sendMsg.putBoolean(KEY_NAME_RESULT, isResult);
            newmsg.setData(sendMsg);
            msg.replyTo.send(newmsg);
        } catch (RemoteException rem) {
            Log.e(TAG, "thread interrupted : RemoteException");
        }
    }

    /**
     * get the RSSI
     *
     */
    private void sendMessageToClient(Message msg) {
        // Unlike sendMsg, a request without data gets no reply at all, so the client's
        // getRssiFromPhone waits until its timeout.
        if (msg == null || msg.getData() == null) {
            Log.d(TAG, "msg is null or getData () returns null.");
        } else {
            facility = msg.getData().getString(KEY_NAME_RSSI);
            subId = msg.arg1;
            renewCallDetection();


            int rssi = callDetection.getRssiForSubid();

            Log.d(TAG, "rssi =  " + rssi);
            try {
                Message newmsg = Message.obtain(null, MSG_RSSI_DETECT);
                Bundle sendMsg = new Bundle();
                sendMsg.putInt(KEY_NAME_RSSI, rssi);
                newmsg.setData(sendMsg);
                msg.replyTo.send(newmsg);
            } catch (RemoteException rem) {
                Log.e(TAG, "thread interrupted : RemoteException");
            }
        }
    }



    /**
     * get slotId by subscription
     *
     * @param subId SubId of Slot
     */
    private int getSlotIndex(int subId) {
        // If SubscriptionManagerEx or its getSlotIndex method is absent at runtime, the linkage
        // error is caught and INVALID_VALUE, -1, is returned.
        int slotId;
        try {
            slotId = SubscriptionManagerEx.getSlotIndex(subId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get slot index error.");
            slotId = INVALID_VALUE;
        }
        return slotId;
    }

    @Override
    public void onDestroy() {
        // Releases the last CallDetection's thread, then quits the looper, which discards any
        // requests still queued on it.
        super.onDestroy();
        if (callDetection != null) {
            callDetection.releaseHandlerThread();
        }
        mHandlerThread.quit();
    }
}
