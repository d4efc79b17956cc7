/*
 * Reads two als_sensor sysfs nodes: one decides whether light sensor calibration is still needed,
 * and the other checks whether the calibration data now held by the driver equals an expected
 * array. The class also pushes a brightness level into the platform through power-manager methods
 * reached by reflection. Every member is static, and nothing is kept between calls. The two
 * brightness setters build the same four-key Bundle and differ only in the target: an instance
 * method on the PowerManager service, or a method looked up by class name.
 */
package com.huawei.detectrepair.detectionengine.calibrations.fragment.lightsensor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.PatternSyntaxException;

/**
 * Light Sensor Calibration Util
 *
 */
public class LightSensorCalibrationUtil {
    private static final String TAG = "LightSensorCalibrationUtil";
    private static final String SPLIT_TAG = ",";
    private static final String DEFAULT_NODE_VALUE = "0";

    private static final String TYPE_MANUFACTURE_PROCESS = "ManufactureProcess";
    private static final String TYPE_SCENE = "Scene";
    private static final String TYPE_LEVEL = "Level";
    private static final String TYPE_ANIMATION_TIME = "AnimationTime";

    /**
     * These lengths choose how getLightCalibrationCompareResult compares: a node value with
     * GAMMA_ARRAY_SIZE fields is compared against all of finalResult, and any other length against
     * only its first NOMAL_ARRAY_SIZE entries.
     */
    private static final int NOMAL_ARRAY_SIZE = 59;
    private static final int GAMMA_ARRAY_SIZE = 115;

    private static final String CLASS_HWPOWERMANAGER = "com.huawei.android.os.HwPowerManager";
    private static final String METHOD_BRIGHTNESS_SET_DATA = "hwBrightnessSetData";
    private static final String METHOD_SET_HW_BRIGHTNESS_DATA = "setHwBrightnessData";
    private static final String METHOD_MANUFACTURE_BRIGHTNESS = "ManufactureBrightness";

    private LightSensorCalibrationUtil() {
    }

    /**
     * Check whether need to light calibration
     *
     * @return true if light calibration is needed
     */
    public static boolean isNeedLightCalibration() {
        // An empty read or the exact value "0" means no calibration is needed; any other content
        // is decided by its first comma-separated field.
        String calibrateValue = Utils.readFileByChars("/sys/class/sensors/als_sensor/als_calibrate_after_sale");
        Log.i(TAG, "isNeedLightCalibration: " + calibrateValue);
        if (TextUtils.isEmpty(calibrateValue)) {
            return false;
        }
        if (TextUtils.equals(calibrateValue, DEFAULT_NODE_VALUE)) {
            return false;
        }
        if (calibrateValue.length() > 0) {
            // Spaces are stripped before splitting, so "0, 12, 34" becomes "0,12,34" and its first
            // field still reads as "0", returning false, while "5,12" returns true.
            String compactValue = calibrateValue.replaceAll(" ", "");
            String[] calibrateValueArray = compactValue.split(SPLIT_TAG);
            String value = calibrateValueArray[0];
            if (TextUtils.equals(value, DEFAULT_NODE_VALUE)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get the light calibration Compare verifyResult
     *
     * @param finalResult finalResult
     * @return true if verifyResult is match otherwise false
     */
    public static boolean getLightCalibrationCompareResult(int[] finalResult) {
        boolean result = false;
        Log.i(TAG, "getLightCalibrationCompareResult finalResult length:" + finalResult.length);
        // Fields are split on commas without trimming, so a field holding a space or any other
        // non-digit fails Integer.parseInt; the failure is logged and the method returns false.
        String verifyValue = Utils.readFileByChars("/sys/class/sensors/als_sensor/set_als_under_tp_calidata");
        if (TextUtils.isEmpty(verifyValue)) {
            return false;
        }
        try {
            String[] verifyArray = verifyValue.split(SPLIT_TAG);
            int[] verifyResult = new int[verifyArray.length];
            for (int i = 0; i < verifyArray.length; i++) {
                verifyResult[i] = Integer.parseInt(verifyArray[i]);
            }
            int verifyResutlLength = verifyResult.length;
            Log.i(TAG, "getLightCalibrationCompareResult verifyResult length:" + verifyResutlLength);
            // Arrays.equals also checks length, so here finalResult must match the node value in
            // both length and content.
            if (verifyResutlLength == GAMMA_ARRAY_SIZE) {
                result = Arrays.equals(verifyResult, finalResult);
            } else {
                // A node value of any length other than NOMAL_ARRAY_SIZE can never equal this
                // copy, and a finalResult shorter than NOMAL_ARRAY_SIZE makes System.arraycopy
                // throw an IndexOutOfBoundsException, which is not caught here.
                int[] finalValue = new int[NOMAL_ARRAY_SIZE];
                System.arraycopy(finalResult, 0, finalValue, 0, NOMAL_ARRAY_SIZE);
                result = Arrays.equals(verifyResult, finalValue);
            }
        } catch (PatternSyntaxException e) {
            Log.e(TAG, "getUnderScreenLightCompareResult pattern error ");
        } catch (NumberFormatException e) {
            Log.e(TAG, "getUnderScreenLightCompareResult number error");
        }
        return result;
    }

    /**
     * set Background not light
     *
     * @param context context
     * @param level   level
     */
    public static void setHideBackgroundLight(Activity context, int level) {
        // When the service object is not a PowerManager, the method logs and returns without
        // sending any level.
        Object powerManagerObject = context.getSystemService(Context.POWER_SERVICE);
        PowerManager powerManager = null;
        if (powerManagerObject instanceof PowerManager) {
            powerManager = (PowerManager) powerManagerObject;
        }
        if (powerManager == null) {
            Log.e(TAG, "setHideBackgroundLight error");
            return;
        }
        // Only TYPE_LEVEL carries the caller's value; the other three keys are always sent as 0.
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_MANUFACTURE_PROCESS, 0);
        bundle.putInt(TYPE_SCENE, 0);
        bundle.putInt(TYPE_LEVEL, level);
        bundle.putInt(TYPE_ANIMATION_TIME, 0);
        try {
            // Looks up a (String, Bundle) method on PowerManager by name and calls it on the
            // service, passing METHOD_MANUFACTURE_BRIGHTNESS first; a failed lookup hands null to
            // CompatUtils.invoke.
            Method brightnessSetDataMethod = CompatUtils.getMethod(PowerManager.class, METHOD_BRIGHTNESS_SET_DATA, String.class, Bundle.class).orElse(null);
            CompatUtils.invoke(powerManager, brightnessSetDataMethod, METHOD_MANUFACTURE_BRIGHTNESS, bundle);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "setHideBackgroundLight error UnsupportedOperationException");
        }
    }

    /**
     * Set Hide Background Light Version S.
     *
     * @param level level
     */
    public static void setHideBackgroundLightVersionS(int level) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_MANUFACTURE_PROCESS, 0);
        bundle.putInt(TYPE_SCENE, 0);
        bundle.putInt(TYPE_LEVEL, level);
        bundle.putInt(TYPE_ANIMATION_TIME, 0);
        try {
            // The target is named only by class and method strings, with no receiver object, and
            // the argument array mirrors the pair used by setHideBackgroundLight.
            CompatUtils.invokeMethod(METHOD_SET_HW_BRIGHTNESS_DATA, CLASS_HWPOWERMANAGER, new Object[]{METHOD_MANUFACTURE_BRIGHTNESS, bundle});
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "setHideBackgroundLight2 error UnsupportedOperationException");
        }
    }
}
