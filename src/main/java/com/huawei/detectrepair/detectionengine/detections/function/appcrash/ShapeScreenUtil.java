/*
 * Answers whether the running device has a notch, a foldable screen or a full-screen display, and
 * every answer is false when isSupportCheck fails. The notch answer comes from an Activity's
 * window insets. setDeviceStatus stores it in a static field, and the no-argument
 * isNotchScreenDevice returns that field. So the no-argument call gives false until
 * setDeviceStatus has run with an attached Activity. The fold and full-screen answers come
 * straight from the vendor fold-screen and window managers.
 */
package com.huawei.detectrepair.detectionengine.detections.function.appcrash;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.huawei.android.app.WindowManagerEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * Find info about the screen on the device
 *
 */
public class ShapeScreenUtil {
    /**
     * Cached notch result shared by all callers; written only through setNotchDisplayStatus.
     */
    private static boolean mIsNotchDisplay = false;

    private ShapeScreenUtil() {
    }

    public static boolean isNotchScreenDevice(Activity activity) {
        if (NullUtil.isNull(activity)) {
            return false;
        }
        if (!isSupportCheck()) {
            return false;
        }
        // getRootWindowInsets is null before the decor view is attached to a window, and that
        // counts as no notch.
        WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout displayCutout = windowInsets != null ? windowInsets.getDisplayCutout() : null;
        if (displayCutout != null) {
            return true;
        }
        return false;
    }

    public static boolean isNotchScreenDevice() {
        if (!isSupportCheck()) {
            return false;
        }

        return mIsNotchDisplay;
    }

    /**
     * Call once the Activity is on screen; an unattached view caches false.
     */
    public static void setDeviceStatus(Activity activity) {
        setNotchDisplayStatus(ShapeScreenUtil.isNotchScreenDevice(activity));
    }

    /**
     * Whether the device has a foldable screen
     * @return boolean
     */
    public static boolean isFoldScreenDevice() {
        if (!isSupportCheck()) {
            return false;
        }
        return HwFoldScreenManagerEx.isFoldable();
    }

    public static boolean isFullScreenDevice() {
        if (!isSupportCheck()) {
            return false;
        }
        return WindowManagerEx.isFullScreenDevice();
    }

    private static void setNotchDisplayStatus(boolean isNotchDisplay) {
        mIsNotchDisplay = isNotchDisplay;
    }

    public static boolean isSupportCheck() {
        return !CompareVersionUtil.isLowerVersion("9.0.0");
    }
}
