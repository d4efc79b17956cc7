package com.huawei.motiondetection;

import android.content.Context;

/**
 * Stand-in for the vendor's motion-gesture settings (pick up to wake and such), which the device's
 * motion service keeps. Off a device the state of a gesture is unknown (-1).
 */
public class MRUtils {
    private static final int STATE_UNKNOWN = -1;

    private MRUtils() {
    }

    public static int getMotionEnableState(Context context, String motionKey) {
        return STATE_UNKNOWN;
    }
}
