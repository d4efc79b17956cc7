package com.huawei.hwdetectrepair.proxy.receiver;

import android.content.BroadcastReceiver;

import com.huawei.diagnosis.api.DiagnosisDeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

/**
 * DiagnosisReceiver related proxy class where designed for shared logics in DiagnosisReceiver and
 * the pluggable version of DiagnosisReceiver
 *
 */
public abstract class BaseReceiverProxy implements ReceiverProxy {
    protected BroadcastReceiver mRealReceiver;

    /**
     * Built once per proxy from the platform device type; stopEngine passes it to the SDK manager.
     */
    protected DiagnosisDeviceInfo mDiagnosisDeviceInfo = new DiagnosisDeviceInfo(PlatformUtils.getDeviceType(),
            1);

    public BaseReceiverProxy(BroadcastReceiver receiver) {
        mRealReceiver = receiver;
    }
}
