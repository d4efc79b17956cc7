/*
 * Provides the ForwardActivityProxy base with constant values for the QR scanner forward: task
 * name qrcodescanner, task type 0 and an empty extra string.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.proxy.qrcode;

import android.app.Activity;

import com.huawei.hwdetectrepair.proxy.activity.ForwardActivityProxy;

/**
 * Proxy class of QrCodeScannerActivity
 *
 */
public class QrCodeScannerActivityPluggableProxy extends ForwardActivityProxy {
    private static final String TASK_NAME = "qrcodescanner";

    public QrCodeScannerActivityPluggableProxy(Activity activity) {
        super(activity);
    }

    @Override
    protected int getTaskType() {
        return 0;
    }

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    protected String getExtra() {
        return "";
    }
}
