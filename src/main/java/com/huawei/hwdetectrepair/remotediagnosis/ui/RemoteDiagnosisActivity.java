/*
 * Host activity that picks its activity proxy at creation: the pluggable proxy when GlobalSettings
 * reports pluggable mode, the app-store proxy otherwise. It then forwards onCreate to that proxy,
 * which must exist before any later call.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.utils.GlobalSettings;
import com.huawei.hwdetectrepair.proxy.activity.AbstractHostActivity;
import com.huawei.hwdetectrepair.remotediagnosis.proxy.activity.RemoteDiagnosisActivityAppStoreProxy;
import com.huawei.hwdetectrepair.remotediagnosis.proxy.activity.RemoteDiagnosisActivityPluggableProxy;

public class RemoteDiagnosisActivity extends AbstractHostActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityProxy = GlobalSettings.isPluggableMode() ? new RemoteDiagnosisActivityPluggableProxy(this)
            : new RemoteDiagnosisActivityAppStoreProxy(this);
        mActivityProxy.onCreate(savedInstanceState);
    }
}
