/*
 * Keeps one process-wide wrapper around a DiagnosisEngine bound to the package
 * com.huawei.hwdiagnosis. setup must run before getDiagnosisEngine returns anything but null. stop
 * cancels detection for the device info built at construction, shuts the engine down and drops it,
 * so setup is needed again after stop.
 */
package com.huawei.hwdetectrepair.proxy.sdk;

import android.content.Context;

import com.huawei.diagnosis.api.DiagnosisCallback;
import com.huawei.diagnosis.api.DiagnosisDeviceInfo;
import com.huawei.diagnosis.api.DiagnosisEngine;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

/**
 * 诊断能力SDK管理
 *
 */
public class DiagnosisSdkManager {
    private static final String TAG = "DiagnosisSdkManager";

    /**
     * Volatile so that, with the double-checked locking in getInstance, other threads never see a
     * partly built instance.
     */
    private static volatile DiagnosisSdkManager sInstance;
    private static final Object LOCK = new Object();
    private DiagnosisEngine mHiDiagnosisEngine;
    private final DiagnosisDeviceInfo mDiagnosisDeviceInfo;
    private static final String HW_DIAGNOSIS_PACKAGE_NAME = "com.huawei.hwdiagnosis";
    private DiagnosisCallback mCallback;

    private DiagnosisSdkManager() {
        // Built once per instance and reused by stop when cancelling detection.
        mDiagnosisDeviceInfo = new DiagnosisDeviceInfo(PlatformUtils.getDeviceType(), 1);
        mCallback = new DiagnosisCallback() {
            @Override
            public void onReady() {

            }
        };
    }

    /**
     * 获取实例
     *
     * @return {@link DiagnosisSdkManager}
     */
    public static DiagnosisSdkManager getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                // Checked again under the lock because another thread may have created the
                // instance after the first check.
                if (sInstance == null) {
                    sInstance = new DiagnosisSdkManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * SDK初始化
     *
     * @param context  {@link Context}
     * @param callback {@link DiagnosisCallback}
     */
    public void setup(Context context, DiagnosisCallback callback) {
        mHiDiagnosisEngine = DiagnosisEngine.getInstance(context, callback, HW_DIAGNOSIS_PACKAGE_NAME);
    }

    /**
     * 获取诊断能力引擎
     *
     * @return {@link DiagnosisEngine}
     */
    public DiagnosisEngine getDiagnosisEngine() {
        // Null until setup runs, and again after stop.
        return mHiDiagnosisEngine;
    }

    public void stop() {
        // The null check turns a repeated stop, or a stop before setup, into a no-op.
        if (mHiDiagnosisEngine != null) {
            mHiDiagnosisEngine.cancelDetection(mDiagnosisDeviceInfo);
            mHiDiagnosisEngine.stopDiagnosisEngine();
            // Clearing the field lets getDiagnosisEngine report null and lets a later setup start
            // a new engine.
            mHiDiagnosisEngine = null;
        }
    }
}
