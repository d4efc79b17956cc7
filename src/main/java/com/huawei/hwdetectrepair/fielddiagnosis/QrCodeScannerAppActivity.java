/*
 * Hosts the QR scanner by picking a proxy for the current mode, pluggable or app store, and
 * handing it the activity's creation.
 */
package com.huawei.hwdetectrepair.fielddiagnosis;

import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.utils.GlobalSettings;
import com.huawei.hwdetectrepair.fielddiagnosis.proxy.qrcode.QrCodeScannerActivityAppStoreProxy;
import com.huawei.hwdetectrepair.fielddiagnosis.proxy.qrcode.QrCodeScannerActivityPluggableProxy;
import com.huawei.hwdetectrepair.proxy.activity.AbstractHostActivity;

/**
 * 二维码扫描的宿主activity
 *
 */
public class QrCodeScannerAppActivity extends AbstractHostActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GlobalSettings.isPluggableMode()) {
            // 插件化模式使用QrCodeScannerActivityPluggableProxy
            mActivityProxy = new QrCodeScannerActivityPluggableProxy(this);
        } else {
            // 否则使用QrCodeScannerActivityAppStoreProxy
            mActivityProxy = new QrCodeScannerActivityAppStoreProxy(this);
        }
        // The chosen proxy receives savedInstanceState only after the host's own onCreate has run
        // and the proxy field is assigned.
        mActivityProxy.onCreate(savedInstanceState);
    }
}
