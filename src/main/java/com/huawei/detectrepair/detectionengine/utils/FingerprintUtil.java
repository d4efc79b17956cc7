/*
 * Decides whether the device can run fingerprint checks and reads the sensor module id for
 * reporting. Support first depends on a product/board exclusion list and then on the framework
 * FingerprintManager being available. Hardware queries on the vendor FingerprintManagerEx are
 * wrapped so that a NoSuchMethodError becomes false or empty instead of a crash. getFingerprintSn
 * uses the in-screen check to choose which sysfs module-id file to read, then keeps only printable
 * ASCII from it.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.util.Pair;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

import huawei.android.hardware.fingerprint.FingerprintManagerEx;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Utility class of fingerprint detection
 *
 */
public class FingerprintUtil {
    /**
     * Device indices passed to FingerprintManagerEx.isHardwareDetected: 0 for the default sensor
     * and 1 for the under-display sensor.
     */
    private static final int FINGERPRINT_DEFAULT_DEVICE = 0;
    private static final int FINGERPRINT_UD_DEVICE = 1;
    private static final String TAG = "FingerprintUtil";
    /**
     * Matched as case-insensitive substrings of the product name.
     */
    private static final String[] PRODUCT_NAME_LYA = {"LYA", "LAYA"};
    /**
     * Compared for exact equality with the board id, and only when the product name matches
     * PRODUCT_NAME_LYA.
     */
    private static final String[] BOARD_ID_LAYA_NOT_FINGERPRINT = {
            "8441", "8445", "8421", "8424", "8429",
            "8442", "8449", "8524", "8430", "8593"
    };
    private static final int INIT_CAPACITY = 2;
    private static final String FP_UD_TYPE = "ud";
    private static final String FP_CAPACITIVE_TYPE = "capacitive";

    /**
     * Inclusive bounds of printable ASCII, from space through tilde. Control characters such as
     * tab or newline fall outside them.
     */
    private static final int READABLE_ASCII_MIN = 32;
    private static final int READABLE_ASCII_MAX = 126;

    private FingerprintUtil() {
    }

    /**
     * Check whether to support fingerprint function
     *
     * @param context context
     * @return whether to support fingerprint function
     */
    public static boolean isFingerprintSupported(Context context) {
        // Support here means only that the product is not excluded and that a FingerprintManager
        // can be obtained. It does not ask whether the sensor hardware is detected; that is
        // isFingerprintSupportedInternal.
        boolean isSupported = false;
        if (isProductFingerprintUnsupport()) {
            return isSupported;
        }

        FingerprintManager fingerprintManager = getFingerprintManager(context).orElse(null);

        if (fingerprintManager == null) {
            Log.e(TAG, "fpm is null!");
            return isSupported;
        }

        isSupported = true;
        return isSupported;
    }

    /**
     * Get fingerprint manager
     *
     * @param context context
     * @return FingerprintManager
     */
    public static Optional<FingerprintManager> getFingerprintManager(Context context) {
        if (context == null) {
            Log.e(TAG, "getFingerprintManager, context is null !");
            return Optional.empty();
        }

        // The result is empty when the context is null, when there is no package manager or no
        // FEATURE_FINGERPRINT, when the SDK is below M, or when the system service is not a
        // FingerprintManager.
        PackageManager pm = context.getPackageManager();
        if (pm == null || !context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            Log.i(TAG, "getFingerprintManager, has not fingerprint feature");
            return Optional.empty();
        }

        // Fingerprint API started from M
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Optional.empty();
        }

        Object fpm = context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fpm instanceof FingerprintManager) {
            return Optional.of((FingerprintManager) fpm);
        }
        Log.e(TAG, "getFingerprintManager, get system service error");
        return Optional.empty();
    }

    /**
     * On dual-sensor devices the result is true if either device 0 or device 1 is detected, and a
     * null fingerprintManagerEx counts as not detected for both. Otherwise it uses the framework
     * isHardwareDetected, which requires a non-null fpManager, and the result stays false below M.
     */
    public static boolean isFingerprintSupportedInternal(FingerprintManager fpManager, FingerprintManagerEx fingerprintManagerEx) {
        boolean isFaultSupported = false;
        if (isSupportDualFingerprint()) {
            boolean isHardwareDetectFp0 = isHardwareDetected(fingerprintManagerEx, FINGERPRINT_DEFAULT_DEVICE);
            boolean isHardwareDetectFp1 = isHardwareDetected(fingerprintManagerEx, FINGERPRINT_UD_DEVICE);
            isFaultSupported = isHardwareDetectFp0 || isHardwareDetectFp1;
            Log.i(TAG, "dual fingerprint devices, isDefaultDeviceDetected = " + isHardwareDetectFp0 + ", isUdDeviceDetected = " + isHardwareDetectFp1);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isFaultSupported = fpManager.isHardwareDetected();
            }
            Log.i(TAG, "fingerprint hardware detected = " + isFaultSupported);
        }

        return isFaultSupported;
    }

    /**
     * Check whether the device supports dual fingerprint.
     *
     * @return true if dual-fingerprint devices
     */
    public static boolean isSupportDualFingerprint() {
        // On builds where FingerprintManagerEx lacks this static method, the device is treated as
        // single-sensor.
        try {
            return FingerprintManagerEx.isSupportDualFingerprint();
        } catch (NoSuchMethodError noSuchMethodError) {
            Log.e(TAG, "isSupportDualFingerprint NoSuchMethodError");
        }
        return false;
    }

    public static boolean hasFingerprintInScreen() {
        try {
            return FingerprintManagerEx.hasFingerprintInScreen();
        } catch (NoSuchMethodError noSuchMethodError) {
            Log.e(TAG, "hasFingerprintInScreen NoSuchMethodError");
        }
        return false;
    }

    /**
     * A null rectangle from the vendor call becomes an empty Optional, just like a missing method.
     */
    public static Optional<Rect> getFingerprintRect() {
        try {
            return Optional.ofNullable(FingerprintManagerEx.getFingerprintRect());
        } catch (NoSuchMethodError noSuchMethodError) {
            Log.e(TAG, "getFingerprintRect NoSuchMethodError");
        }
        return Optional.empty();
    }

    public static boolean isHardwareDetected(FingerprintManagerEx fingerprintManagerEx, int device) {
        if (fingerprintManagerEx == null) {
            return false;
        }
        try {
            return fingerprintManagerEx.isHardwareDetected(device);
        } catch (NoSuchMethodError noSuchMethodError) {
            Log.e(TAG, "isHardwareDetected NoSuchMethodError");
        }
        return false;
    }


    /**
     * Example: with a product name containing "laya", board id "8441" is unsupported but "8440" is
     * supported. A product name matching neither entry is never excluded, whatever its board id.
     */
    private static boolean isProductFingerprintUnsupport() {
        if (!isTargetProduct(PRODUCT_NAME_LYA)) {
            return false;
        }
        String[] productNoFingerprint = BOARD_ID_LAYA_NOT_FINGERPRINT;
        String boardId = Utils.getBoardId();
        for (String itemNoFingerprint : productNoFingerprint) {
            if (boardId.equals(itemNoFingerprint)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isTargetProduct(String[] productName) {
        String deviceName = Utils.getProductNameToLower();
        for (String item : productName) {
            // Both sides are upper-cased with Locale.ENGLISH, so the match ignores case and can
            // occur anywhere in the product name.
            if (deviceName.toUpperCase(Locale.ENGLISH).contains(item.toUpperCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    /**
     * get fingerprint version
     *
     * @param context context
     * @return fingerprint version info <key, value>
     */
    public static Map<String, String> getFingerprintSn(Context context) {
        // Both keys are always present. They hold empty strings when fingerprint is unsupported,
        // and otherwise type is "ud" or "capacitive" with value set to the module id.
        Map<String, String> fingerprintIdentify = new HashMap<String, String>(INIT_CAPACITY);
        if (isFingerprintSupported(context)) {
            Pair<String, String> pair = readFpSn();
            fingerprintIdentify.put("value", pair.second);
            fingerprintIdentify.put("type", pair.first);
        } else {
            Log.i(TAG, "do not support Fingerprint");
            fingerprintIdentify.put("value", "");
            fingerprintIdentify.put("type", "");
        }
        return fingerprintIdentify;
    }

    private static Pair<String, String> readFpSn() {
        String sn = "";
        String type;
        // In-screen sensors report their id in the _ud file. All other sensors are treated as
        // capacitive and read from module_id.
        if (hasFingerprintInScreen()) {
            sn = readValue("/sys/devices/platform/fingerprint/module_id_ud");
            type = FP_UD_TYPE;
        } else {
            sn = readValue("/sys/devices/platform/fingerprint/module_id");
            type = FP_CAPACITIVE_TYPE;
        }
        return new Pair<String, String>(type, sn);
    }

    /**
     * Returns an empty string when the file is missing. Otherwise it trims the contents and then
     * removes any remaining non-printable characters.
     */
    private static String readValue(String path) {
        if (Utils.isFileExists(path)) {
            String value = Utils.readFileByChars(path).trim();
            return asciiFormat(value);
        }

        Log.e(TAG, "File does not exist");
        return "";
    }

    /**
     * Format the value to only readable ASCII characters.
     *
     * @param value the value need to be formatted
     * @return only readable ASCII characters
     */
    private static String asciiFormat(String value) {
        // only readable ASCII allowed
        StringBuffer stringBuffer = new StringBuffer();
        for (int index = 0; index < value.length(); index++) {
            if (value.charAt(index) >= READABLE_ASCII_MIN && value.charAt(index)
                    <= READABLE_ASCII_MAX) {
                String str = value.substring(index, index + 1);
                stringBuffer.append(str);
            }
        }

        return stringBuffer.toString();
    }
}
