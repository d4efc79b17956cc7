package com.huawei.android.content;

import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the vendor framework's IntentExEx. Its flags steer the vendor's window manager
 * (split screen and such), which the framework has not: they are dropped.
 */
public class IntentExEx {
    private static final String TAG = "IntentExEx";

    private IntentExEx() {
    }

    public static void addHwFlags(Intent intent, int flags) {
        Log.d(TAG, "vendor intent flags not available: " + flags);
    }
}
