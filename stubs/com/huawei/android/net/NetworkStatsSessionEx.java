package com.huawei.android.net;

/**
 * Stand-in for a session of the vendor's network statistics service (see NetworkStatsServiceEx:
 * never opened off a device).
 */
public class NetworkStatsSessionEx {
    private NetworkStatsSessionEx() {
    }

    public NetworkStatsEx getSummaryForAllPid(NetworkTemplateEx template, long start, long end) {
        return null;
    }
}
