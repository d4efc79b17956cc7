/*
 * Serves one socket client on local port 7100 and relays binder requests to it. onCreate must run
 * first, because it starts the HandlerThread and LocalHandler that all later messages need.
 * onStartCommand applies the needLog and testFlag extras and runs doListen on a pool thread.
 * doListen accepts a connection, hands it to a ThreadReadWriterIoSocket, and checks once a second
 * until that socket closes. MyBinder turns transactions into handler messages, so every socket
 * write happens on the handler thread, and onDestroy clears the loop flags and closes the server
 * socket to end the listener.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.proxy.connectmanagerservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ResourceReleaseUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.huawei.hwdetectrepair.fielddiagnosis.communication.ThreadReadWriterIoSocket;
import com.huawei.hwdetectrepair.fielddiagnosis.util.WifiUtils;
import com.huawei.hwdetectrepair.proxy.service.BaseServiceProxy;
import com.huawei.hwdetectrepair.taskmanageradapter.ParametersUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * ConnectManagerService
 *
 */
public class ConnectManagerServiceAppStoreProxy extends BaseServiceProxy {
    private static final String TAG = "ConnectManagerServiceAppStoreProxy";

    /**
     * Upper bound for the character count read from a transaction; a larger or negative count is
     * rejected before the array is allocated.
     */
    private static final int PARCEL_DATA_MAX_SIZE = 10000;

    private static final int THREAD_SLEEP_ONE_THOUSAND = 1000;

    private static final int ORDER_FIRST = 1;

    private static final int PARCEL_DATA_RECEIVE_FLAG = 0;

    private static final int SERVICE_MSG_SEND_RESULT_FILE = 0;

    private static final int SERVICE_MSG_SEND_TESTING_ITEM = 1;

    private static final int LOCAL_PORT = 7100;

    /**
     * Static and volatile, so every instance shares it through the static accessors; onDestroy
     * sets it to false.
     */
    private static volatile boolean sIsIoThreadFlag = true;

    /**
     * Volatile because onStartCommand and onDestroy write it on the service thread while doListen
     * reads it on a pool thread.
     */
    private volatile boolean mIsMainThreadFlag = true;

    private HandlerThread mHandlerThread;

    private Context mContext = null;

    private ServerSocket mServerSocket = null;

    /**
     * Non-null only while a client is being served; the handler drops outgoing messages while it
     * is null.
     */
    private ThreadReadWriterIoSocket mThreadReadWriterIoSocket;

    private Socket mCurrentSocket = null;

    private Handler mHandler;

    /**
     * Constructor
     *
     * @param service service
     */
    public ConnectManagerServiceAppStoreProxy(Service service) {
        super(service);
    }

    /**
     * get IoThreadFlag
     *
     * @return sIsIoThreadFlag
     */
    public static boolean isIoThreadFlag() {
        return sIsIoThreadFlag;
    }

    /**
     * set IoThreadFlag
     *
     * @param isIoThreadFlag isIoThreadFlag
     */
    public static void setIoThreadFlag(boolean isIoThreadFlag) {
        ConnectManagerServiceAppStoreProxy.sIsIoThreadFlag = isIoThreadFlag;
    }

    public class MyBinder extends Binder {
        public ConnectManagerServiceAppStoreProxy getService() {
            return ConnectManagerServiceAppStoreProxy.this;
        }

        /**
         * Transaction code 0 asks for the finish notice, and any other code carries a
         * length-prefixed char payload. A null parcel or an out-of-range length returns false;
         * every other case ends in super.onTransact.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code != PARCEL_DATA_RECEIVE_FLAG) {
                if (data == null) {
                    return false;
                }
                Message msg = mHandler.obtainMessage();
                msg.what = SERVICE_MSG_SEND_TESTING_ITEM;
                try {
                    // The payload is an int count followed by that many chars. For count 3 and
                    // chars "abc", the handler later sends "DDT^abc", and count 0 yields "DDT^".
                    int readInt = data.readInt();
                    if (readInt > PARCEL_DATA_MAX_SIZE || readInt < 0) {
                        Log.e(TAG, "Parcel read int is invalid : " + readInt);
                        return false;
                    }
                    char[] readCharArray = new char[readInt];
                    data.readCharArray(readCharArray);
                    msg.obj = "DDT" + "^" + new String(readCharArray);
                    mHandler.sendMessage(msg);
                } catch (NegativeArraySizeException | IndexOutOfBoundsException e) {
                    Log.e(TAG, "invalid transact data");
                }
            } else {
                Message msg = mHandler.obtainMessage();
                msg.what = SERVICE_MSG_SEND_RESULT_FILE;
                mHandler.sendMessage(msg);
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public Optional<IBinder> onBind(Intent intent) {
        return Optional.of(new MyBinder());
    }

    private class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "msg " + msg.what + " received at " + System.currentTimeMillis());
            switch (msg.what) {
                case SERVICE_MSG_SEND_RESULT_FILE:
                    if (mThreadReadWriterIoSocket != null) {
                        try {
                            Log.i(TAG, "deal SERVICE_MSG_SEND_RESULT_FILE ");
                            // Fixed reply that tells the client the test finished, sent as UTF-8
                            // bytes.
                            String resultStr = "DDT^" + "REQ_TEST_FINISH";
                            mThreadReadWriterIoSocket.write(resultStr.getBytes(StandardCharsets.UTF_8));
                        } catch (IOException e) {
                            Log.e(TAG, "io error");
                        }
                    }
                    break;
                case SERVICE_MSG_SEND_TESTING_ITEM:
                    if (mThreadReadWriterIoSocket != null && msg.obj instanceof String) {
                        try {
                            String str = (String) msg.obj;
                            Log.i(TAG, "deal SERVICE_MSG_SEND_TESTING_ITEM, str: " + str);
                            mThreadReadWriterIoSocket.write(str.getBytes(StandardCharsets.UTF_8));
                        } catch (IOException e) {
                            Log.e(TAG, "[onTransact] IOException");
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onCreate() {
        // The log directory is initialised first. With no application context, the service tears
        // itself down and never creates the handler thread.
        mContext = getApplicationContext();
        ParametersUtils.getInstance().initLogFileDir(mContext);
        Log.i(TAG, "onCreate()");
        if (mContext == null) {
            Log.e(TAG, "ERROR CODE : mContext is null");
            onDestroy();
            return;
        }
        CommonUtils.setPltFormInfo(mContext);

        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.start();
        // MyBinder posts to this handler, so onCreate must complete before any transaction
        // arrives.
        mHandler = new LocalHandler(mHandlerThread.getLooper());
    }

    private void doListen() {
        try {
            Log.i(TAG, "doListen");
            // If a listener already holds the socket, a repeated start command returns here
            // instead of binding the port again.
            if (mServerSocket != null) {
                return;
            }
            mServerSocket = new ServerSocket(LOCAL_PORT);
            while (mIsMainThreadFlag) {
                // accept blocks until a client connects. Once the reader is set, the loop only
                // checks whether the socket has closed, so one doListen run serves one client.
                if (mThreadReadWriterIoSocket == null) {
                    mCurrentSocket = mServerSocket.accept();
                    mThreadReadWriterIoSocket = new ThreadReadWriterIoSocket(mContext, mCurrentSocket);
                    ThreadPoolManager.getInstance().execute(mThreadReadWriterIoSocket);
                }

                // When the client socket closes, all connection state is cleared and the server
                // socket is released, so a later onStartCommand can listen again. The smart
                // network settings are reset before the loop ends.
                if (mCurrentSocket != null && mCurrentSocket.isClosed()) {
                    mServerSocket.close();
                    mServerSocket = null;
                    mCurrentSocket = null;
                    mThreadReadWriterIoSocket = null;
                    Log.i(TAG, "doListen mServerSocket is closed");
                    resetSmartNetworkSettings();
                    break;
                }

                try {
                    Thread.sleep(THREAD_SLEEP_ONE_THOUSAND);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Sleep fail");
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "doListen course error");
        }
    }

    private void resetSmartNetworkSettings() {
        WifiUtils.getInstance(mContext).resetOriginalSmartNetworkStatus();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        Log.i(TAG, "onStartCommand ");
        try {
            if (intent != null && intent.getExtras() != null) {
                if (intent.getExtras().containsKey("needLog")) {
                    // A needLog of 0 turns logging off; any other value leaves the switch
                    // unchanged.
                    int needLog = intent.getIntExtra("needLog", ORDER_FIRST);
                    if (needLog == 0) {
                        CommonUtils.setNeedLogSwitch(false);
                        Log.i(TAG, "no need Log");
                    }
                }
            }
            if (intent != null && intent.getExtras() != null) {
                if (intent.getExtras().containsKey("testFlag")) {
                    int testFlag = intent.getIntExtra("testFlag", 0);
                    Log.i(TAG, "testFlag: " + testFlag);
                    DetectHelper.setTestFlag(testFlag);
                }
            }
        } catch (BadParcelableException e) {
            Log.e(TAG, "The BadParcelable is illegal");
        }

        // Reset on every start, so a listener can run again after an earlier onDestroy cleared it.
        mIsMainThreadFlag = true;
        ThreadPoolManager.getInstance().execute(this::doListen);
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Both flags are cleared before the socket is closed, so the checking loop stops and the
        // static flag already reads false.
        mIsMainThreadFlag = false;
        setIoThreadFlag(false);
        try {
            Log.i(TAG, Thread.currentThread().getName() + "---->mServerSocket.close()");
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "io error");
        }
        Log.i(TAG, Thread.currentThread().getName() + "---->onDestroy");
        // The handler resources are released last, after the listener has been told to stop.
        ResourceReleaseUtils.releaseHandlerThread(mHandlerThread, mHandler);
    }
}
