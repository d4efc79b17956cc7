/*
 * Uploads the repair result file through a bound ConnectionService, or deletes that file when the
 * device is offline. The fluent setters store the transaction id, detect type and times, and
 * commitResult reads them at send time, so they must be called first. On the first online call,
 * commitResult only binds the service and returns. onServiceConnected then stores the connector
 * and calls commitResult again, which builds the params and sends them. RepairServerCallback
 * unbinds and deletes the file once a response arrives, whatever the response.
 */
package com.huawei.hwdetectrepair.taskmanager.repair.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.CommitDetectResultParams;
import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.huawei.hwdetectrepair.commonlibrary.utils.RemoteParams;

import java.io.File;

/**
 * CommitUtils
 *
 */
public class CommitUtils {
    private static final String TAG = "CommitUtils";
    /**
     * This context is used for the network check, for bindService and for unbindService, so the
     * unbind matches the bind.
     */
    private Context mAppContext;

    private String mTransactionId;

    private String mRepairStartData;

    private String mRepairCloseData;

    /**
     * This is non-null from the bind request until closeServer. It stops commitResult from binding
     * a second time while a connection is pending.
     */
    private RepairServiceConnection mConnectionService;

    /**
     * This is set only when the bound binder is a ServerConnector. While it is null, commitResult
     * cannot send and waits for a connection.
     */
    private ConnectionService.ServerConnector mConnector;
    /**
     * This stays 0 unless detectType is called before commitResult.
     */
    private int mDetectType = 0;

    /**
     * CommitUtils
     *
     * @param context context
     */
    public CommitUtils(Context context) {
        mAppContext = context;
    }

    /**
     * 设置触发类型
     *
     * @param type 类型
     * @return CommitUtils
     */
    public CommitUtils detectType(int type) {
        mDetectType = type;
        return this;
    }

    /**
     * set transaction id
     *
     * @param transactionId transaction id
     * @return CommitUtils
     */
    public CommitUtils transactionId(String transactionId) {
        this.mTransactionId = transactionId;
        return this;
    }

    /**
     * set repair time
     *
     * @param startTime repair start time
     * @param closeTime repair close time
     * @return CommitUtils
     */
    public CommitUtils time(String startTime, String closeTime) {
        mRepairStartData = startTime;
        mRepairCloseData = closeTime;
        return this;
    }

    /**
     * upload the repair result, or drop the result file when offline
     */
    public void commitResult() {
        if (Utils.isNetworkConnected(mAppContext)) {
            // With no connector yet, the call only starts a bind, or does nothing if a bind is
            // already pending. The upload happens later from onServiceConnected.
            if (mConnector == null) {
                if (mConnectionService == null) {
                    mConnectionService = new RepairServiceConnection();
                    Intent intent = new Intent(mAppContext, ConnectionService.class);
                    mAppContext.bindService(intent, mConnectionService, Context.BIND_AUTO_CREATE);
                }
                return;
            }
            // The params are marked as a repair upload (operate "2", type "1").
            // saveResultCacheFile uses operate "2" to choose the Repair keys.
            CommitDetectResultParams params = new CommitDetectResultParams(mTransactionId);
            params.setStartTime(mRepairStartData);
            params.setCloseTime(mRepairCloseData);
            params.setFileName("self_detection_repair_result.xml");
            params.setUploadFilePath(RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH);
            params.setType("1");
            params.setDetectType(mDetectType);
            params.setOperate("2");
            mConnector.commitDetectResult(params, new RepairServerCallback());
        } else {
            // When offline, the result file is deleted with no upload and no cache copy.
            closeServer();
            deleteFile(RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH);
        }
    }

    /**
     * unbind the connection service
     */
    public void closeServer() {
        // unbindService throws IllegalArgumentException when the connection isn't registered, and
        // the catch keeps that from propagating. Clearing the field lets a later commitResult bind
        // again.
        if (mConnectionService != null) {
            try {
                mAppContext.unbindService(mConnectionService);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
            mConnectionService = null;
            Log.i(TAG, "onDestroyServer");
        }
    }

    private void deleteFile(String filePath) {
        File file = new File(filePath);
        Utils.deleteFiles(file);
    }

    private class RepairServiceConnection implements ServiceConnection {
        /**
         * onServiceConnected
         *
         * @param name    name
         * @param service service
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "connect service");
            // If the binder is some other type, mConnector stays null. The commitResult below then
            // only returns, because mConnectionService is already set, so nothing is uploaded.
            if (service instanceof ConnectionService.ServerConnector) {
                mConnector = (ConnectionService.ServerConnector) service;
            }
            commitResult();
        }

        /**
         * onServiceDisconnected
         *
         * @param name name
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "disconnect service");
            // A disconnect clears the connector, so a later commitResult while online waits until
            // the service reconnects.
            mConnector = null;
        }
    }

    /**
     * RepairServerCallback
     */
    protected class RepairServerCallback implements ConnectorCallback {
        /**
         * onServerResponse
         *
         * @param response response
         */
        @Override
        public void onServerResponse(String response) {
            // Success is only a substring check for "Succ". A null or other response is logged as
            // a failure, but the cleanup below runs the same way, so the result file is deleted
            // even after a failed upload.
            if (response != null && response.contains("Succ")) {
                Log.i(TAG, "Upload Succ");
            } else {
                Log.e(TAG, "Upload Fail");
            }
            closeServer();
            deleteFile(RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH);
        }
    }
}
