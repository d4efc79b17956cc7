/*
 * Hosts the main detection screen by choosing an activity proxy on each create: the pluggable
 * proxy when GlobalSettings reports pluggable mode, otherwise the app store one.
 */
package com.huawei.hwdetectrepair.activity;

import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.utils.GlobalSettings;
import com.huawei.hwdetectrepair.proxy.activity.AbstractHostActivity;
import com.huawei.hwdetectrepair.proxy.intelligent.IntelligentDetectionAppStoreProxy;
import com.huawei.hwdetectrepair.proxy.intelligent.IntelligentDetectionPluggableProxy;

/**
 * class of the smart detection activity, the app's main screen.
 */
public class IntelligentDetectionActivity extends AbstractHostActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GlobalSettings.isPluggableMode()) {
            mActivityProxy = new IntelligentDetectionPluggableProxy(this);
        } else {
            mActivityProxy = new IntelligentDetectionAppStoreProxy(this);
        }
        // The proxy is stored in the inherited mActivityProxy field and receives the same saved
        // state once the host's own onCreate has run.
        mActivityProxy.onCreate(savedInstanceState);
    }
}
