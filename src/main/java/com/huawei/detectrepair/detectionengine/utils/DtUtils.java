/*
 * Holds one helper that tells whether the device has a vibrator, returning false for a null
 * context.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * DDTests utils
 *
 */
public class DtUtils {
    private static final String TAG = "DDTUtils";

    /**
     * support vibration function
     *
     * @param context context
     * @return return
     */
    public static boolean isDeviceSupportVibrator(Context context) {
        if (context == null) {
            return false;
        }
        boolean isSupportVibrator = false;
        Object objService = context.getSystemService(Context.VIBRATOR_SERVICE);
        // If getSystemService returns null or another type, the instanceof test fails and the
        // result stays false.
        if (objService instanceof Vibrator) {
            isSupportVibrator = ((Vibrator) objService).hasVibrator();
        }
        return isSupportVibrator;
    }
}
