package com.huawei.bd;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the vendor's usage-statistics reporter, which hands events to the device's
 * statistics service. Off a device there is no such service: the event is written to the system
 * log and reported as not sent (false).
 */
public class Reporter {
    private static final String TAG = "Reporter";

    private Reporter() {
    }

    public static boolean j(Context context, int eventId, JSONObject data) {
        Log.i(TAG, "event " + eventId + " " + data);
        return false;
    }
}
