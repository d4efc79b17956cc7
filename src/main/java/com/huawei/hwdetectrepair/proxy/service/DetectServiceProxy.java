/*
 * Drives the diagnosis SDK for a hosted service. initEngine gets the shared DiagnosisSdkManager
 * and initialises it, and once that finishes the forward hook receives the intent that started the
 * service. startDetect hands detection items and a callback to the SDK, and stopEngine stops the
 * SDK and drops the stored callback.
 */
package com.huawei.hwdetectrepair.proxy.service;

import android.app.Service;
import android.content.Intent;

import com.huawei.diagnosis.api.DiagnosisSdkManager;
import com.huawei.diagnosis.api.IDetectRepairCallback;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.List;

/**
 * detection service proxy
 */
public class DetectServiceProxy extends BaseServiceProxy {
    private static final String TAG = "DetectServiceProxy";

    protected DiagnosisSdkManager mDiagnosisSdkManager;
    protected IDetectRepairCallback mCallback;

    public DetectServiceProxy(Service service) {
        super(service);
    }

    protected void initEngine(Intent intent) {
        if (intent == null) {
            return;
        }
        mDiagnosisSdkManager = DiagnosisSdkManager.getInstance();
        // forward runs only from the SDK's init-completion callback, so subclasses see the intent
        // only after init has finished.
        mDiagnosisSdkManager.init(mRealService, () -> {
            forward(intent);
        });
    }

    protected void forward(Intent intent) {

    }

    protected void stopEngine() {
        Log.i(TAG, this.getClass() + " stopEngine");
        if (mDiagnosisSdkManager != null) {
            mDiagnosisSdkManager.stop(mDiagnosisDeviceInfo);
            mCallback = null;
        }
    }

    /**
     * Needs initEngine to have run first; otherwise mDiagnosisSdkManager is null and this throws
     * NullPointerException.
     */
    protected int startDetect(List<String> detectItems, int id, IDetectRepairCallback callback) {
        mCallback = callback;
        return mDiagnosisSdkManager.startDetection(detectItems, id, callback, mDiagnosisDeviceInfo);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
    }
}
