package com.huawei.android.net;

import android.net.ConnectivityManager;

/**
 * Stand-in for the vendor framework's ConnectivityManagerEx: hands on to the framework's
 * ConnectivityManager.
 */
public class ConnectivityManagerEx {
    private ConnectivityManagerEx() {
    }

    public static boolean isNetworkSupported(int networkType, ConnectivityManager connectivityManager) {
        return connectivityManager.isNetworkSupported(networkType);
    }
}
