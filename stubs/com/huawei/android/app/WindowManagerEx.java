package com.huawei.android.app;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Rect;
import android.view.WindowManager;

/**
 * Stand-in for the vendor framework's screen-shape queries, answered from the framework's own
 * display metrics: the maximum aspect ratio is the long side of the screen over its short side, and
 * a "full screen" device is one whose screen is longer than 16:9.
 */
public class WindowManagerEx {
    private static final float RATIO_16_9 = 16f / 9f;

    private static final float NOT_AVAILABLE = -1f;

    private WindowManagerEx() {
    }

    public static float getDeviceMaxRatio() {
        Context context = ActivityThread.currentApplication();
        WindowManager manager = context == null ? null : context.getSystemService(WindowManager.class);
        if (manager == null) {
            return NOT_AVAILABLE;
        }
        Rect bounds = manager.getMaximumWindowMetrics().getBounds();
        int shortSide = Math.min(bounds.width(), bounds.height());
        return shortSide == 0 ? NOT_AVAILABLE : (float) Math.max(bounds.width(), bounds.height()) / shortSide;
    }

    public static boolean isFullScreenDevice() {
        return getDeviceMaxRatio() > RATIO_16_9;
    }
}
