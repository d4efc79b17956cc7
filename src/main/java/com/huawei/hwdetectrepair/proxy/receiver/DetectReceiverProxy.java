/*
 * Receiver proxy base that owns the diagnosis SDK manager singleton. Subclasses call
 * initDetectEngnie with a context and callback to set it up. Later, stopEngine stops it for this
 * proxy's device info. stopEngine does nothing if the engine was never initialized.
 */
package com.huawei.hwdetectrepair.proxy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.huawei.diagnosis.api.DiagnosisCallback;
import com.huawei.diagnosis.api.DiagnosisSdkManager;
import com.huawei.diagnosis.api.IDetectRepairCallback;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * DiagnosisReceiver related proxy class where designed for shared logics in DiagnosisReceiver and
 * the pluggable version of DiagnosisReceiver
 *
 */
public abstract class DetectReceiverProxy extends BaseReceiverProxy {
    private static final String TAG = "DetectReceiverProxy";
    protected DiagnosisSdkManager mDiagnosisSdkManager;
    private IDetectRepairCallback mCallback;

    public DetectReceiverProxy(BroadcastReceiver receiver) {
        super(receiver);
    }

    protected void initDetectEngnie(Context context, DiagnosisCallback callback) {
        mDiagnosisSdkManager = DiagnosisSdkManager.getInstance();
        // Until this runs, mDiagnosisSdkManager stays null and stopEngine only logs.
        mDiagnosisSdkManager.init(context, callback);
    }

    /**
     * stopEngine
     */
    protected void stopEngine() {
        Log.i(TAG, String.valueOf(getClass()) + " stopEngine");
        if (mDiagnosisSdkManager != null) {
            // Stops using the device info built in BaseReceiverProxy from the platform device
            // type.
            mDiagnosisSdkManager.stop(mDiagnosisDeviceInfo);
            mCallback = null;
        }
    }
}
