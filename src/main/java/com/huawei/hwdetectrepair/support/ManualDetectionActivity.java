/*
 * Hosts a manual detection screen. After the base setup it picks a proxy for the current mode,
 * pluggable or app store, stores it in the inherited proxy field and forwards onCreate to it.
 */
package com.huawei.hwdetectrepair.support;

import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.utils.GlobalSettings;
import com.huawei.hwdetectrepair.proxy.activity.AbstractHostActivity;
import com.huawei.hwdetectrepair.proxy.job.ManualActivityAppStoreProxy;
import com.huawei.hwdetectrepair.proxy.job.ManualActivityPluggableProxy;

/**
 * class of manual detection activity.
 */
public class ManualDetectionActivity extends AbstractHostActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GlobalSettings.isPluggableMode()) {
            mActivityProxy = new ManualActivityPluggableProxy(this);
        } else {
            mActivityProxy = new ManualActivityAppStoreProxy(this);
        }
        // Forwarded only after the proxy is chosen, so the proxy receives the same saved state.
        mActivityProxy.onCreate(savedInstanceState);
    }
}
