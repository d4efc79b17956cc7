/*
 * Scheduled job that refreshes the fault tree notification config from a remote server off the
 * main thread. onStartJob stores the job parameters and posts a message to a private
 * HandlerThread; the handler checks the network, resolves the server address through GrsApi
 * asynchronously, and on success hands a POST RequestEntity to NotifyConfigUpdate, which downloads
 * into the app files folder. The no-network, lookup-failure and update-callback paths each call
 * jobFinished without asking for a reschedule, using the shared mJobParameters field.
 */
package com.huawei.hwdetectrepair.smartnotify.config;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.IQueryUrlCallBack;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.DeviceVersionInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.smartnotify.utils.Constants;

public class ConfigUpdateJobService extends JobService {

    private static final String TAG = "ConfigUpdateJobService";

    private static final int MSG_UPDATE_CONFIG = 0;

    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    private Context mContext = null;
    /**
     * Set by each onStartJob and read by the completion paths; it is null until the first job
     * starts.
     */
    private JobParameters mJobParameters = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        initThread();
    }

    private void initThread() {
        // The guard keeps a second call from starting another thread; the handler is bound to this
        // thread's looper so handleMessage runs on it.
        if (null == mHandlerThread) {
            mHandlerThread = new HandlerThread(this.getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new ServiceHandler(mHandlerThread.getLooper());
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "onStartJob");
        mJobParameters = params;
        Message msg = mHandler.obtainMessage(MSG_UPDATE_CONFIG);
        mHandler.sendMessage(msg);
        // True tells the system the work goes on after return, so the job stays active until
        // jobFinished is called.
        return true;
    }

    private void updateConfig() {
        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName(Constants.APP_NAME);
        // GrsApi is set up with the app name and current country before the address lookup below.
        grsBaseInfo.setSerCountry(CountryUtils.getCurrentCountry(mContext));
        GrsApi.grsSdkInit(mContext, grsBaseInfo);
        String routePolicy = "ROOT";
        GrsApi.ayncGetGrsUrl("com.huawei.configserver", routePolicy, new IQueryUrlCallBack() {
            @Override
            public void onCallBackSuccess(String url) {
                callBackSuccessMethod(url);
            }

            @Override
            public void onCallBackFail(int i) {
                Log.e(TAG, "GRS call error: " + i);
                if (mJobParameters != null) {
                    jobFinished(mJobParameters, false);
                }
            }
        });
    }

    private void callBackSuccessMethod(String url) {
        // An empty address returns here without building a request.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        RequestEntity requestEntity = new RequestEntity(url, ConfigParams.CONFIG_METHOD,
                ConfigParams.TYPE_POST);
        // Request rules are filled from the device's version details before the request is handed
        // on.
        requestEntity.setUrlWithRules(DeviceVersionInfo.getInstance(mContext));
        NotifyConfigUpdate notifyConfigUpdate = new NotifyConfigUpdate(mContext,
                mContext.getFilesDir()
                        + ConfigParams.CONFIG_FILE_PATH,
                ConfigParams.CONFIG_FILE_NAME, requestEntity);
        // The callback runs when the update ends and finishes the job without rescheduling.
        notifyConfigUpdate.updateConfig(
                ConfigParams.FAULT_TREE_CONFIG_FILE_ID, true, () -> {
                    if (mJobParameters != null) {
                        jobFinished(mJobParameters, false);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        if (mHandler != null) {
            mHandlerThread.quit();
            mHandler.getLooper().quit();
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "onStopJob");
        // False means the system does not reschedule a job it stops early.
        return false;
    }

    private class ServiceHandler extends Handler {

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handleMessage: " + msg.what);
            switch (msg.what) {
                case MSG_UPDATE_CONFIG:
                    if (mContext != null && Utils.isNetworkConnected(mContext)) {
                        updateConfig();
                    } else {
                        Log.e(TAG, "no network available");
                        if (mJobParameters != null) {
                            jobFinished(mJobParameters, false);
                        }
                    }
                    break;

                default:
                    Log.w(TAG, "message invalid");
                    break;
            }
        }
    }
}
