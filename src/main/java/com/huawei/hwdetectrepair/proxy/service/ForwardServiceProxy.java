package com.huawei.hwdetectrepair.proxy.service;

import android.app.Service;
import android.content.Intent;
import android.os.RemoteException;

import com.huawei.diagnosis.api.TaskCallback;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * service just used for forward to ui
 */
public abstract class ForwardServiceProxy extends DetectServiceProxy {
    private static final String TAG = "ForwardServiceProxy";

    public ForwardServiceProxy(Service service) {
        super(service);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The main page opens later, from the init callback through forward. The returned value is
        // not used by BaseHostService.
        initEngine(intent);
        return -1;
    }

    @Override
    protected void forward(Intent intent) {
        // Covers a null intent, a failed init, or an SDK that is not ready. Nothing opens on this
        // path and the service is not stopped.
        if (mDiagnosisSdkManager == null || !mDiagnosisSdkManager.isReady()) {
            Log.e(TAG, "mDiagnosisSdkManager error");
            return;
        }
        // Only onComplete acts on the result. Progress and cancel events leave the hosting service
        // running.
        mDiagnosisSdkManager.startMainPage(getTaskName(), new TaskCallback.Stub() {
            @Override
            public void onProcess(String result, String taskId) throws RemoteException {
            }

            @Override
            public void onCancel(String taskId) throws RemoteException {
            }

            @Override
            public void onComplete(String result, String taskId) throws RemoteException {
                // Ends the hosting Service once the main page reports completion.
                stopSelf();
            }
        }, mDiagnosisDeviceInfo, getExtra(intent));
    }

    /**
     * get software detection type
     *
     * @return software type
     */
    protected abstract int getTaskType();

    /**
     * get software detection task name
     *
     * @return software detection task name
     */
    protected abstract String getTaskName();

    /**
     * get software repair extra detection task
     *
     * @param intent intent
     * @return repair extra
     */
    protected abstract String getExtra(Intent intent);
}
