/*
 * Listens for Bluetooth state changes, discovered devices and the end of discovery, and relays
 * each received intent to an IBtDiscoverCallback. initDetection stores the callback and default
 * adapter in static fields, starts a HandlerThread, registers the receiver and starts discovery if
 * Bluetooth is already on. The receiver only posts each intent to the handler, so the callback
 * runs on the detection thread through broadcastHandle. finishTestBt clears the shared state,
 * stops the thread and unregisters the receiver, so it belongs after an initDetection that
 * registered it.
 */
package com.huawei.hwdetectrepair.btdetection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.hwdetectrepair.IBtDiscoverCallback;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * bluetooth detection function definition.<br>
 *
 */
public class BtDetection {
    private static final String TAG = "BtDetection";
    /**
     * Message code for a relayed broadcast; LocalHandler only logs any other value.
     */
    private static final int MSG_BT_BROADCAST = 1;

    private static Handler sHandler;
    private static HandlerThread sDetectionHandlerThread;
    private static IBtDiscoverCallback sBtDiscoverCallback;
    private static BluetoothAdapter sBluetoothAdapter;
    private static IntentFilter sBtFilter;
    private static final String BLUETOOTH_PERMISSION = "android.permission.BLUETOOTH";

    /**
     * Posts to the handler instead of calling the callback here; a broadcast that arrives while
     * sHandler is null is dropped.
     */
    private static BroadcastReceiver sBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "received Bluetooth broadcast!");
            if (intent == null) {
                return;
            }
            // send broadcast message to handler
            if (sHandler != null) {
                android.os.Message msg = sHandler.obtainMessage(MSG_BT_BROADCAST, intent);
                sHandler.sendMessage(msg);
            }
        }
    };

    private BtDetection() {
    }

    /**
     * bluetooth init detection.<br>
     *
     * @param context Context
     * @param btDiscoverCallback Bluetooth broadcast callback
     */
    public static void initDetection(Context context, IBtDiscoverCallback btDiscoverCallback) {
        Log.i(TAG, "Enable Bluetooth connection");
        sBtDiscoverCallback = btDiscoverCallback;
        sBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter, no thread starts and no receiver is registered, though the callback
        // has already been stored.
        if (sBluetoothAdapter == null) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_BT_ADAPTER_NULL!");
            return;
        }
        // Reuses a running detection thread, so repeated initDetection calls share one looper.
        Looper myLooper = getLooper();
        if (myLooper == null) {
            // HandlerThread.getLooper waits until the looper is ready and returns null only if the
            // thread is not alive.
            throw new IllegalArgumentException("invalid thread looper.");
        }
        sHandler = new LocalHandler(myLooper);
        // register filter
        initTestBt();
        // The filter must exist before startTestBt registers the receiver with it.
        startTestBt(context);
    }

    private static Looper getLooper() {
        if (sDetectionHandlerThread == null) {
            sDetectionHandlerThread = new HandlerThread(TAG);
            sDetectionHandlerThread.start();
        }
        return sDetectionHandlerThread.getLooper();
    }

    private static class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            Log.i(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
                case MSG_BT_BROADCAST:
                    if (msg.obj instanceof Intent) {
                        broadcastHandle((Intent) msg.obj);
                    }
                    break;
                default:
                    Log.i(TAG, "no involve for this msg!");
                    break;
            }
        }
    }

    /**
     * bluetooth broadcast handle.<br>
     *
     * @param intent intent which is broadcast params
     */
    public static void broadcastHandle(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "invalid intent.");
            return;
        }
        try {
            // A RemoteException from the callback is logged and swallowed, so one failed delivery
            // does not end the handler thread.
            if (sBtDiscoverCallback != null) {
                sBtDiscoverCallback.setBtBroadcastData(intent);
            } else {
                Log.e(TAG, "mBtDiscoverCallback is null");
            }
        } catch (RemoteException ex) {
            // bluetooth DiscoverCallback exception
            Log.e(TAG, "Bluetooth data callback exception");
        }
    }

    /**
     * initialization bluetooth filter.<br>
     */
    private static void initTestBt() {
        Log.i(TAG, "enter initTestBT!");
        sBtFilter = new IntentFilter();
        sBtFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        sBtFilter.addAction(BluetoothDevice.ACTION_FOUND);
        sBtFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    }

    /**
     * start test bluetooth.<br>
     *
     * @param context Context
     */
    private static void startTestBt(Context context) {
        // Senders must hold the Bluetooth permission, and with no scheduler given, onReceive runs
        // on the main thread. Discovery starts only if the adapter is already enabled; otherwise
        // the later ACTION_STATE_CHANGED broadcast still reaches the callback.
        Log.i(TAG, "enter startTestBT!");
        // register bluetooth broadcast
        context.registerReceiver(sBluetoothReceiver, sBtFilter, BLUETOOTH_PERMISSION, null);
        Log.i(TAG, "Register mBluetoothReceiver!");
        // bluetooth is open
        if (sBluetoothAdapter.isEnabled()) {
            // start bluetooth discovery
            startBluetoothDiscovery();
        }
    }

    /**
     * start bluetooth discovery.<br>
     */
    public static void startBluetoothDiscovery() {
        // Public so a caller can start a scan later; it returns quietly before initDetection
        // stores an adapter or after finishTestBt clears it.
        if (sBluetoothAdapter == null) {
            Log.i(TAG, "sBluetoothAdapter is null");
            return;
        }
        // bluetooth is Discovering , cancel Discovery
        if (sBluetoothAdapter.isDiscovering()) {
            Log.i(TAG, "Bluetooth is Discovering, cancel Discovery!");
            sBluetoothAdapter.cancelDiscovery();
        }
        // start Discovery
        if (sBluetoothAdapter.startDiscovery()) {
            Log.i(TAG, "Bluetooth startDiscovery!");
        } else {
            Log.i(TAG, "startDiscovery fail!");
        }
    }

    /**
     * unregister bluetooth broadcast.<br>
     *
     * @param context Context
     */
    public static void finishTestBt(Context context) {
        Log.i(TAG, "Unregister Bluetooth Broadcast");
        // The handler is cleared first, so broadcasts received before unregistering fail the
        // receiver's null check instead of being posted to a stopping looper.
        sHandler = null;
        sBtDiscoverCallback = null;
        sBluetoothAdapter = null;
        if (sDetectionHandlerThread != null) {
            // quitSafely still runs messages already due, but broadcastHandle then finds the
            // callback null and only logs.
            sDetectionHandlerThread.quitSafely();
        }
        sDetectionHandlerThread = null;
        sBtFilter = null;
        if (sBluetoothReceiver != null) {
            context.unregisterReceiver(sBluetoothReceiver);
        }
    }
}
