/*
 * Uploads stored offline smart-notify detection results from a scheduled job through the bound
 * ConnectionService. onCreate prepares a HandlerThread and its handler. onStartJob records the job
 * parameters and binds to ConnectionService with a "detection_type" extra of 3, returning true
 * while the binding is pending. On connection, the connector is stored and
 * MSG_COMMIT_SMART_NOTIFY_RESULT is posted, so the handler thread calls jobServiceCommit with type
 * 3 and then jobFinished without rescheduling. mCallback removes a result directory only when the
 * reply contains "Succ", and onDestroy unbinds, clears queued messages and quits the thread.
 */
package com.huawei.hwdetectrepair.commonlibrary.connection;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallbackOffline;

import java.io.File;

/**
 * 上传离线智能提醒检测结果的JobService
 */
public class SmartNotifyOfflineUploadService extends JobService {
    private static final String TAG = "SmartNotifyOfflineUploadService";

    // handler消息码，上传结果至后台
    private static final int MSG_COMMIT_SMART_NOTIFY_RESULT = 1;

    private ConnectionService.ServerConnector mConnectionService;

    private ConnectorCallbackOffline mCallback = new ConnectorCallbackOffline() {
        // 后台上报请求返回机制，返回结果为成功则删除对应文件
        @Override
        public void onServerResponse(String directory, String succCount) {
            // A null reply, or one without "Succ", keeps the directory.
            if (succCount != null && succCount.contains("Succ")) {
                Log.d(TAG, "upload detect Result: success");
                Utils.deleteFiles(new File(directory));
            } else {
                Log.w(TAG, "upload detect result fail");
            }
        }
    };

    // 采用后台服务的连接方式
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            // safeTypeConvert gives null when the binder is not a ServerConnector.
            mConnectionService = Utils.safeTypeConvert(service, ConnectionService.ServerConnector.class).orElse(null);
            // 建立连接后，回调接口
            Message message = mHandler.obtainMessage(MSG_COMMIT_SMART_NOTIFY_RESULT);
            mHandler.sendMessage(message);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mConnectionService = null;
        }
    };

    private JobParameters mJobParameters;

    private Handler mHandler;

    private HandlerThread mHandlerThread;

    @Override
    public void onCreate() {
        super.onCreate();
        initializeThread();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.i(TAG, "onStartJob is run");
        mJobParameters = jobParameters;

        try {
            // jobService绑定后台服务
            Intent intent = new Intent(SmartNotifyOfflineUploadService.this, ConnectionService.class);
            // The value 3 matches the detection type that handleCommitResult passes to
            // jobServiceCommit.
            intent.putExtra("detection_type", 3);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "service unregistered");
        }
        // Returning true keeps the job active until jobFinished is called, including when binding
        // threw.
        return true;
    }

    @Override
    public void onDestroy() {
        // Unbinding happens only after a connection has arrived, because unbindService throws
        // IllegalArgumentException when nothing is bound.
        if (mConnectionService != null) {
            try {
                // 关闭连接
                unbindService(mConnection);
            } catch (IllegalArgumentException exception) {
                Log.e(TAG, "service unregistered");
            }
        }
        if (mHandler != null) {
            // A null token clears every queued message, so no commit runs after teardown.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        super.onDestroy();
    }

    private void initializeThread() {
        // This guard keeps a single thread and handler per service instance.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(this.getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new ServiceHandler(mHandlerThread.getLooper());
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks JobScheduler to reschedule the job if the system stops it early.
        return true;
    }

    /**
     * handle MSG_COMMIT_SMART_NOTIFY_RESULT
     */
    private class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Only this code is acted on; messages with any other code fall through to the
                // default branch and are ignored.
                case MSG_COMMIT_SMART_NOTIFY_RESULT:
                    // 上传所有产生的检测结果至后台
                    handleCommitResult(3);
                    break;
                default:
                    break;
            }
        }

        // 通过后台服务定义的连接方式上传，并结束该JobService
        private void handleCommitResult(int detectionType) {
            // 上传所有产生的脱网检测结果
            mConnectionService.jobServiceCommit(detectionType, mCallback);
            // Passing false ends the job without rescheduling; this runs right after
            // jobServiceCommit returns.
            jobFinished(mJobParameters, false);
        }
    }
}
