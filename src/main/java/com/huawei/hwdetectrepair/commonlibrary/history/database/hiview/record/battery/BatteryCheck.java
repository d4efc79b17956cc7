package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.battery;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

/**
 * provide utility class for battery information
 *
 */

public class BatteryCheck {
    /**
     * define tag
     */
    private static final String TAG = "BatteryCheck";
    // \u767e\u5206\u76840
    private static final int PERCENT_ZERO = 0;
    // \u767e\u5206\u6bd4100
    private static final int PERCENT_ONE_HUNDRED = 100;

    /**
     * if can't found battery in the system node, the report default is 1
     */
    private static final int BATTERY_ANTI_COUNTERFEITING_DEFAULT_NODE = 1;

    /**
     * the threshold of Loss of battery life
     */
    private static final int BATTERY_LOSS_THRESHOLD = 80;
    /**
     * Illegal file value
     */
    private static final int ILLEGAL_FILE_VALUE = -1;

    private static final long ILLEGAL_FILE_LONG_VALUE = -1;

    private static final long DEFAULT_LONG_VALUE = 0L;

    /**
     * Hidden default construction method
     */
    private BatteryCheck() {}

    /**
     * check these files if exist:
     * /sys/class/power_supply/Battery/cycle_count
     * /sys/class/power_supply/Battery/charge_full_design
     * /sys/class/power_supply/Battery/charge_full
     * or
     * /sys/class/power_supply/battery/cycle_count
     * /sys/class/power_supply/battery/charge_full_design
     * /sys/class/power_supply/battery/charge_full
     *
     * @return returns true if these files exist, otherwise false
     */
    private static boolean isHealthCheckFileExist() {
        // A directory counts only if all three files exist in it. The upper-case directory is
        // tried first, and a set split across both directories returns false.
        if (Utils.isFileExists("/sys/class/power_supply/Battery/cycle_count")
                && Utils.isFileExists("/sys/class/power_supply/Battery/charge_full_design")
                && Utils.isFileExists("/sys/class/power_supply/Battery/charge_full")) {
            return true;
        } else if (Utils.isFileExists("/sys/class/power_supply/battery/cycle_count")
                && Utils.isFileExists("/sys/class/power_supply/battery/charge_full_design")
                && Utils.isFileExists("/sys/class/power_supply/battery/charge_full")) {
            return true;
        } else {
            Log.e(TAG, "this version have no health check files");
            return false;
        }
    }

    /**
     * get charge full design of battery.  Maybe return -1
     *
     * @return returns charge full design level of the battery
     */
    public static int chargeFullDesign() {
        // The lower-case directory is tried first here, the reverse of isHealthCheckFileExist. The
        // upper-case path is used without checking that it exists.
        if (Utils.isFileExists("/sys/class/power_supply/battery/charge_full_design")) {
            return readValue("/sys/class/power_supply/battery/charge_full_design");
        } else {
            return readValue("/sys/class/power_supply/Battery/charge_full_design");
        }
    }

    /**
     * get charge full of battery.  Maybe return -1
     *
     * @return returns charge full level of the battery
     */
    public static int chargeFull() {
        if (Utils.isFileExists("/sys/class/power_supply/battery/charge_full")) {
            return readValue("/sys/class/power_supply/battery/charge_full");
        } else {
            return readValue("/sys/class/power_supply/Battery/charge_full");
        }
    }

    /**
     * get cycle count of battery.  Maybe return -1
     *
     * @return returns cycle count of the battery
     */
    public static int overChargeCount() {
        if (Utils.isFileExists("/sys/class/power_supply/battery/cycle_count")) {
            return readValue("/sys/class/power_supply/battery/cycle_count");
        } else {
            return readValue("/sys/class/power_supply/Battery/cycle_count");
        }
    }

    /**
     * get BatteryCounterfeit,0:not official battery and 1:official battery
     *
     * @return the int value of battery counterfeit
     */
    public static int getBatteryCounterfeit() {
        // A missing node reports 1, the same value as an official battery, so "no node" and
        // "official" cannot be told apart.
        if (!Utils.isFileExists("/sys/devices/platform/huawei_batt_info/official")) {
            return BATTERY_ANTI_COUNTERFEITING_DEFAULT_NODE;
        }
        return  readValue("/sys/devices/platform/huawei_batt_info/official");
    }

    /**
     * Read value from a file,The value is a number
     *
     * @param path path of the file
     * @return the value read from the file, -1 if the content is empty, 0 if it is not a number
     */
    private static int readValue(String path) {
        String errorInfo;
        // Assumes readFileByChars never returns null. trim removes surrounding whitespace such as
        // a trailing newline, which parseInt would otherwise reject.
        String readValue = Utils.readFileByChars(path).trim();
        Log.i(TAG, "the readValue=" + readValue);
        // Empty content gives -1, but non-numeric content gives 0, so the two failures return
        // different values.
        if (TextUtils.isEmpty(readValue)) {
            return ILLEGAL_FILE_VALUE;
        }
        // Unparsable text returns this 0, which is the same as a file that really holds "0".
        int value = 0;
        try {
            value = Integer.parseInt(readValue);
        } catch (NumberFormatException e) {
            errorInfo = "parse int failed,the value = " + readValue;
            Log.e(TAG, errorInfo);
        }
        return value;
    }

    /**
     * Check battery health based on full charge capacity
     *
     * @return 1:unhealthy and 0:healthy or -1 if there is no file or the values are illegal
     */
    public static int checkBatteryFcc() {
        // -1 means no directory holds all three files.
        if (!isHealthCheckFileExist()) {
            return ILLEGAL_FILE_VALUE;
        } else {
            int battery = 0;
            int batteryFullDesign = BatteryCheck.chargeFullDesign();
            int batteryFull = BatteryCheck.chargeFull();
            int cycleCount = BatteryCheck.overChargeCount();

            // The design capacity is the divisor, so it must be strictly positive. A full capacity
            // or cycle count of 0 still passes, and a full capacity of 0 gives 0% and an unhealthy
            // result.
            if (batteryFull < PERCENT_ZERO
                    || batteryFullDesign <= PERCENT_ZERO
                    || cycleCount < PERCENT_ZERO) {
                return ILLEGAL_FILE_VALUE;
            }

            if (0 != batteryFullDesign) {
                // Integer division truncates, e.g. 3199 * 100 / 4000 = 79 (not 79.975). The
                // product stays within int only while batteryFull is at most 21474836.
                battery = batteryFull * PERCENT_ONE_HUNDRED / batteryFullDesign;
            }

            // The comparison is strict: 3200 / 4000 = 80% is still healthy (0), while 79% is
            // unhealthy (1).
            if (battery < BATTERY_LOSS_THRESHOLD) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Verify that the long type is valid
     *
     * @param value range of read FileDescription
     * @return longType is legal : true, longType is illegal :false
     */
    public static boolean isValidBatteryValue(long value) {
        // Only -1 and 0 are rejected; every other value, including other negatives, counts as
        // valid.
        if (value == ILLEGAL_FILE_LONG_VALUE || value == DEFAULT_LONG_VALUE) {
            return false;
        }
        return true;
    }
}
