/*
 * Uploads a self-test result by binding to ConnectionService, packing a CommitResultEntity into a
 * Bundle once the binder arrives, and passing it to the server connector. Calls happen in order:
 * commitResultUpload stores the entity and binds, and onServiceConnected sends only if no
 * connector is held yet and the network is up. The response callback then logs the outcome,
 * deletes the result file and unbinds. After closeService clears the context, bindRemoteService on
 * the same instance does nothing.
 */
package com.huawei.hwdetectrepair.config;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;

/**
 * 上传检测结果
 *
 */
public class CommitResultTask {
    /**
     * TAG
     */
    private static final String TAG = "CommitResultTask";

    /**
     * 打开远程服务管理器
     */
    private ConnectionService.ServerConnector mConnectionService;

    /**
     * remote service connection
     */
    private ServiceConnection mConnection = null;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 上传的一个实体类
     */
    private CommitResultEntity mCommitentity;

    /**
     * 文件转存路径
     */
    private String mSelfTestResultPath = null;

    /**
     * CommitResultTask初始化
     *
     * @param context 上下文
     */
    public CommitResultTask(Context context) {
        this.mContext = context;
    }

    /**
     * Runs when the server replies. A reply counts as success only if it is non-null and contains
     * "Succ", but either way the file is deleted and the service is unbound.
     */
    private ConnectorCallback mCommitCallback = new ConnectorCallback() {
        @Override
        public void onServerResponse(String result) {
            if (result != null && result.contains("Succ")) {
                Log.i(TAG, "commit result success");
            } else {
                Log.i(TAG, "commit result fail");
            }
            // mSelfTestResultPath is set only when an upload was sent, so here it names the file
            // just committed.
            Utils.deleteXmlFile(mSelfTestResultPath);
            closeService();
        }
    };

    /**
     * 上传检测结果到服务端
     *
     * @param entity 上传信息包括服务端校验的信息
     */
    public void commitResultUpload(CommitResultEntity entity) {
        Log.i(TAG, "CommitResultTask commitResultUpload");
        mCommitentity = entity;
        bindRemoteService();
    }

    /**
     * 绑定远程服务
     */
    private void bindRemoteService() {
        if (mContext != null) {
            Log.i(TAG, "CommitResultTask bindRemoteService");
            commitResultConnection();
            try {
                Intent intent = new Intent(mContext, ConnectionService.class);
                // BIND_AUTO_CREATE starts the service if needed, and the upload itself happens
                // later in onServiceConnected.
                mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            } catch (ActivityNotFoundException exp) {
                Log.e(TAG, "service not found");
            } catch (IllegalArgumentException exp) {
                Log.e(TAG, "service unregistered");
            }
        }
    }

    /**
     * The connection is built once and reused, so closeService unbinds the same object that was
     * bound.
     */
    private void commitResultConnection() {
        if (mConnection != null) {
            return;
        }

        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // 仅在尚未连接时上传
                if (mConnectionService == null && service instanceof ConnectionService.ServerConnector) {
                    mConnectionService = (ConnectionService.ServerConnector) service;
                    // With no network, the connector is kept but no upload is sent and no callback
                    // arrives, so only an explicit closeService unbinds.
                    if (Utils.isNetworkConnected(mContext)) {
                        // 封装上传信息
                        Bundle bundle = new Bundle();
                        bundle.putString("TransactionId", mCommitentity.getTransId());
                        bundle.putString("type", mCommitentity.getType());
                        bundle.putString("operate", mCommitentity.getOperate());
                        bundle.putString("tag", mCommitentity.getTag());
                        bundle.putString("filename", mCommitentity.getFileName());
                        mSelfTestResultPath = mCommitentity.getFilePath();
                        bundle.putString("FILE_PATH", mSelfTestResultPath);
                        bundle.putString("UserAdvice", mCommitentity.getUseradvice());
                        // 上传类型为0
                        bundle.putInt("detect_type", 0);
                        // 检测开始时间
                        bundle.putString("DetectionDate", mCommitentity.getDetectionStartDate());
                        // 检测结束时间
                        bundle.putString("DetCloseDate", mCommitentity.getDetectionEndDate());
                        // 上传检测结果
                        mConnectionService.commitResult(bundle, mCommitCallback);
                        Log.i(TAG, "Commit result");
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the connector lets a later onServiceConnected send the upload again.
                mConnectionService = null;
            }
        };
    }

    /**
     * 关闭服务
     */
    public void closeService() {
        Log.i(TAG, "closing service");
        try {
            // Context and connection are both cleared after unbinding, so a second call skips the
            // unbind.
            if (mContext != null && mConnection != null) {
                mContext.unbindService(mConnection);
                mConnection = null;
                mContext = null;
            }
        } catch (IllegalArgumentException exp) {
            Log.e(TAG, "service unregistered");
        }
    }
}
