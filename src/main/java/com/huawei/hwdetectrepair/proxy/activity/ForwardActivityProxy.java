/*
 * Base proxy for activities that only hand off to the diagnosis SDK main page. onCreate
 * initializes the DiagnosisSdkManager singleton with forward as its callback, then finishes the
 * host activity at once. When the manager is ready, forward starts the main page with the
 * subclass's task name and extra. The task callback finishes the activity again on completion.
 */
package com.huawei.hwdetectrepair.proxy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.diagnosis.api.DiagnosisSdkManager;
import com.huawei.diagnosis.api.TaskCallback;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 转发activity 基类
 *
 */
public abstract class ForwardActivityProxy extends BaseActivityProxy {
    private static final String TAG = "ForwardActivityProxy";

    protected DiagnosisSdkManager mDiagnosisSdkManager;

    /**
     * Only onComplete acts; progress and cancel events are ignored.
     */
    private TaskCallback mCallback = new TaskCallback.Stub() {
        @Override
        public void onComplete(String result, String taskId) throws RemoteException {
            mRealActivity.finish();
        }
        @Override
        public void onProcess(String result, String taskId) throws RemoteException {
        }
        @Override
        public void onCancel(String taskId) throws RemoteException {
        }
    };

    /**
     * Subclasses supply the task name and the extra string that forward passes to startMainPage.
     */
    protected abstract String getTaskName();
    protected abstract String getExtra();
    protected abstract int getTaskType();

    public ForwardActivityProxy(Activity activity) {
        super(activity);
    }

    private void initDiagnosisEngine() {
        mDiagnosisSdkManager = DiagnosisSdkManager.getInstance();
        // forward is passed as a method reference so the manager can invoke it after init; forward
        // checks readiness itself before starting anything.
        mDiagnosisSdkManager.init(mRealActivity, this::forward);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDiagnosisEngine();
        mRealActivity.finish();
    }

    protected void forward() {
        // If init has not stored a manager, or the manager is not ready, the request is dropped
        // with an error log and is not retried here.
        if (mDiagnosisSdkManager == null || !mDiagnosisSdkManager.isReady()) {
            Log.e(TAG, "mDiagnosisSdkManager error");
            return;
        }
        mDiagnosisSdkManager.startMainPage(getTaskName(),
            mCallback,
            mDiagnosisDeviceInfo,
            getExtra());
    }

    private void stopEngine() {
        Log.i(TAG, getClass() + " stopEngine");
        // The callback is cleared only when a manager exists, after stop is sent for the same
        // device info that forward used.
        if (mDiagnosisSdkManager != null) {
            mDiagnosisSdkManager.stop(mDiagnosisDeviceInfo);
            mCallback = null;
        }
    }
}
