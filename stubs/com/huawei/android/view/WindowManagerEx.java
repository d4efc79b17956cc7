package com.huawei.android.view;

import android.util.Log;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Stand-in for the vendor framework's window extras for curved screen edges. Off a device with such
 * a screen there is no side region (null) and no side mode to set.
 */
public class WindowManagerEx {
    private WindowManagerEx() {
    }

    /**
     * Vendor extras of a window's layout parameters.
     */
    public static class LayoutParamsEx {
        private static final String TAG = "LayoutParamsEx";

        /**
         * The window's parameters get no vendor extras off a device.
         */
        public LayoutParamsEx(WindowManager.LayoutParams params) {
        }

        public static DisplaySideRegionEx getDisplaySideRegion(WindowInsets insets) {
            return null;
        }

        public void setDisplaySideMode(int mode) {
            Log.w(TAG, "setDisplaySideMode not available");
        }
    }
}
