package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Process;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

/**
 * App-level helpers for the network code.
 */
public class AndroidUtils {
    private static final String TAG = "AndroidUtils";
    private static final String EMPTY_STRING = "";

    private AndroidUtils() {
    }

    public static String getAppDataDir(Context context) {
        return CommonUtils.getAppDataDir(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return Utils.isNetworkConnected(context);
    }

    /**
     * The app's version name, or "" when it cannot be read.
     */
    public static String getAppVersion() {
        // Uses the application context, so this works from code that holds no context of its own.
        Context context = BaseApplication.getAppContext();
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the package declares none. Callers get "" then, the same as
            // on a failed lookup.
            return version == null ? EMPTY_STRING : version;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVersion NameNotFoundException");
            return EMPTY_STRING;
        }
    }

    /**
     * Tags the calling thread's sockets with the app's uid, so their traffic counts for the app.
     */
    public static void setAppTrafficStats(Context context) {
        // The tag applies only to the thread that runs this, so call it on the thread that opens
        // the sockets.
        TrafficStats.setThreadStatsTag(Process.myUid());
    }
}
