package com.huawei.hwdetectrepair.start;

import android.app.job.JobInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The system's job scheduler for the start: a job the app scheduled is due once its constraints hold, the network
 * it asks for up and its minimum delay passed on the app's clock since it was scheduled, or once its deadline came.
 */
final class HostJobs {
    /** When each scheduled job was first seen pending, on the app's clock. */
    private final Map<JobInfo, Long> mScheduled = new IdentityHashMap<>();

    /**
     * Whether the system runs the job now.
     *
     * @param context the app's context
     * @param job a pending job
     * @return true when it is due
     */
    boolean isDue(Context context, JobInfo job) {
        long now = SystemClock.elapsedRealtime();
        // The first call for a job starts its clock, so waited is 0 then. Jobs are told apart by
        // identity, so a job object scheduled again starts a new clock.
        long waited = now - mScheduled.computeIfAbsent(job, key -> now);
        // A deadline of 0 means none. Once the deadline has passed, the job runs whether or not
        // its network is up.
        if (job.getMaxExecutionDelayMillis() > 0 && waited >= job.getMaxExecutionDelayMillis()) {
            return true;
        }
        // A minimum delay of 5000 ms makes the job due 5 s after it was first seen, but only while
        // its network holds.
        return waited >= job.getMinLatencyMillis() && hasNetwork(context, job.getNetworkType());
    }

    private static boolean hasNetwork(Context context, int type) {
        if (type == JobInfo.NETWORK_TYPE_NONE) {
            return true;
        }
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return false;
        }
        // Unmetered counts as Wi-Fi only and cellular as mobile only; any other type takes any
        // connected network.
        if (type == JobInfo.NETWORK_TYPE_UNMETERED) {
            return network.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return type != JobInfo.NETWORK_TYPE_CELLULAR || network.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
