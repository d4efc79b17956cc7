/*
 * Bridges Java code to native libraries for device diagnostics: LCD GRAM checksums, I2C device
 * lookup, AT-style command channels, serial number reads, touch panel tests, Wi-Fi power
 * detection, charging control and light brightness. The static initializer loads the libraries
 * once, when the class is first used. Each public wrapper calls its native counterpart and catches
 * UnsatisfiedLinkError, logging it and returning a fixed fallback value, so a device whose library
 * did not load gets defaults instead of a crash. The only shared state is two static strings: one
 * set and read through a setter and getter, and one that is read only.
 */
package com.huawei.hwdetectrepair.commonlibrary;

import android.os.Build;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

public class DDTNativeInterface {
    /**
     * Passed as the last native argument only for lights that get a packed grey color, never for
     * the flashlight or notification ids.
     */
    private static final int BRIGHTNESS_MODE = 0xFFFF;
    /**
     * The flashlight and notification ids, including the Qualcomm flashlight id, receive the raw
     * brightness value rather than a packed color.
     */
    private static final int LIGHT_ID_FLASHLIGHT = 6;
    public static final int LIGHT_ID_NOTIFICATIONS = 4;
    private static final String TAG = "DDTNativeInterface";
    /**
     * Starts empty and is returned unchanged by getI2CDevicesName.
     */
    private static String mI2cInfo = "";
    /**
     * Stays null until setNative114 is called, so getNative114 callers must handle null.
     */
    private static String mNative114 = null;
    public static final int QCOMM_LIGHT_ID_FLASHLIGHT = 8;
 
    static {
		// Kept in its own try block so a failure to load libpaat does not prevent the platform
		// library from loading.
		try {
            if (Build.VERSION.SDK_INT >= 24) {
                System.loadLibrary("libpaat");
            }
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "load paat fail!");
        }
        try {
            // Chip checks run in this order and the first match wins, so at most one
            // platform-specific library is loaded.
            if (PlatformUtils.isK3V3()) {
                System.loadLibrary("hwdetectrepair_k3v3");
            } else if (PlatformUtils.isV8R2()) {
                System.loadLibrary("hwdetectrepair_v8r2");
            } else if (PlatformUtils.isK3V3P()) {
                System.loadLibrary("hwdetectrepair_k3v3p");
            } else if (PlatformUtils.isK3V5()) {
                System.loadLibrary("hwdetectrepair_k3v5");
            } else if (CommonUtils.is8916() || CommonUtils.is8909() || CommonUtils.is8939()) {
                System.loadLibrary("hwdetectrepair_8916");
            } else {
                Log.i(TAG, "general phone model");
            }
            // Shares the try block with the platform loads, so if a platform library fails to
            // load, this load is skipped as well.
            System.loadLibrary("secmanager_dencrypt");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "ERROR: Could not load hwdetectrepair so.");
        }
    }
	/**
	 * These are bound to whichever libraries loaded; calling one directly when its library is
	 * absent throws UnsatisfiedLinkError, which the wrappers below turn into fallbacks.
	 */
	public static native int[] hisiWifiPdet();
    public static native int native_checkGramData();
    public static native void native_closeATChannel();
    public static native String native_getBoardName();
    public static native int native_getI2CIndex(String name);
    public static native long native_getI2CInfo(String devName);
    public static native int native_getI2CLength();
    public static native String native_getI2CName(int index);
    public static native String native_get_bsninfo();
    public static native String native_get_sninfo();
    public static native int native_huawei_test_tp_capacitance();
    public static native int native_huawei_tp_aging_test();
    public static native int native_lcdGramCheckSumDisable(int fd);
    public static native int native_lcdGramCheckSumEnable();
    public static native byte[] native_lcdGramCheckSumRead(int fd);
    public static native int native_lcdGramDataCheckout();
    public static native String native_queryByCommand(String modemType, String cmd, String prefix);
    public static native boolean native_readNv114();
    public static native boolean native_sendPACommand(String modemType, String[] cmds);
    public static native boolean native_setByCommands(String modemType, String[] cmds);
    public static native String native_setCommand(String target, String cmd);
    /**
     * This is the only private native; callers reach it through the public wrapper
     * setLightBrightnessNative.
     */
    private static native void native_setLightBrightnessNative(int light, int color, int mode, int onMS, int offMS, int brightnessMode);
    public static native void native_startCharge();
    public static native void native_stopCharge();
    public static native int[] native_wifiPdet();

    public static String getNative114() {
        return mNative114;
    }

    public static void setNative114(String keyValue) {
        mNative114 = keyValue;
    }

    public static int getI2CIndex(String i2cName) {
        try {
            return native_getI2CIndex(i2cName);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            // Returns -1 on link failure, while getI2CLength returns 0, so a caller looping over
            // the count does no iterations.
            return -1;
        }
    }

    public static int getI2CLength() {
        try {
            return native_getI2CLength();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            return 0;
        }
    }

    public static String getI2CName(int index) {
        try {
            return native_getI2CName(index);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            return "";
        }
    }

    public static int lcdGramDataCheckout() {
        try {
            return native_lcdGramDataCheckout();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            return 0;
        }
    }

    public static int lcdGramCheckSumEnable() {
        try {
            return native_lcdGramCheckSumEnable();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            return -1;
        }
    }

    /**
     * The argument is forwarded as the native fd parameter despite its name, and
     * lcdGramCheckSumDisable does the same.
     */
    public static byte[] lcdGramCheckSumRead(int sum) {
        try {
            return native_lcdGramCheckSumRead(sum);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            // The fallback is eight ASCII '0' bytes, so callers that expect an eight-byte result
            // still get one.
            return new byte[]{(byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48};
        }
    }

    public static int lcdGramCheckSumDisable(int sum) {
        try {
            return native_lcdGramCheckSumDisable(sum);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            return -1;
        }
    }

    /**
     * Arguments are passed by position to the native modemType, cmd and prefix parameters, so the
     * Java parameter names do not describe their native roles.
     */
    public static String queryByCommand(String AtCommand, String respond, String prefixReplace) {
        try {
            return native_queryByCommand(AtCommand, respond, prefixReplace);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            return "";
        }
    }

    public static boolean sendPACommand(String prefix, String[] AtCommands) {
        try {
            return native_sendPACommand(prefix, AtCommands);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            return false;
        }
    }

    public static void closeATChannel() {
        try {
            native_closeATChannel();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
        }
    }

    public static String get_sninfo() {
        try {
            return native_get_sninfo();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            // The sn and bsn fallbacks are non-empty messages, so an emptiness check does not
            // detect a failure; compare the strings instead.
            return "get sn failed";
        }
    }

    public static String get_bsninfo() {
        try {
            return native_get_bsninfo();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            return "get bsn failed";
        }
    }

    public static String getBoardName() {
        try {
            return native_getBoardName();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            // Returns the literal text "null", not a null reference.
            return "null";
        }
    }

    public static int huawei_test_tp_capacitance() {
        try {
            return native_huawei_test_tp_capacitance();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            // The touch panel tests and checkGramData return 1 on link failure, unlike the GRAM
            // checksum wrappers, which return 0 or -1.
            return 1;
        }
    }

    public static int checkGramData() {
        try {
            return native_checkGramData();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            return 1;
        }
    }

    public static int huawei_tp_aging_test() {
        try {
            return native_huawei_tp_aging_test();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            return 1;
        }
    }

    public static long getI2CInfo(String i2cName) {
        try {
            return native_getI2CInfo(i2cName);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            return -1;
        }
    }

    public static boolean readNv114() {
        try {
            return native_readNv114();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            return false;
        }
    }

    public static String getI2CDevicesName() {
        return mI2cInfo;
    }

    public static int[] wifiPdet() {
        // The default array is created on every call, so a caller that modifies the fallback does
        // not affect later calls.
        int[] defalutValue = new int[]{50, 50};
        try {
            return native_wifiPdet();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            return defalutValue;
        }
    }

    public static void startCharge() {
        try {
            native_startCharge();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
        }
    }

    public static void stopCharge() {
        try {
            native_stopCharge();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
        }
    }

    /**
     * Flashlight and notification ids pass the brightness through with zero mode, timing and
     * brightnessMode. Any other id gets the brightness masked to 0–255 and packed into an opaque
     * grey ARGB color. For example, 300 & 255 = 44 (0x2C) gives 0xFF2C2C2C, and -1 masks to 255,
     * giving 0xFFFFFFFF.
     */
    public static void setLightBrightness(int lightID, int brightness) {
        Log.i(TAG, "light:" + lightID + " brightness:" + brightness);
        int color;
        if (lightID == LIGHT_ID_FLASHLIGHT || lightID == QCOMM_LIGHT_ID_FLASHLIGHT || lightID == LIGHT_ID_NOTIFICATIONS) {
            Log.i(TAG, "setLightBrightness start");
            setLightBrightnessNative(lightID, brightness, 0, 0, 0, 0);
            return;
        }
        brightness &= 255;
        // Opaque grey: the brightness level in each of the R, G and B channels
        color = brightness | 0xff000000 | (brightness << 16) | (brightness << 8);
        setLightBrightnessNative(lightID, color, 0, 0, 0, BRIGHTNESS_MODE);
    }

    /**
     * Public so callers can supply their own color, mode, on/off timing and brightnessMode; a link
     * failure is logged and otherwise ignored.
     */
    public static void setLightBrightnessNative(int lightID, int color, int mode, int onMS, int offMS, int brightnessMode) {
        try {
            native_setLightBrightnessNative(lightID, color, mode, onMS, offMS, brightnessMode);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
        }
    }

    /**
     * cmd is passed as the native target and value as the native cmd.
     */
    public static String setCommand(String cmd, String value) {
        try {
            return native_setCommand(cmd, value);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            return "";
        }
    }

    public static boolean setByCommands(String AtCommand, String[] commands) {
        try {
            return native_setByCommands(AtCommand, commands);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            return false;
        }
    }

    /**
     * Returns "" if the key library is missing, so an empty result means no key.
     */
    public static String getCipher() {
        try {
            return getAuthInitKey();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
            return "";
        }
    }

    public static String getCipherForCheckApp() {
        try {
            return getKeyForCheckApp();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "getCipherForCheckApp UnsatisfiedLinkError");
            return "";
        }
    }

    /**
     * These key natives are public, so calling them directly bypasses the UnsatisfiedLinkError
     * handling in getCipher and getCipherForCheckApp.
     */
    public static native String getAuthInitKey();
    public static native String getKeyForCheckApp();
}
