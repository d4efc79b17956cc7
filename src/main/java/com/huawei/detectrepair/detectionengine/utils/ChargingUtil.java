package com.huawei.detectrepair.detectionengine.utils;

import android.content.Context;
import android.os.BatteryManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;

/**
 * Call it when you perform a charging-related operation
 *
 */
public class ChargingUtil {
    /**
     * Temperature lower bound
     */
    public static final int TEMP_DETECT_MIN = 10;

    /**
     * Temperature upper bound
     */
    public static final int TEMP_DETECT_MAX = 45;

    /**
     * Power upper bound
     */
    public static final int CAPACITY_DETECT_MAX = 95;

    /**
     * Power lower bound
     */
    public static final int CAPACITY_DETECT_MIN = 3;

    /**
     * Used for converting temperatures
     */
    private static final int UNIT_TEN = 10;

    /**
     * Error value
     */
    private static final int INT_ERROR =-1;

    /**
     * not supper cable
     */
    private static final int NOT_SUPER_CABLE = 1;

    /**
     * supper cable
     */
    private static final int SUPER_CABLE = 2;

    /**
     * log head
     */
    private static final String TAG = "ChargingUtil";

    private ChargingUtil() {
    }

    /**
     * This method is used to get battery temperature.
     *
     * @return The battery temperature value.
     */
    public static int getBatteryTemp() {
        int batteryTemp;

        // The capitalised "Battery" node is tried first. The lowercase node is read as a fallback
        // without checking it exists, so if both are missing the result is INT_ERROR.
        if (Utils.isFileExists("/sys/class/power_supply/Battery/temp")) {
            batteryTemp = getNodeVauleToInt("/sys/class/power_supply/Battery/temp");
        } else {
            batteryTemp = getNodeVauleToInt("/sys/class/power_supply/battery/temp");
        }

        // The raw node value is in tenths of a degree. For example, 253 becomes 25. Integer
        // division truncates toward zero, so a raw value from -19 to -10 also yields -1, the same
        // as INT_ERROR.
        if (batteryTemp != INT_ERROR) {
            batteryTemp /= UNIT_TEN;
        }
        return batteryTemp;
    }

    /**
     * This method is used to get whether the temperature
     * meets the detection requirements.
     *
     * @return true if temperature meets the detection requirements
     */
    public static boolean isTempFill() {
        // INT_ERROR (-1) is below TEMP_DETECT_MIN, so an unreadable node always fails the check.
        // Both bounds are inclusive: 10..45.
        int batteryTemp = getBatteryTemp();
        return (batteryTemp <= TEMP_DETECT_MAX) && (batteryTemp >= TEMP_DETECT_MIN);
    }

    /**
     * This method is used to get the current batteryCapacity
     *
     * @param context Application context
     * @return true if the current battery capacity is within the detection range
     */
    public static boolean isCapacityFill(Context context) {
        Object manager = context.getSystemService(Context.BATTERY_SERVICE);
        BatteryManager batteryManager = null;
        // The instanceof check rejects both a null service and an unexpected type, so the cast
        // cannot throw.
        if (manager instanceof BatteryManager) {
            batteryManager = (BatteryManager) manager;
        }
        if (batteryManager == null) {
            Log.e(TAG, "BatteryManager is null");
            return false;
        }
        // The capacity is a percentage, and the accepted range is 3..95 inclusive. If the property
        // is unsupported, BatteryManager returns 0 or Integer.MIN_VALUE, both outside the range,
        // so the result is false.
        final int batteryCapacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return (batteryCapacity <= CAPACITY_DETECT_MAX) && (batteryCapacity >= CAPACITY_DETECT_MIN);
    }

    /**
     * This method is used to obtain whether the device supports direct charging.
     *
     * @return true if the device supports direct charging
     */
    public static boolean isDeviceDirectCharger() {
        // Any one of the three nodes being present counts as direct-charging support. Their values
        // are never read.
        return isFileExists("/sys/class/power_supply/Battery/fcp_status")
                || isFileExists("/sys/class/hw_power/charger/direct_charger_sc")
                || isFileExists("/sys/class/hw_power/charger/direct_charger");
    }

    /**
     * This method is used to check whether the device supports wireless charging.
     *
     * @return true if the device supports wireless charging
     */
    public static boolean isDeviceWirelessCharger() {
        return isFileExists("/sys/class/hw_power/charger/wireless_charger");
    }

    /**
     * This method is used to get the current chargerVol.
     *
     * @return Voltage value
     */
    public static int getChargerVoltage() {
        // Returns the raw node integer without unit conversion, or INT_ERROR (-1) if the node is
        // missing or unparsable.
        return getNodeVauleToInt("/sys/class/hw_power/charger/charge_data/Vbus");
    }

    /**
     * This method is used to get the current chargerCur.
     *
     * @return Charge value
     */
    public static int getChargerCurrent() {
        return getNodeVauleToInt("/sys/class/hw_power/charger/charge_data/Ibus");
    }

    /**
     * This method is used to get the adapter type of charger
     *
     * @return The type of charger
     */
    public static String getChargerAdapterType() {
        // Returns the node text unparsed. No trimming or integer conversion is done here, unlike
        // getNodeVauleToInt.
        return Utils.readFileByChars("sys/class/hw_power/adapter/adapter_type");
    }

    /**
     * This method is used to know if the system support quickCharge optimization.
     * If this node exists, the system support quick charge optimization.
     *
     * @return true if the system has the power_ui icon_type node
     */
    public static boolean isQuickChargeOptimized() {
        return isFileExists("/sys/class/hw_power/power_ui/icon_type");
    }

    /**
     * Check whether a special path file exists
     *
     * @param path The file path
     * @return true if the file exists
     */
    private static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Reads a sysfs node as an int. It returns INT_ERROR (-1) for a null path, a null read, or
     * non-numeric text. Surrounding whitespace such as a trailing newline is trimmed before
     * parsing. A node that really holds -1 cannot be told apart from an error.
     */
    private static int getNodeVauleToInt(String node) {
        if (NullUtil.isNull(node)) {
            Log.d(TAG, "getNodeVauleToInt:" + node + " not exist");
            return INT_ERROR;
        }
        String nodeValue = Utils.readFileByChars(node);
        if (NullUtil.isNull(nodeValue)) {
            Log.d(TAG, "getNodeVauleToInt:" + node + " read null");
            return INT_ERROR;
        }
        try {
            return Integer.parseInt(nodeValue.trim());
        } catch (NumberFormatException exception) {
            Log.e(TAG, "get node value exception: " + nodeValue);
            return INT_ERROR;
        }
    }

    /**
     * Whether charging MMI detection is supported
     *
     * @param context Application context
     * @return true if charging MMI detection is supported
     */
    public static boolean isSupportChargingMmiDetect(Context context) {
        return ChargingSupportType.getInstance().isSupportChargingMmiDetect(context);
    }

    /**
     * support to detect whether the battery cover is exist
     *
     * @return true if battery cover detection is supported
     */
    public static boolean isSupportBatteryCoverDetect() {
        return ChargingSupportType.getInstance().isSupportBatteryCoverDetect();
    }

    /**
     * Determine whether charging is normal base on adaptor_antifake_state
     *
     * @return true if charging is abnormal
     */
    public static boolean isChargeProtocolFail() {
        // A missing or unreadable node yields -1, so only a positive value reports failure. Zero
        // counts as normal.
        int value = getNodeVauleToInt("/sys/class/hw_power/charger/direct_charger_sc/adaptor_antifake_state");
        Log.i(TAG, "value:" + value);
        if (value > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The key node of direct charging:
     * /sys/class/hw_power/charger/direct_charger/cable_type : the node indicates SCP.
     * /sys/class/hw_power/charger/direct_charger_sc/cable_type : the node indicates the SC cable type.
     * /sys/class/hw_power/charger/direct_charger_sc4/cable_type : the node indicates the SC4 cable type.
     *
     * @return whether it is an ordinary cable
     */
    public static boolean isCommonCable() {
        // True if any of the three nodes reads exactly 1. Missing nodes read -1 and never match,
        // so a device lacking a node still depends on the others.
        int directChargerValue =
                getNodeVauleToInt("/sys/class/hw_power/charger/direct_charger/cable_type");
        int directChargerScValue =
                getNodeVauleToInt("/sys/class/hw_power/charger/direct_charger_sc/cable_type");
        int directChargerSc4Value =
                getNodeVauleToInt("/sys/class/hw_power/charger/direct_charger_sc4/cable_type");
        Log.i(TAG, "directChargerValue:" + directChargerValue + " directChargerScValue:"
                + directChargerScValue + " directChargerSc4Value:" + directChargerSc4Value);
        return directChargerValue == NOT_SUPER_CABLE || directChargerScValue == NOT_SUPER_CABLE
                || directChargerSc4Value == NOT_SUPER_CABLE;
    }

    /**
     * The key node of direct charging:
     * /sys/class/hw_power/charger/direct_charger/cable_type : the node indicates SCP.
     * /sys/class/hw_power/charger/direct_charger_sc/cable_type : the node indicates the SC cable type.
     * /sys/class/hw_power/charger/direct_charger_sc4/cable_type : the node indicates the SC4 cable type.
     *
     * @return whether the charging cable is abnormal
     */
    public static boolean isChargeCableNull() {
        // True only when none of the three nodes reads 1 or 2. This includes the case where all
        // nodes are missing or unreadable.
        int directChargerValue =
                getNodeVauleToInt("/sys/class/hw_power/charger/direct_charger/cable_type");
        int directChargerScValue =
                getNodeVauleToInt("/sys/class/hw_power/charger/direct_charger_sc/cable_type");
        int directChargerSc4Value =
                getNodeVauleToInt("/sys/class/hw_power/charger/direct_charger_sc4/cable_type");
        return isNotEntersCharging(directChargerValue) && isNotEntersCharging(directChargerScValue)
            && isNotEntersCharging(directChargerSc4Value);
    }

    /**
     * Any value other than NOT_SUPER_CABLE (1) or SUPER_CABLE (2) counts as not charging,
     * including INT_ERROR (-1) and 0.
     */
    private static boolean isNotEntersCharging(int value) {
        return value != NOT_SUPER_CABLE && value != SUPER_CABLE;
    }
}
