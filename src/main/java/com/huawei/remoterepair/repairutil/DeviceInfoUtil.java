/*
 * Answers device capability questions from system properties, the package manager and the sensor
 * service. Every method is static and stands alone, with no shared state, and the methods taking a
 * Context return false when it is null.
 */
package com.huawei.remoterepair.repairutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * DeviceInfoUtil
 */
public class DeviceInfoUtil {
    /**
     * Read as an integer at 401; only the exact value 1 counts as supported.
     */
    private static final String CONFIG_HW_GLOVE_MODE = "ro.config.hw_glovemode_enabled";

    /**
     * Holds a comma-separated list of USB functions, of which isManufactureMode compares only the
     * first entry.
     */
    private static final String STRING_USB_CONFIG = "sys.usb.config";

    /**
     * USB_MODE_MANUFACTURE
     */
    private static final String USB_MODE_MANUFACTURE = "manufacture";

    /**
     * Default String value used. Initial or not obtained.
     */
    private static final String EMPTY_STRING = "";

    private static final String SPLIT = ",";

    private static final String TAG = "DeviceInfoUtil";

    private static final String COM_HUAWEI_HEALTH = "com.huawei.health";

    private DeviceInfoUtil() {

    }

    /**
     * get the package info 'com.huawei.health' whether installed.
     *
     * @param springContext Context
     * @return isExist boolean
     */
    public static boolean isHwHealthPackageExist(Context springContext) {
        boolean isExist = false;
        if (springContext == null) {
            return isExist;
        }
        try {
            // A package that is not installed makes this throw NameNotFoundException rather than
            // return null, so the catch below is the normal "absent" path.
            PackageInfo info =
                    springContext.getPackageManager().getPackageInfo(COM_HUAWEI_HEALTH,
                            PackageManager.GET_META_DATA);
            if (info != null) {
                isExist = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            isExist = false;
        }
        return isExist;
    }

    /**
     * judge whether a step counter sensor is available.
     *
     * @param springContext Context
     * @return isExist boolean
     */
    public static boolean isSupportStandStepCounter(Context springContext) {
        if (springContext == null) {
            return false;
        }
        boolean isExist = false;
        // The instanceof check covers both a null service and an unexpected type, leaving manager
        // null so the method returns false.
        Object obj = springContext.getSystemService(Context.SENSOR_SERVICE);
        SensorManager manager = null;
        if (obj instanceof SensorManager) {
            manager = (SensorManager) obj;
        }
        Sensor sensor = null;
        if (manager != null) {
            // Returns null when the device has no step counter hardware.
            sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        }
        if (sensor != null) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * isManufactureMode<br>
     * judge if or not USB_MODE_MANUFACTURE.
     *
     * @return boolean
     */
    public static boolean isManufactureMode() {
        String usbConfig = SystemPropertiesEx.get(STRING_USB_CONFIG, EMPTY_STRING);
        if (TextUtils.isEmpty(usbConfig)) {
            return false;
        }
        // For "manufacture,adb" the comma is at 11, leaving "manufacture" and giving true;
        // "adb,manufacture" leaves "adb" and gives false. A leading comma gives index 0, so the
        // whole string is kept and never matches.
        int indexOfSplit = usbConfig.indexOf(SPLIT);
        if (indexOfSplit > 0) {
            usbConfig = usbConfig.substring(0, indexOfSplit);
        }

        return USB_MODE_MANUFACTURE.equals(usbConfig);
    }

    /**
     * Support Glove Mode<br>
     * judge if or not Glove Mode is supported.
     *
     * @return boolean
     */
    public static boolean isSupportGloveMode() {
        // An unset property falls back to 0 and reports no glove mode.
        return SystemPropertiesEx.getInt(CONFIG_HW_GLOVE_MODE, 0) == 1;
    }
}
