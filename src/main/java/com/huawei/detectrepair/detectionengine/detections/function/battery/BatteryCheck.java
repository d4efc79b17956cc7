/*
 * Judges battery wear from sysfs power_supply files, which may sit under either a "battery" or a
 * "Battery" directory. checkBatteryFcc first requires that one directory holds all three files. It
 * then reads design capacity, full charge capacity and cycle count through readValue and returns 1
 * when the full charge is below 80 percent of the design capacity, 0 when it is not, and -1 when
 * any value is missing or invalid.
 */
package com.huawei.detectrepair.detectionengine.detections.function.battery;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.Utils;

/**
 * BatteryCheck
 */
public class BatteryCheck {

    private static final String TAG = "BatteryCheck";
    /**
     * Health percentage below which the battery counts as worn; for example, a full charge of 2300
     * against a design of 3000 gives 76, so checkBatteryFcc returns 1.
     */
    private static final int BATTERY_LOSS_THRESHOLD = 80;

    private static final int PERCENT_ZERO = 0;
    private static final int ILLEGAL_FILE_VALUE = -1;

    private BatteryCheck() {
    }

    private static boolean isHealthCheckFileExist() {
        String battery = "/sys/class/power_supply/Battery/";
        String battery1 = "/sys/class/power_supply/battery/";
        String cycleCount = "cycle_count";
        String chargeFullDesign = "charge_full_design";
        String chargeFull = "charge_full";
        // Returns false only when each of the two directories lacks at least one of the three
        // files.
        if ((!Utils.isFileExists(battery + cycleCount)
                || !Utils.isFileExists(battery + chargeFullDesign)
                || !Utils.isFileExists(battery + chargeFull))
                && (!Utils.isFileExists(battery1 + cycleCount)
                || !Utils.isFileExists(battery1 + chargeFullDesign)
                || !Utils.isFileExists(battery1 + chargeFull))) {
            Log.e(TAG, "this version have no health check files");
            return false;
        }
        return true;
    }

    /**
     * get chargeFullDesign value
     * @return chargeFullDesign value
     */
    public static int chargeFullDesign() {
        String file1 = "/sys/class/power_supply/battery/charge_full_design";
        String file2 = "/sys/class/power_supply/Battery/charge_full_design";
        // The lowercase directory is used when its file exists; otherwise the capitalized path is
        // read, and readValue returns -1 if that read comes back empty.
        return Utils.isFileExists(file1) ? readValue(file1) : readValue(file2);
    }

    /**
     *  get chargeFull value
     * @return chargeFull value
     */
    public static int chargeFull() {
        String file1 = "/sys/class/power_supply/battery/charge_full";
        String file2 = "/sys/class/power_supply/Battery/charge_full";
        return Utils.isFileExists(file1) ? readValue(file1) : readValue(file2);
    }

    /**
     *  get overChargeCount value
     * @return overChargeCount value
     */
    public static int overChargeCount() {
        String file1 = "/sys/class/power_supply/battery/cycle_count";
        String file2 = "/sys/class/power_supply/Battery/cycle_count";
        return Utils.isFileExists(file1) ? readValue(file1) : readValue(file2);
    }

    private static int readValue(String filePath) {
        String readValue = Utils.readFileByChars(filePath).trim();
        Log.i(TAG, "the readValue=" + readValue);
        int value;
        // Empty text gives -1, which checkBatteryFcc rejects. Non-numeric text gives 0, which
        // fails the design check but, as a full charge value, yields 0 percent and a worn result.
        if (!TextUtils.isEmpty(readValue)) {
            try {
                value = Integer.parseInt(readValue);
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse int failed,the value = " + readValue);
                value = PERCENT_ZERO;
            }
        } else {
            value = ILLEGAL_FILE_VALUE;
        }
        return value;
    }

    /**
     * check battery for battery fcc lose
     * @return 1 when the full charge capacity is below the threshold, 0 otherwise,
     * -1 when the values cannot be read
     */
    public static int checkBatteryFcc() {
        if (!isHealthCheckFileExist()) {
            return -1;
        }
        int designfcc = chargeFullDesign();
        int fcc = chargeFull();
        int chargecnt = overChargeCount();
        // The cycle count is only checked for validity; it does not enter the percentage.
        if (fcc < 0 || designfcc <= 0 || chargecnt < 0) {
            return -1;
        }
        int healthPercent = PERCENT_ZERO;
        if (designfcc != 0) {
            // Integer division truncates, so 2399 * 100 / 3000 gives 79, which is below 80 and
            // returns 1.
            healthPercent = fcc * 100 / designfcc;
        }
        if (healthPercent < BATTERY_LOSS_THRESHOLD) {
            return 1;
        }
        return 0;
    }
}
