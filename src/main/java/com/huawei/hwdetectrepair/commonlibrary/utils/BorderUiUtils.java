/*
 * Adds left and right padding to views so content stays inside the display's safe area on
 * narrow-border screens; it acts only when BuildEx.VERSION.EMUI_SDK_INT is at least 21.
 * setRingArea switches the window's side display mode and installs a shared insets listener that
 * pads the view on each dispatch. setViewPadding and setActionBarPadding pad once from
 * display-wide safe insets. Both paths skip views whose left padding already reaches the safe left
 * inset, which keeps repeated calls from stacking padding.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.huawei.android.os.BuildEx;
import com.huawei.android.view.DisplaySideRegionEx;
import com.huawei.android.view.ExtDisplaySizeUtilEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 窄边手机兼容类
 */
public class BorderUiUtils {
    private static final String TAG = "BorderUiUtils";
    private static final String ACTION_BAR_CONTAINER = "action_bar_container";
    private static final String DEFAULT_PACKAGE_VALUE = "android";
    private static final String DEFAULT_TYPE_ID = "id";

    private BorderUiUtils() {
    }

    /**
     * 窄边手机上需要设置为DISPLAY_SIDE_MODE_MARGIN 模式(刘海不延伸到屏幕的两侧)，否则窄边Padding不生效
     *
     * @param window window
     */
    public static void setDisplaySideMode(Window window) {
        if (window == null) {
            Log.d(TAG, "setDisplaySideMode window is NULL .");
            return;
        }
        if (21 > BuildEx.VERSION.EMUI_SDK_INT) {
            Log.i(TAG, "setRingArea: not setRingArea when EMUI is lower than 10.0 .");
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The side mode is set through a LayoutParamsEx wrapper around the window's current
        // attributes object.
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(attributes);

        layoutParamsEx.setDisplaySideMode(1);
    }

    /**
     * 窄边屏的智能设备，支持边缘防误触，可以通过VIEW设置Padding 不在安全区显示
     *
     * @param view     需要设置的View
     * @param activity 当前的Activity
     */
    public static void setRingArea(final View view, Activity activity) {
        if (view == null) {
            Log.w(TAG, "setRingArea: view is null.");
            return;
        }
        if (21 > BuildEx.VERSION.EMUI_SDK_INT) {
            Log.i(TAG, "setRingArea: not setRingArea when EMUI is lower than 10.0 .");
            return;
        }
        //刘海预览界面设置DISPLAY_SIDE_MODE_MARGIN 模式(刘海不延伸到屏幕的两侧)，否则窄边Padding不生效
        setDisplaySideMode(activity.getWindow());
        // The listener runs on every insets dispatch to this view, not once, so its padding guard
        // matters.
        view.setOnApplyWindowInsetsListener(sApplyWindowInsetListener);

    }

    /**
     * One static listener is shared by every view passed to setRingArea. It keeps no state and
     * reads everything from the view and the insets.
     */
    private static View.OnApplyWindowInsetsListener sApplyWindowInsetListener = new View.OnApplyWindowInsetsListener() {
        @Override
        public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
            /* 获取屏幕安全显示区域对象 */
            DisplaySideRegionEx displaySideRegionex = WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(insets);
            if (displaySideRegionex != null) {
                // With no safe-inset rectangle both insets stay 0, and the guard below then leaves
                // any non-negative padding as is.
                int safeLeft = 0;
                int safeRight = 0;
                /* 在窄边界干扰区域，为了避免界面元素被干扰区域干扰，页面元素需要整体向内缩进规避干扰，增加的缩进值需要根据具体的元素作调整。 */
                Rect safeInsets = displaySideRegionex.getSafeInsets();
                if (safeInsets != null) {
                    safeLeft = safeInsets.left;
                    safeRight = safeInsets.right;
                }
                // Only the left padding is checked. With left padding 16 and safeLeft 40, the view
                // gets left padding 56 and its right padding grows by safeRight; the next dispatch
                // sees 56 ≥ 40 and stops.
                if (view.getPaddingLeft() >= safeLeft) {
                    Log.d(TAG, "setRingArea view now padding = " + view.getPaddingLeft());
                    return insets;
                }
                Log.d(TAG, "setRingArea view safeLeft = " + safeLeft + "  safeRight=" + safeRight);
                view.setPadding(view.getPaddingLeft() + safeLeft, view.getPaddingTop(),
                    view.getPaddingRight() + safeRight, view.getPaddingBottom());
            }
            // The insets are returned unchanged, whether or not padding was added.
            return insets;
        }
    };

    /**
     * 窄边屏的智能设备，支持边缘防误触，可以通过VIEW设置Padding 不在安全区显示
     *
     * @param view 需要设置的View
     */
    public static void setViewPadding(View view) {
        if (view == null) {
            Log.w(TAG, "setViewPadding: view is null");
            return;
        }
        if (21 > BuildEx.VERSION.EMUI_SDK_INT) {
            Log.i(TAG, "setViewPadding: not setRingArea when EMUI is lower than 10.0");
            return;
        }
        // Uses the display-wide safe insets rather than dispatched window insets, so no listener
        // is needed.
        Rect displaySafeInsets = ExtDisplaySizeUtilEx.getDisplaySafeInsets();
        int safeLeft = 0;
        int safeRight = 0;
        if (displaySafeInsets != null) {
            safeLeft = displaySafeInsets.left;
            safeRight = displaySafeInsets.right;
        }

        // This is the same guard as the listener's: once the left padding reaches safeLeft, both
        // sides are left alone.
        if (view.getPaddingLeft() >= safeLeft) {
            return;
        }
        view.setPadding(view.getPaddingLeft() + safeLeft, view.getPaddingTop(), view.getPaddingRight() + safeRight,
            view.getPaddingBottom());
    }

    /**
     * 设置App Bar区域的界面Padding类似View.
     *
     * @param activity 当前的Activity
     */
    public static void setActionBarPadding(Activity activity) {
        if (activity == null) {
            Log.w(TAG, "setActionBarPadding: activity is null");
            return;
        }
        if (21 > BuildEx.VERSION.EMUI_SDK_INT) {
            Log.i(TAG, "setActionBarPadding: not setRingArea when EMUI is lower than 10.0");
            return;
        }
        // getActionBarView may yield null when the container is not found, which setViewPadding
        // handles by logging and returning.
        View actionBarView = getActionBarView(activity);
        setViewPadding(actionBarView);
    }

    private static View getActionBarView(Activity activity) {
        // The action bar container is looked up by name among the platform's own id resources,
        // inside the window's decor view.
        View decoView = activity.getWindow().getDecorView();
        return decoView.findViewById(activity.getResources()
            .getIdentifier(ACTION_BAR_CONTAINER, DEFAULT_TYPE_ID, DEFAULT_PACKAGE_VALUE));
    }
}
