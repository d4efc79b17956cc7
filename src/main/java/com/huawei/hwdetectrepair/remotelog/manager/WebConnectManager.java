/*
 * Binds to ConnectionService as soon as it is constructed and keeps the returned ServerConnector
 * once the service connects. connectLogServer forwards a request through that connector and stores
 * the caller's WebCallback, to which the private ConnectorCallback relays each server response.
 * Before the connection arrives, or after it drops, connectLogServer does nothing and isConnected
 * returns false. finishTask unbinds only while a connector is held.
 */
package com.huawei.hwdetectrepair.remotelog.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.huawei.hwdetectrepair.remotelog.callback.WebCallback;

import java.util.Map;

/**
 * Connects to the log server through the connection service and dispatches server responses.
 *
 */
public class WebConnectManager {
    private static final String TAG = "WebConnectManager";

    private Context mContext;

    private ConnectionService.ServerConnector mServerService;

    private WebCallback mWebCallback;

    public WebConnectManager(Context context) {
        mContext = context;
        context.bindService(new Intent(context, ConnectionService.class), mServiceConnection,
            Context.BIND_AUTO_CREATE);
    }

    /**
     * Field initializers run before the constructor body, so this object already exists when the
     * constructor passes it to bindService.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "connect service");
            // A binder of any other type is ignored, and the manager stays unconnected.
            if (service instanceof ConnectionService.ServerConnector) {
                mServerService = (ConnectionService.ServerConnector) service;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "disconnect service");
            mServerService = null;
        }
    };

    /**
     * connect log server through client
     *
     * @param url to send log and get response from server
     * @param extraData header data
     * @param webCallback callback of server response
     */
    public void connectLogServer(String url, Map<String, String> extraData, WebCallback webCallback) {
        // Returns without calling the callback when the service is not yet connected.
        if (mServerService == null) {
            return;
        }
        // Only the latest callback is kept; a response arriving after a later connectLogServer
        // call goes to that newer callback.
        mWebCallback = webCallback;
        mServerService.connectLogServer(url, extraData, null, mConnectorCallback);
    }

    /**
     * Check whether connection service is connected
     */
    public boolean isConnected() {
        return mServerService != null;
    }

    /**
     * unbinds the connection service.
     */
    public void finishTask() {
        Log.i(TAG, "finish task");
        if (mServerService != null) {
            try {
                Log.i(TAG, "unbind service");
                mContext.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
        }
    }

    private ConnectorCallback mConnectorCallback = new ConnectorCallback() {
        @Override
        public void onServerResponse(String response) {
            if (mWebCallback != null) {
                mWebCallback.onServerResponse(response);
            }
        }
    };
}
