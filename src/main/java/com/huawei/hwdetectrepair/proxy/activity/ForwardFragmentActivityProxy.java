/*
 * Fragment-activity variant of the diagnosis SDK forwarder. It inherits the border, orientation
 * and language handling of BaseFragmentActivityProxy. onCreate initializes the DiagnosisSdkManager
 * singleton with forward as its callback and finishes the host activity immediately. forward opens
 * the main page once the manager is ready, and a completed task finishes the activity again. The
 * lifecycle, state, menu and intent hooks are no-ops, and no Handler is offered. stopEngine is
 * protected so that subclasses can stop the engine.
 */
package com.huawei.hwdetectrepair.proxy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;

import com.huawei.diagnosis.api.DiagnosisSdkManager;
import com.huawei.diagnosis.api.TaskCallback;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.Optional;

/**
 * 转发activity 基类
 *
 */
public abstract class ForwardFragmentActivityProxy extends BaseFragmentActivityProxy {
    private static final String TAG = "ForwardActivityProxy";

    protected DiagnosisSdkManager mDiagnosisSdkManager;

    /**
     * Only onComplete acts by finishing the activity; progress and cancel notifications are
     * ignored.
     */
    private TaskCallback mCallback = new TaskCallback.Stub() {
        @Override
        public void onComplete(String result, String taskId) throws RemoteException {
            mRealActivity.finish();
        }

        @Override
        public void onProcess(String taskId, String result) throws RemoteException {
        }

        @Override
        public void onCancel(String taskId) throws RemoteException {
        }
    };

    /**
     * The task name and extra supplied here are passed unchanged to startMainPage by forward.
     */
    protected abstract String getTaskName();
    protected abstract String getExtra();
    protected abstract int getTaskType();

    public ForwardFragmentActivityProxy(Activity activity) {
        super(activity);
    }

    private void initDiagnosisEngine() {
        mDiagnosisSdkManager = DiagnosisSdkManager.getInstance();
        // The method reference lets the manager call forward after init instead of forward being
        // called directly.
        mDiagnosisSdkManager.init(mRealActivity, this::forward);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs the border, orientation and task id setup before the engine is
        // started.
        super.onCreate(savedInstanceState);
        initDiagnosisEngine();
        mRealActivity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // False reports the selection as not handled, so other handlers may process it.
        return false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public Optional<Handler> getHandler() {
        // Callers receive an empty Optional rather than null, so they must check for presence
        // before posting work.
        return Optional.empty();
    }

    protected void forward() {
        // Without a ready manager the request is dropped with an error log and is not retried
        // here.
        if (mDiagnosisSdkManager == null || !mDiagnosisSdkManager.isReady()) {
            Log.e(TAG, "mDiagnosisSdkManager error");
            return;
        }
        mDiagnosisSdkManager.startMainPage(getTaskName(),
            mCallback,
            mDiagnosisDeviceInfo,
            getExtra());
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * onDestroy here does nothing, so a subclass that wants the engine stopped must call this
     * itself. The callback is cleared only when a manager exists.
     */
    protected void stopEngine() {
        Log.i(TAG, getClass() + " stopEngine");
        if (mDiagnosisSdkManager != null) {
            mDiagnosisSdkManager.stop(mDiagnosisDeviceInfo);
            mCallback = null;
        }
    }
}
