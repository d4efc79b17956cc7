package com.huawei.android.net.wifi;

import android.net.wifi.WifiManager;

/**
 * Stand-in for the vendor framework's WifiManagerEx: hands on to the framework's WifiManager.
 */
public class WifiManagerEx {
    private WifiManagerEx() {
    }

    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        return wifiManager != null && wifiManager.isWifiApEnabled();
    }

    public static boolean stopSoftAp(WifiManager wifiManager) {
        return wifiManager != null && wifiManager.stopSoftAp();
    }
}
