package com.huawei.android.net;

/**
 * Stand-in for the vendor framework's network statistics service with per-process summaries. The
 * framework counts traffic per uid only; per process only a device's vendor service counts it, so
 * no such service is there (null), as callers already handle.
 */
public class NetworkStatsServiceEx {
    private NetworkStatsServiceEx() {
    }

    public static NetworkStatsServiceEx getNetworkStatsService() {
        return null;
    }

    public NetworkStatsSessionEx openSession() throws android.os.RemoteException {
        return null;
    }
}
