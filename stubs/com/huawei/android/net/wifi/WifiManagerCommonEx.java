package com.huawei.android.net.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Stand-in for the vendor framework's WifiManagerCommonEx: whether the connected Wi-Fi is metered
 * (such as a phone's hotspot) is the framework's metered hint of the connection.
 */
public class WifiManagerCommonEx {
    private WifiManagerCommonEx() {
    }

    public static boolean getHwMeteredHint(Context context) {
        WifiManager manager = context.getSystemService(WifiManager.class);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        return info != null && info.getMeteredHint();
    }
}
