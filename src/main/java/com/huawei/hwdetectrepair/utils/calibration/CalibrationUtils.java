/*
 * Screen-calibration helpers that forward requests to the display engine and to a power-manager
 * brightness call. Each display-engine method creates a fresh DisplayEngineInterface, and there is
 * no shared state. switchScreenActivate and setRgbLevel pack a PersistableBundle and send it
 * through setEffect under the panel-colour-consistency feature; a return code of 0 counts as
 * success. getRangeArray reads through getEffect into a Bundle. setHideBackgroundLightVersions
 * builds a four-key Bundle and hands it to a method invoked by reflection on a class looked up by
 * name.
 */
package com.huawei.hwdetectrepair.utils.calibration;

import android.os.Bundle;
import android.os.PersistableBundle;

import com.huawei.displayengine.DisplayEngineInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;

/**
 * 屏幕校准工具
 */
public class CalibrationUtils {
    private static final String TAG = "CalibrationUtils";
    /**
     * Keys of the Bundle built in setHideBackgroundLightVersions; only TYPE_LEVEL carries a
     * caller-supplied value.
     */
    private static final String TYPE_MANUFACTURE_PROCESS = "ManufactureProcess";
    private static final String TYPE_SCENE = "Scene";
    private static final String TYPE_LEVEL = "Level";
    private static final String TYPE_ANIMATION_TIME = "AnimationTime";

    private static final String CLASS_HWPOWERMANAGER = "com.huawei.android.os.HwPowerManager";
    private static final String METHOD_BRIGHTNESS_SET_DATA = "hwBrightnessSetData";
    private static final String METHOD_MANUFACTURE_BRIGHTNESS = "ManufactureBrightness";
    private static final String METHOD_SET_HW_BRIGHTNESS_DATA = "setHwBrightnessData";

    private static final String FEATURE_PANELCOLORCONSISTENCY = "FEATURE_PANELCOLORCONSISTENCY";
    private static final String EFFECT_TYPE_DISPLAY_SWITCH = "EFFECT_TYPE_DISPLAY_SWITCH";
    private static final String DISPLAY_MODE= "DisplayMode";
    private static final String EFFECT_TYPE_CALIB_INFO = "EFFECT_TYPE_CALIB_INFO";
    private static final String EFFECT_TYPE_CALIB_RANGE = "EFFECT_TYPE_CALIB_RANGE";
    private static final String RGB_DIMENSION = "RGBDimension";
    private static final String RGB_DIMENSION_LEVEL = "level";
    /**
     * Length of the zero-filled fallback array that getRangeArray returns when no range can be
     * read.
     */
    private static final int RGB_ARRAY_SIZE = 3;

    private CalibrationUtils() {
    }

    /**
     * 设置显示场景.
     *
     * @param deviceNum 场景参数
     * @param deviceName 场景参数
     * @return 返回码
     */
    public static int setScene(String deviceNum, String deviceName) {
        // A new engine object is built on every call, so nothing is cached between calls and each
        // call stands alone.
        DisplayEngineInterface displayEngineInterface = new DisplayEngineInterface();
        return displayEngineInterface.setScene(deviceNum, deviceName);
    }

    /**
     * switchScreenActivate.
     *
     * @param displayMode 显示模式
     * @return boolean
     */
    public static boolean switchScreenActivate(String displayMode) {
        PersistableBundle pb = new PersistableBundle();
        pb.putString(DISPLAY_MODE, displayMode);
        // Only return code 0 maps to true; every other code from setEffect, including negative
        // ones, gives false.
        return setEffect(FEATURE_PANELCOLORCONSISTENCY,
            EFFECT_TYPE_DISPLAY_SWITCH, pb) == 0;
    }

    /**
     * setRgbLevel.
     *
     * @param value level
     * @param dimension RGBDimension
     * @return boolean
     */
    public static boolean setRgbLevel(int value, String dimension) {
        PersistableBundle pb = new PersistableBundle();
        // The dimension goes in as a value under the fixed RGB_DIMENSION key, next to the level,
        // so the engine learns which channel to set.
        pb.putString(RGB_DIMENSION, dimension);
        pb.putInt(RGB_DIMENSION_LEVEL, value);
        return setEffect(FEATURE_PANELCOLORCONSISTENCY,
            EFFECT_TYPE_CALIB_INFO, pb) == 0;
    }

    /**
     * getRangeArray.
     *
     * @param dimension RGBDimension
     * @return array
     */
    public static int[] getRangeArray(String dimension) {
        // Starts as {0, 0, 0}. It is returned when getEffect gives a non-zero code, when the key
        // is absent, or when the stored array is null.
        int[] array = new int[RGB_ARRAY_SIZE];
        Bundle bundle = new Bundle();
        if (getEffect(FEATURE_PANELCOLORCONSISTENCY,
            EFFECT_TYPE_CALIB_RANGE, bundle)
            == 0) {
            // Here the dimension string is itself the lookup key in the output bundle, unlike
            // setRgbLevel, where it is stored as a value.
            if (bundle.containsKey(dimension)) {
                int[] tempArray = bundle.getIntArray(dimension);
                if (tempArray == null) {
                    return array;
                } else {
                    // The array from the bundle is returned as is, so its length depends on the
                    // engine's reply and need not be RGB_ARRAY_SIZE.
                    return tempArray;
                }
            }
        }
        return array;
    }

    /**
     * setHideBackgroundLight.
     *
     * @param value 数值
     */
    public static void setHideBackgroundLightVersions(int value) {
        Bundle bundle = new Bundle();
        // Process, scene and animation time are fixed at 0, so only the brightness level varies
        // between calls.
        bundle.putInt(TYPE_MANUFACTURE_PROCESS, 0);
        bundle.putInt(TYPE_SCENE, 0);
        bundle.putInt(TYPE_LEVEL, value);
        bundle.putInt(TYPE_ANIMATION_TIME, 0);
        try {
            Class hwPowerManagerClazz = Class.forName(CLASS_HWPOWERMANAGER);
            // Passes the looked-up class as the invocation target, with two arguments: the
            // manufacture-brightness tag string and the bundle.
            CompatUtils.invokeMethod(METHOD_SET_HW_BRIGHTNESS_DATA, hwPowerManagerClazz,
                new Object[]{METHOD_MANUFACTURE_BRIGHTNESS, bundle});
        } catch (ClassNotFoundException e) {
            // Any failure is only logged. The method returns void, so callers cannot tell whether
            // the brightness was applied.
            Log.i(TAG, CLASS_HWPOWERMANAGER + " occur class not find.");
        } catch (UnsupportedOperationException e) {
            // Only these two exception types are caught here; any other exception from the
            // reflective call reaches the caller.
            Log.e(TAG, "setHideBackgroundLight error UnsupportedOperationException");
        }
    }

    /**
     * getEffect
     * @param feature 特性名
     * @param effectType 效果类型
     * @param outData 输出数据
     * @return 返回码
     */
    public static int getEffect(String feature, String effectType, Bundle outData) {
        // Any non-zero code means outData may not hold the requested keys, so callers such as
        // getRangeArray check for 0 first.
        DisplayEngineInterface displayEngine = new DisplayEngineInterface();
        return displayEngine.getEffect(feature, effectType, outData);
    }

    /**
     * setEffect
     * @param feature 特性名
     * @param effectType 效果类型
     * @param inData 输入数据
     * @return 返回码
     */
    public static int setEffect(String feature, String effectType, PersistableBundle inData) {
        DisplayEngineInterface displayEngine = new DisplayEngineInterface();
        return displayEngine.setEffect(feature, effectType, inData);
    }
}
