package com.huawei.android.app;

import android.util.Log;

/**
 * Stand-in for the vendor framework's reporter to the device's event log (hiview). Off a device
 * there is no event log: the event is written to the system log instead.
 */
public class HiView {
    private static final String TAG = "HiView";

    private HiView() {
    }

    public static void report(HiEvent event) {
        Log.i(TAG, "event " + event.getEventId() + " " + event.getValues());
    }
}
