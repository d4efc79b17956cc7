/*
 * Hosts the lock screen detection by picking, on each create, the pluggable lock detection proxy
 * in pluggable mode or the app store one otherwise, and then forwarding the saved state to it.
 */
package com.huawei.hwdetectrepair.activity;

import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.utils.GlobalSettings;
import com.huawei.hwdetectrepair.proxy.activity.AbstractHostActivity;
import com.huawei.hwdetectrepair.proxy.lockdetection.LockDetectionAppStoreProxy;
import com.huawei.hwdetectrepair.proxy.lockdetection.LockDetectionPluggableProxy;

/**
 * class of the lock screen detection activity, shown over the lock screen.
 */
public class LockDetectionActivity extends AbstractHostActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is read anew on every create, a recreate included, so the proxy type follows
        // the current GlobalSettings value.
        if (GlobalSettings.isPluggableMode()) {
            mActivityProxy = new LockDetectionPluggableProxy(this);
        } else {
            mActivityProxy = new LockDetectionAppStoreProxy(this);
        }
        mActivityProxy.onCreate(savedInstanceState);
    }
}
