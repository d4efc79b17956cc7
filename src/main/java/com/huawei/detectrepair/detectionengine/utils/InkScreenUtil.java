/*
 * Detects an e-ink screen feature on EMUI 11 and later. Only on such devices, it forces the secure
 * gesture navigation setting to 1, keeping the earlier value in a static field.
 * recoverGestureNavigation writes that saved value back, so setGestureNavigation must run first.
 * Without it, the restore writes the default of 1.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.content.Context;
import android.provider.Settings;

import com.huawei.android.app.PackageManagerEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * inkscreen util
 *
 */

public class InkScreenUtil {
    private static final String TAG = "InkScreenUtil";
    private static final String INK_SCREEN = "com.huawei.hardware.screen.type.eink";
    private static final String GESTURE_NAVIGATION = "secure_gesture_navigation";
    private static final int NAVIGATION_TYPE = 1;
    /**
     * Shared between set and recover and starts at 1. A restore without a prior save, or after the
     * setting was not found, therefore writes 1, and a second set call saves the 1 that the first
     * one wrote.
     */
    private static int sGestureNavigation = NAVIGATION_TYPE;

    private InkScreenUtil() {
    }

    /**
     * is ink screen
     *
     * @return true is ink screen , false not ink screen
     */
    public static boolean isInkScreen() {
        boolean isInkScreen = false;
        if (!CommonUtils.isEmuiAbove11x()) {
            return false;
        }
        try {
            // A platform without hasHwSystemFeature throws NoSuchMethodError, which is caught so
            // the result stays false.
            isInkScreen = PackageManagerEx.hasHwSystemFeature(INK_SCREEN);
        } catch (NoSuchMethodError error) {
            Log.e(TAG, "judge if is ink screen error");
        }
        return isInkScreen;
    }

    /**
     * setGestureNavigation
     *
     * @param context current app context
     */
    public static void setGestureNavigation(Context context) {
        Log.i(TAG, "setGestureNavigation");
        if (NullUtil.isNull(context)) {
            return;
        }
        if (isInkScreen()) {
            try {
                // If the setting does not exist, the exception leaves the previously saved value
                // unchanged, but the forced value is still written below.
                sGestureNavigation = Settings.Secure.getInt(context.getContentResolver(),
                        GESTURE_NAVIGATION);
            } catch (Settings.SettingNotFoundException exp) {
                Log.e(TAG, "get gesture navigation error");
            }
            Log.i(TAG, "setGestureNavigation " + NAVIGATION_TYPE);
            Settings.Secure.putInt(context.getContentResolver(), GESTURE_NAVIGATION,
                    NAVIGATION_TYPE);
        }
    }

    /**
     * recoverGestureNavigation
     *
     * @param context current app context
     */
    public static void recoverGestureNavigation(Context context) {
        if (NullUtil.isNull(context)) {
            return;
        }
        if (isInkScreen()) {
            Log.i(TAG, "recoverGestureNavigation " + sGestureNavigation);
            Settings.Secure.putInt(context.getContentResolver(), GESTURE_NAVIGATION,
                    sGestureNavigation);
        }
    }
}
