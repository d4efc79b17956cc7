package com.huawei.hiai.awareness.dataaccess;

import android.util.Log;

/**
 * Log Util
 */
public class LogUtil {
    private static final String LOG_TAG = "CAWARENESS_DATAACCESS_";

    private LogUtil() {

    }

    /**
     * info
     *
     * @param tag tag
     * @param message message
     */
    public static void info(String tag, String message) {
        // A null tag or message drops the line silently. The tag is prefixed, so DataBean logs
        // under CAWARENESS_DATAACCESS_DataBean.
        if (tag == null || message == null) {
            return;
        }
        Log.i(LOG_TAG + tag, message);
    }

    /**
     * error
     *
     * @param tag tag
     * @param message message
     */
    public static void error(String tag, String message) {
        if (tag == null || message == null) {
            return;
        }
        Log.e(LOG_TAG + tag, message);
    }
}
