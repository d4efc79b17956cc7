/*
 * Uploads stored offline detection results from a scheduled job through the bound
 * ConnectionService. onCreate starts a HandlerThread and its handler. onStartJob saves the job
 * parameters and binds to ConnectionService, returning true so the job stays active while the
 * binding completes asynchronously. When the binder arrives, mConnectionService is stored and
 * MSG_COMMIT_RESULT moves the work onto the handler thread, which commits results for detection
 * type 0 and then finishes the job without rescheduling. mCallback deletes a result directory only
 * when the server reply contains "Succ", and onDestroy unbinds, drops pending messages and stops
 * the thread.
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
 * 上传离线检测结果的JobService
 */
public class OfflineUploadService extends JobService {
    private static final String TAG = "OfflineUploadService";

    private static final int MSG_COMMIT_RESULT = 0;

    private ConnectionService.ServerConnector mConnectionService;

    /**
     * A null reply, or one without "Succ", leaves the directory in place.
     */
    private ConnectorCallbackOffline mCallback = new ConnectorCallbackOffline() {
        @Override
        public void onServerResponse(String directory, String succCount) {
            // 上报服务器返回结果，如果成功则，删除本地文件
            if (succCount != null && succCount.contains("Succ")) {
                Log.d(TAG, "upload detect Result: success");
                Utils.deleteFiles(new File(directory));
            } else {
                Log.w(TAG, "upload detect result fail");
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            // safeTypeConvert gives null when the binder is not a ServerConnector.
            mConnectionService = Utils.safeTypeConvert(service, ConnectionService.ServerConnector.class).orElse(null);
            // 建立连接后，回调接口
            Message message = mHandler.obtainMessage(MSG_COMMIT_RESULT);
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
            bindService(new Intent(OfflineUploadService.this, ConnectionService.class), mConnection,
                Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "service unregistered");
        }
        // Returning true tells the system that work continues asynchronously, so the job ends only
        // when jobFinished is called. It is also returned when binding threw.
        return true;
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
    public void onDestroy() {
        // Unbinding happens only after a connection has arrived, because unbindService throws
        // IllegalArgumentException when nothing is bound.
        if (mConnectionService != null) {
            try {
                unbindService(mConnection);
            } catch (IllegalArgumentException exception) {
                Log.e(TAG, "service unregistered");
            }
        }
        if (mHandler != null) {
            // A null token removes every queued message and callback, so no commit runs after
            // teardown.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        super.onDestroy();
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks JobScheduler to reschedule the job if the system stops it early.
        return true;
    }

    /**
     * handle MSG_COMMIT_RESULT
     */
    private class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MSG_COMMIT_RESULT:
                    // 上传所有产生的检测结果
                    handleCommitResult(0);
                    break;
                default:
                    break;
            }
        }

        private void handleCommitResult(int detectionType) {
            // 上传所有产生的脱网检测结果
            mConnectionService.jobServiceCommit(detectionType, mCallback);
            // Passing false marks the job as done without rescheduling; this runs right after
            // jobServiceCommit returns.
            jobFinished(mJobParameters, false);
        }
    }
}
