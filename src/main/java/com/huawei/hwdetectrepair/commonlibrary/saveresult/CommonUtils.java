/*
 * Static helpers for a device detection and repair app, grouped around a few shared pieces of
 * state. Version helpers read system properties and turn them into EMUI-style doubles and strings;
 * HarmonyOS majors are shifted by ten so they fit the same scale, and those values drive the
 * version predicates and the "op:VERSION" expression matcher. setPltFormInfo matches the product
 * name against the bundled platform_info.xml asset, falls back to the chip type, and caches the
 * result in a static field; getProductPlatform and the isXxx platform predicates read that field
 * and see null or false until it has run. Other helpers restore radios and brightness from saved
 * "current_preferences" values, read battery capacity from sysfs nodes, parse the ordered task
 * list asset, and wrap package manager, settings, broadcast and reflection calls.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileOpenHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ParseUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlParseHelper;
import com.huawei.system.BuildEx;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Non-instantiable holder of static helpers; its mutable state is the static platform, log-switch
 * and cancel fields, so a value set by one caller is seen by every other caller in the process.
 */
public class CommonUtils {
    private static final String TAG = "DDTUtils";
    private static final String DEFAULT_CHARSET = "utf-8";
    private static final String REPAIRMODE_PAMA = "persist.sys.RepairMode";
    private static final String DETECT_INTERUPT_FILE_NAME = "detect_interupt_file_name";
    private static final String SPLITOR = "\\|";
    private static final String EXPRESS_SPLITOR = ":";
    private static final String HUAWEI = "huawei ";
    private static final String HI = "hi";
    private static final String MSM = "msm";
    private static final String UNKNOWN = "unknown";
    private static final String STRING = "string";
    private static final String LOGIC_TYPE_GT = "gt";
    private static final String LOGIC_TYPE_GE = "ge";
    private static final String LOGIC_TYPE_LT = "lt";
    private static final String LOGIC_TYPE_LE = "le";
    private static final String LOGIC_TYPE_EQ = "eq";
    private static final String LOGIC_TYPE_NE = "ne";
    private static final String KEY_REPAIR_RESULT = "repair_result";
    private static final String ARBITRATION_NOTIFY_HICURE_RESULT_ACTION = "huawei.intent.action.HICURE_RESULT";
    private static final String EXTRA_HICURE_FAULT_ID = "extra_fault_id";
    private static final String SMART_NOFITY_PERMISSION = "huawei.permission.SMART_NOTIFY_FAULT";
    private static final String SUCCESS_STATUS = "1";
    private static final String LAST_DETECT_TIME_SHARE_PREF_FILE_NAME = "last_detect_time";
    /**
     * Threshold for isSupportHiviewLog; versions at or above 9.1 qualify without checking the
     * component product version.
     */
    private static final double VERSION_HIVIEW_SUPPORT = 9.1;
    private static final String VERSION_P_STR = "9.0";
    private static final int EXPRESS_LEGAL_LEN = 2;
    private static final String EXCEPT = "except";
    public static final double VERSION_P = 9.0;
    public static final double EMUI8_1 = 8.1;
    public static final double EMUI9_1 = 9.1;
    /**
     * Written as 9.11 because getDoubleVersion appends the third version token straight after the
     * second, so tokens "9", "1", "1" parse to 9.11.
     */
    public static final double EMUI9_1_1 = 9.11;
    public static final double EMUI_11_0 = 11.0;
    public static final double EMUI_12_0 = 12.0;
    public static final double EMUI_11_1 = 11.1;
    public static final double EMUI_10_0 = 10.0;
    public static final double EMUI_10_1 = 10.1;
    public static final double EMUI_8_0 = 8.0;
    public static final double HARMONYOS_2_0 = 2.0;
    private static final String EMPTY_STRING = "";
    /**
     * Index of the first numeric token after the EMUI property is split; token 0 is the part in
     * front of the major version and is skipped.
     */
    private static final int EMUI_INDEX = 1;
    private static final int DEFAULT_VALUE = -1;
    private static final int FLAGS = 0;
    private static final int DEFAULT_APPARATUS_MAX_VALUE = 255;
    /**
     * Divisor that maps a 0..255 brightness level onto the 0..1 range of
     * WindowManager.LayoutParams.screenBrightness.
     */
    private static final float DEFAULT_SCREEN_BRIGHTNES = 255.0f;
    private static final int DEFAULT_SIZE = 128;

    private static final int OPERATOR_INDEX = 0;
    private static final int EQUAL_VERSION = 0;
    private static final int LOWER_VERSION = -1;
    private static final int HIGHER_VERSION = 1;
    private static final String VALUE_STR = "value";
    private static final String SEMICOLON = ";";
    private static final int INIT_LIST_SIZE = 38;

    private static final int TASK_ITEMS_LIST_SIZE = 38;
    private static final String VIBRATE_INPUT_DEVICES = "vibrate_input_devices";
    private static final String SMART_MODE_STATUE = "SmartModeStatus";
    private static final String SMART_MODE_STATUE_REPAIRMODE = "persist.sys.smart_power";
    private static final int DEFAULT_VALUE_TEN = 10;
    private static final int DEFAULT_VALUE_THREE = 3;
    private static final int DEFAULT_VALUE_TWO = 2;
    private static final String METHON_NAME = "getCapacitanceTestResult";

    private static final String REGEX = "\\r|\\n";
    private static final String ROOT_SERIALNO = "ro.boot.serialno";
    private static final String SERIALNO = "ro.serialno";

    private static final String TASK_ITEM_NAME = "ordered_detect_items.xml";
    private static final int LOW_POWER_MODE_ON = 4;
    private static final String VALUE_REPAIR_MODE_OPEN = "true";
    private static final String BMS_CHARGE_FULL_DESIGN = "/sys/class/power_supply/bms/charge_full_design";
    private static final String BATTERY_CHARGE_FULL_DESIGN = "/sys/class/power_supply/Battery/charge_full_design";
    private static final String VALUE_KEY = "Value";
    private static final String STRING_EMPTY = "";
    private static final int DEFAULT_INT_VALUE = -1;

    private static final String PLATFORM_INFO_FILE_NAME = "platform_info.xml";
    private static final String NAME_TAG = "name";
    private static final String TYPE_TAG = "type";
    private static final String TASK_ITEM_TAG = "TaskItem";

    private static final String PLATFORM_ELEMENT_TAG = "platform";
    private static final String PHONE_MODEL_ELEMENT_NAME = "phonemodel";

    private static final String PLAT_K3V3 = "K3V3";
    private static final String PLAT_K3V5 = "K3V5";
    private static final String PLAT_K3V6 = "K3V6";
    private static final String PLAT_K3V7 = "K3V7";
    private static final String PLAT_K3V3PLUS = "K3V3PLUS";
    private static final String PLAT_V8R2 = "V8R2";
    private static final String PLAT_8916 = "8916";
    private static final String PLAT_8909 = "8909";
    private static final String PLAT_8939 = "8939";

    private static final String ANDROID_APP_INOTIFICATION_MANAGER_STUB = "android.app.INotificationManager$Stub";
    private static final String ANDROID_OS_SERVICE_MANAGER = "android.os.ServiceManager";
    private static final String GET_SERVICE = "getService";

    /**
     * Cached platform: null until setPltFormInfo runs, then one of the Constants.PlatformEnum
     * values.
     */
    private static Constants.PlatformEnum sProductPlatform;
    private static boolean sIsNeedLog = true;
    private static final String COMMAND_FILE_DIR = "/sys/touchscreen/command";
    private static final String STRING_LINE = "-";
    private static final String STRING_FILE_XML = ".xml";
    private static final String SPACE_STRING = " ";
    private static final String PERIOD_STRING = ".";
    /**
     * Offset added to a HarmonyOS major version to place it on the EMUI scale, so HarmonyOS 2.0
     * compares as 12.0.
     */
    private static final int HARMONY_VERSION_ADD_VALUE = 10;
    private static final String STRING_UNDERLINE = "_";
    private static final String WIFI_AP_STATE_STR = "getWifiApState";
    /**
     * Regex that splits on underscore or hyphen, used to break the lowercase product name into
     * parts.
     */
    private static final String SPLITTER = "_|-";
    /**
     * Regex character class that matches ']', '_' or '.'; version strings are rewritten with
     * spaces at these characters and then split into tokens.
     */
    private static final String EMUI_VERSION_SPLITTER = "[\\]_.]";
    private static final String EMUI_VERSION_KEY = "ro.build.version.emui";
    private static final String HARMONYOS_VERSION_KEY = "hw_sc.build.platform.version";
    private static final String EMUI_STR = "EMUI";
    private static final String HARMONYOS_STR = "HarmonyOS";
    private static final String RO_POWER_SAVING_MODE = "hw_mc.power.powersaving_mode";

    private static final String AS_INTERFACE = "asInterface";
    private static final String ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE = "areNotificationsEnabledForPackage";
    private static final String COMP_PRODUCT_VERSION = "ro.comp.product_version";
    /**
     * Upper bound passed to ActivityManager.getRunningTasks.
     */
    private static final int RUNNING_APP_MAX_NUM = 50;

    private static final String CLASS_NAME_HW_WINDOW_MANAGER = "com.huawei.android.view.HwWindowManager";
    private static final String METHOD_SET_GESTURE_NAV_MODE = "setGestureNavMode";
    private static final String ANTI_THEFT_MANAGER_CLASS_NAME = "com.huawei.android.os.AntiTheftManagerEx";
    private static final String ANTI_THEFT_MANAGER_METHOD_NAME = "isAntiTheftSupported";
    private static final String GET_ENABLE_METHOD_NAME = "getEnable";
    private static final String ITEM_KEY_VALUE = "isAntiTheftEnabled";
    private static final String MMI_TEST_PACKAGE = "com.huawei.android.manufacture.MMITestCustEx";

    /**
     * Process-wide cancel flag, written by setIsCancelDetect and read by isCancelDetect.
     */
    private static boolean mIsCancelDetect = false;

    /**
     * Divisor applied to the Qualcomm design-capacity node value, so a reading of 3000000 becomes
     * 3000.
     */
    private static final int DEFAULT_QUALCOMM_VALUE = 1000;

    /**
     * Private so that only the static members are used.
     */
    private CommonUtils() {
    }

    public static String getRepairMode() {
        return SystemPropertiesEx.get(REPAIRMODE_PAMA);
    }

    /**
     * Matches the property case-insensitively against "true"; an empty or any other value counts
     * as not in repair mode.
     */
    public static boolean isRepairMode() {
        return VALUE_REPAIR_MODE_OPEN.equalsIgnoreCase(getRepairMode());
    }

    /**
     * Returns null until setPltFormInfo has stored a platform.
     */
    public static Constants.PlatformEnum getProductPlatform() {
        return sProductPlatform;
    }

    private static void setProductPlatform(Constants.PlatformEnum platform) {
        sProductPlatform = platform;
    }

    public static void setNeedLogSwitch(boolean isNeedLog) {
        sIsNeedLog = isNeedLog;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns the EMUI-scale version from getEmuiVersion as text, not the Android release, so an
     * EMUI 9.1.1 device yields "9.11".
     */
    public static String getAndroidVersion() {
        return String.valueOf(getEmuiVersion());
    }

    /**
     * Puts the device back into the states saved in "current_preferences": airplane mode, then
     * Bluetooth, Wi-Fi, GPS and finally brightness. The preferences object is fetched only so that
     * a null result can stop the restore; each step reads its own "*_original_status" or value
     * key.
     */
    public static void restoreSystemStates(Context context) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_RESTORE_STATE_CONTEXT_NULL");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : UTILS_RESTORE_STATE_PREFS_NULL");
            return;
        }
        setAirPlaneMode(context);
        setBluetoothState(context);
        setWifiState(context);
        setGpsState(context);
        setBrightness(context);
    }

    /**
     * Turns auto brightness back on when it was saved as on, or when the saved level is 0, which
     * is also what a missing key yields; otherwise writes the saved manual level back.
     */
    private static void setBrightness(Context context) {
        int brightness = getPartialApparatusValue(context, "brightness_original_value");
        if (Utils.isPartialApparatusSate(context, "autobrightness_original_status") || brightness == 0) {
            startAutoBrightness(context.getContentResolver());
        } else {
            Utils.setAppBrightness(context.getContentResolver(), brightness);
        }
    }

    /**
     * Writes both outcomes, so GPS is forced to match the saved flag whether it was on or off.
     */
    private static void setGpsState(Context context) {
        if (Utils.isPartialApparatusSate(context, "gps_original_status")) {
            SystemOriginalState.setGpsState(context, true);
        } else {
            SystemOriginalState.setGpsState(context, false);
        }
    }

    /**
     * Forces Wi-Fi to match the saved flag in both directions.
     */
    private static void setWifiState(Context context) {
        if (Utils.isPartialApparatusSate(context, "wifi_original_status")) {
            SystemOriginalState.setWifiState(context, true);
        } else {
            SystemOriginalState.setWifiState(context, false);
        }
    }

    /**
     * Forces Bluetooth to match the saved flag in both directions.
     */
    private static void setBluetoothState(Context context) {
        if (Utils.isPartialApparatusSate(context, "bt_original_status")) {
            SystemOriginalState.setBluetoothState(context, true);
        } else {
            SystemOriginalState.setBluetoothState(context, false);
        }
    }

    /**
     * Only switches airplane mode on when it was saved as on; a saved "off" leaves the current
     * setting untouched.
     */
    private static void setAirPlaneMode(Context context) {
        if (Utils.isPartialApparatusSate(context, "airplane_original_status")) {
            Utils.setAirPlaneMode(context, 1);
        }
    }

    /**
     * Returns 255 when the context or the preferences object is null, but 0 when the key is simply
     * absent, so callers cannot treat 0 as "no context".
     */
    public static int getPartialApparatusValue(Context context, String key) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_CONTEXT_NULL");
            return DEFAULT_APPARATUS_MAX_VALUE;
        }

        SharedPreferences prefs = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_PREFS_NULL");
            return DEFAULT_APPARATUS_MAX_VALUE;
        }
        return prefs.getInt(key, 0);
    }

    /**
     * Same lookup as the two-argument form, but the caller's default is used for a null context,
     * null preferences and a missing key alike.
     */
    public static int getPartialApparatusValue(Context context, String key, int defaultValue) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_CONTEXT_NULL");
            return defaultValue;
        }

        SharedPreferences prefs = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_PREFS_NULL");
            return defaultValue;
        }
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Returns false for a null context or when the Wi-Fi service is not a WifiManager.
     */
    public static boolean isWifiEnable(Context context) {
        if (context == null) {
            return false;
        }
        Object instance = context.getSystemService(Context.WIFI_SERVICE);
        if (instance instanceof WifiManager) {
            WifiManager manager = (WifiManager) instance;
            return manager.isWifiEnabled();
        }
        return false;
    }

    /**
     * Reads the hotspot state through the reflectively called getWifiApState and maps the number
     * onto WifiApState ordinals. A non-Integer result keeps the start value 10, which is neither
     * shifted nor inside the enum range, so it yields false. Example: a result of 13 becomes 3,
     * which is WIFI_AP_STATE_ENABLED, so the method returns true. Reflection failures are logged
     * and give false.
     */
    public static boolean isWifiApEnable(Context context) {
        if (context == null) {
            return false;
        }
        Object instance = context.getSystemService(Context.WIFI_SERVICE);
        if (instance instanceof WifiManager) {
            WifiManager manager = (WifiManager) instance;
            try {
                Method method = manager.getClass().getMethod(WIFI_AP_STATE_STR);
                Object res = method.invoke(manager);
                int intTemp = DEFAULT_VALUE_TEN;
                if (res instanceof Integer) {
                    intTemp = (Integer) res;
                }
                // Some firmwares report the state offset by ten
                if (intTemp > DEFAULT_VALUE_TEN) {
                    intTemp -= DEFAULT_VALUE_TEN;
                }

                // The enum has five constants, so only indexes 1 to 4 pass this check; 0 is
                // rejected as well, and it would not be the enabled state anyway.
                int allNum = WifiApState.class.getEnumConstants().length;
                if (intTemp > 0 && intTemp < allNum) {
                    return WifiApState.class.getEnumConstants()[intTemp] == WifiApState.WIFI_AP_STATE_ENABLED;
                }
                return false;
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "Wifi Ap Enable No Such");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Wifi Ap Enable Illegal Access");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Wifi Ap Enable Invocation Target");
            }
        }
        return false;
    }

    /**
     * True only for the exact MEDIA_MOUNTED state; read-only mounts and every other state give
     * false.
     */
    public static boolean checkSdcardIfMounted() {
        String path = Environment.MEDIA_MOUNTED;
        String state = Environment.getExternalStorageState();
        if (path.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds an XML file name from the lowercase product name split on '_' or '-'. With more than
     * two parts the first two are joined by an underscore, so "abc-de-f" gives "abc_de.xml"; with
     * one or two parts only the first is used, so "abc-de" gives "abc.xml".
     */
    public static String getRefxmlName() {
        String[] names = Utils.getProductNameToLower().split(SPLITTER);
        if (names.length > 2) {
            return names[0] + STRING_UNDERLINE + names[1] + STRING_FILE_XML;
        }
        return names[0] + STRING_FILE_XML;
    }

    /**
     * Tries ro.serialno first, then Build.getSerial, which can throw SecurityException when the
     * permission is not held, and then ro.boot.serialno. Whatever the last source tried returns is
     * passed on.
     */
    public static String getPropSn() {
        String sn = SystemPropertiesEx.get(SERIALNO);
        if (NullUtil.isNull(sn)) {
            try {
                sn = Build.getSerial();
            } catch (SecurityException exception) {
                Log.e(TAG, "Security exception");
            }
        }
        if (NullUtil.isNull(sn)) {
            sn = SystemPropertiesEx.get(ROOT_SERIALNO);
        }
        return sn;
    }

    /**
     * Reads a capacitance test result by calling getCapacitanceTestResult(Context) reflectively on
     * MMITestCustEx and parsing its string form. Returns -1 for a null context, when the
     * touchscreen command node exists but is not writable, or when any of the caught reflection or
     * linkage errors occurs.
     */
    public static int reflectGetPrangeResult(Context context) {
        if (context == null) {
            Log.w(TAG, "reflectGetPrangeResult input is null");
            return DEFAULT_VALUE;
        }

        try {
            // Checked before any reflection, so an unwritable touchscreen node short-circuits to
            // -1 without loading the class.
            boolean isNodeCanAccess = isTpNodeCanAccess();
            if (!isNodeCanAccess) {
                return DEFAULT_VALUE;
            }
            Class cls = Class.forName(MMI_TEST_PACKAGE);
            Method method = cls.getMethod(METHON_NAME, Context.class);
            Object res = method.invoke(cls, context);
            return ParseUtils.parseInt(res.toString());
        } catch (ClassNotFoundException exception) {
            Log.e(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException exception) {
            Log.e(TAG, "NoSuchFieldException");
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalAccessException exception) {
            Log.e(TAG, "IllegalAccessException");
        } catch (UnsatisfiedLinkError exception) {
            Log.e(TAG, "UnsatisfiedLinkError");
        } catch (InvocationTargetException exception) {
            Log.e(TAG, "reflect Get Prange Result Invocation Target");
        }
        return DEFAULT_VALUE;
    }

    /**
     * Creates the file and its parent directories when the file does not exist yet. The Optional
     * is empty only for a null path; otherwise it holds the File even if creation failed with an
     * IOException, so callers must check exists() themselves.
     */
    public static Optional<File> createFile(String pathName) {
        if (pathName == null) {
            Log.w(TAG, "file name null");
            return Optional.empty();
        }
        File file = null;
        try {
            file = new File(pathName);
            if (!file.exists()) {
                normalizerFileName(pathName, file);
                file.createNewFile();
            }
        } catch (IOException exception) {
            Log.e(TAG, "[createFile] IOException");
        }
        return Optional.ofNullable(file);
    }

    /**
     * The NFKC-normalised copy is used only to decide whether the path contains a separator;
     * mkdirs runs on the original file's parent. mkdirs also returns false when the parent already
     * exists, so the warning can appear even though nothing went wrong.
     */
    private static void normalizerFileName(String pathName, File file) {
        String name = Normalizer.normalize(pathName, Normalizer.Form.NFKC);
        if (name.contains(File.separator) && !file.getParentFile().mkdirs()) {
            Log.w(TAG, "dir make failure");
        }
    }

    /**
     * Clears the four ddt_* preference files and then zeroes the finish flag, duration, start time
     * and end time in "current_preferences". commit writes each clear synchronously before the
     * next step.
     */
    public static void resetSharedPrefs(Context context) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_CONTEXT_NULL");
            return;
        }
        SharedPreferences sharedPrefs = context.getSharedPreferences("ddt_test_times",
                Context.MODE_PRIVATE);
        sharedPrefs.edit().clear().commit();
        sharedPrefs = context.getSharedPreferences("ddt_fail_times", Context.MODE_PRIVATE);
        sharedPrefs.edit().clear().commit();
        sharedPrefs = context.getSharedPreferences("ddt_extra_string", Context.MODE_PRIVATE);
        sharedPrefs.edit().clear().commit();
        sharedPrefs = context.getSharedPreferences("ddt_adv_string", Context.MODE_PRIVATE);
        sharedPrefs.edit().clear().commit();
        Utils.setPreferenceValue(context, "current_preferences", "test_finish_flag", 0);
        long value = 0L;
        Utils.setPreferenceLongValue(context, "current_preferences", "ddt_test_duration", value);
        Utils.setPreferenceLongValue(context, "current_preferences", "ddt_test_start_time", value);
        Utils.setPreferenceLongValue(context, "current_preferences", "ddt_test_end_time", value);
    }

    /**
     * Sets brightness for this window only, scaled from 0..255 to 0..1, so 128 becomes about
     * 0.502; values above 255 give a factor above 1.
     */
    public static void setScreenBrightness(Activity activity, int brightness) {
        if (activity == null) {
            Log.w(TAG, "screen brightness activity null");
            return;
        }

        float realBrightness = brightness * (1 / DEFAULT_SCREEN_BRIGHTNES);
        WindowManager.LayoutParams winManager = activity.getWindow().getAttributes();
        winManager.screenBrightness = realBrightness;
        activity.getWindow().setAttributes(winManager);
    }

    /**
     * Writes the system-wide brightness mode setting; a null resolver makes this a no-op.
     */
    public static void startAutoBrightness(ContentResolver resolver) {
        if (resolver == null) {
            return;
        }
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * Picks the sysfs node by chip type: QUALCOMM reads the bms node and divides the value by
     * 1000, HISI reads the Battery node as-is, and any other chip returns the caller's default
     * unchanged.
     */
    public static int getBatteryCapacityDesign(int defaultCapacity) {
        int designCapacity = defaultCapacity;
        if ("QUALCOMM".equals(PlatformUtils.getChipType())) {
            designCapacity = readNodeValue(BMS_CHARGE_FULL_DESIGN, defaultCapacity);
            designCapacity /= DEFAULT_QUALCOMM_VALUE;
        } else if ("HISI".equals(PlatformUtils.getChipType())) {
            designCapacity = readNodeValue(BATTERY_CHARGE_FULL_DESIGN, defaultCapacity);
        } else {
            designCapacity = defaultCapacity;
        }
        return designCapacity;
    }

    /**
     * Reads the node, removes the first carriage return or line feed and parses the rest as an
     * int. An empty read or an unparsable value, for example one with trailing spaces, leaves the
     * caller's default in place.
     */
    private static int readNodeValue(String path, int defaultCapacity) {
        if (path == null) {
            return defaultCapacity;
        }
        String capacity = FileOpenHelper.readFileWithoutNewLine(path);
        int capacityInt = defaultCapacity;
        if (!TextUtils.isEmpty(capacity)) {
            try {
                capacity = capacity.replaceFirst(REGEX, EMPTY_STRING);
                capacityInt = Integer.parseInt(capacity);
            } catch (NumberFormatException exception) {
                Log.e(TAG, "buffReader IOException: ");
            }
        }
        return capacityInt;
    }

    /**
     * Fills model and except from the product name and returns true when the name cannot be used
     * directly. Names containing "unknown" or starting with "hi" or "msm" fall back to the
     * lowercase system version as the model. Otherwise every "huawei " substring is removed and
     * the name is split on '-', so "huawei abc-xyz-1" gives model "abc" and except "xyz".
     */
    private static boolean getProductInfo(StringBuilder model, StringBuilder except) {
        String productName = Utils.getRoProductName();
        boolean isProductBlank = true;
        if (productName.contains(UNKNOWN) || productName.startsWith(HI) || productName.startsWith(MSM)) {
            model.append(DeviceInfo.getSystemVersionToLowerCase());
            isProductBlank = true;
        } else {
            productName = productName.replace(HUAWEI, "");
            String[] info = productName.split(STRING_LINE);
            model.append(info[0]);
            if (info.length > 1) {
                except.append(info[1]);
            }
            isProductBlank = false;
        }
        return isProductBlank;
    }

    /**
     * Opens platform_info.xml from the assets and walks each platform element and its phonemodel
     * children. Each phonemodel value holds ';'-separated model names, and the value attribute of
     * the first platform with a matching entry is returned. Parse failure, an IOException or no
     * match at all yields "unknown".
     */
    private static String getPlatformInfo(Context context) {
        if (context == null) {
            return UNKNOWN;
        }
        StringBuilder model = new StringBuilder();
        StringBuilder except = new StringBuilder();
        boolean isProductBlank = getProductInfo(model, except);
        String result = UNKNOWN;
        try {
            AssetManager manager = context.getResources().getAssets();
            InputStream inputStream = manager.open(PLATFORM_INFO_FILE_NAME);
            boolean isSuccess = XmlParseHelper.initXmlParseByPath(inputStream, context);
            if (!isSuccess) {
                return result;
            }
            NodeList nodeList = XmlParseHelper.getDocument().getElementsByTagName(PLATFORM_ELEMENT_TAG);
            int nodeNum = nodeList.getLength();
            for (int i = 0; i < nodeNum; i++) {
                Node node = nodeList.item(i);
                if (!(node instanceof Element)) {
                    continue;
                }
                Element platformElement = (Element) node;
                NodeList nodelist2 = platformElement.getElementsByTagName(PHONE_MODEL_ELEMENT_NAME);
                int models = nodelist2.getLength();
                for (int j = 0; j < models; j++) {
                    Node node2 = nodelist2.item(j);
                    if (!(node2 instanceof Element)) {
                        continue;
                    }
                    Element phonemodel = (Element) node2;
                    String phoneModel = phonemodel.getAttribute(VALUE_STR);
                    String[] equalModel = phoneModel.split(SEMICOLON);

                    // An index below the array length means one of the names matched; equal to the
                    // length means none did.
                    int index = getPlatformInfoMethods(equalModel, isProductBlank, model, except, phonemodel);
                    if (index >= equalModel.length) {
                        continue;
                    }
                    return platformElement.getAttribute(VALUE_STR);
                }
            }
        } catch (IOException exception) {
            Log.e(TAG, "IOException");
        }
        return result;
    }

    /**
     * Returns the index of the first entry that getInfoMethods accepts, or the array length when
     * none matches. The branch that returns 0 for a null argument is not reached from
     * getPlatformInfo, which always passes a split array and a cast element.
     */
    private static int getPlatformInfoMethods(String[] equalModel, boolean isProductBlank, StringBuilder model,
                                              StringBuilder except, Element phonemodel) {
        int i;
        boolean availableModelIsNull = (equalModel != null) && (phonemodel != null);
        if (!availableModelIsNull) {
            return 0;
        } else {
            for (i = 0; i < equalModel.length; i++) {
                if (getInfoMethods(equalModel[i], isProductBlank, model, except, phonemodel)) {
                    return i;
                }
            }
            return i;
        }
    }

    /**
     * Has two matching modes. For a blank product, an entry matches when it is a substring of the
     * model, which holds the system version string. For a real product, the model must equal the
     * entry exactly, and if the phonemodel has an except attribute, none of its ';'-separated
     * values may occur in the except text. Example: model "abc", except "xyz", entry "abc" with
     * except="xy;qq" is rejected because "xyz" contains "xy"; with except="qq" it is accepted.
     */
    private static boolean getInfoMethods(String equalModel, boolean isProductBlank, StringBuilder model,
                                          StringBuilder except, Element phonemodel) {
        boolean isEqual = !isProductBlank && model.toString().equals(equalModel);
        if (!isEqual) {
            if (isProductBlank && model.toString().contains(equalModel)) {
                return true;
            }
            Log.e(TAG, "PlatformInfoMethods");
        } else {
            if (!phonemodel.hasAttribute(EXCEPT)) {
                return true;
            }
            String exceptValue = phonemodel.getAttribute(EXCEPT);
            String[] except1 = exceptValue.split(SEMICOLON);
            int j;
            for (j = 0; j < except1.length; j++) {
                if (except.toString().contains(except1[j])) {
                    break;
                }
            }
            // j reaches the array length only when the loop finished without a break, meaning no
            // except value matched.
            if (j == except1.length && except1.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the matched platform string into the cached enum. Strings it does not know first set
     * UNKNOWN and then test the chip type suffix in the order HISI, QUALCOMM, MTK, so a later
     * match overwrites an earlier one. It must run before getProductPlatform or any isXxx platform
     * predicate gives a meaningful answer.
     */
    public static void setPltFormInfo(Context context) {
        if (context == null) {
            Log.w(TAG, "set platfrom info error");
            return;
        }
        String platFormInfo = getPlatformInfo(context);
        switch (platFormInfo) {
            case PLAT_K3V3:
                setProductPlatform(Constants.PlatformEnum.HISIK3V3);
                break;
            case PLAT_K3V5:
                setProductPlatform(Constants.PlatformEnum.HISIK3V5);
                break;
            case PLAT_K3V6:
                setProductPlatform(Constants.PlatformEnum.HISIK3V6);
                break;
            case PLAT_K3V7:
                setProductPlatform(Constants.PlatformEnum.HISIK3V7);
                break;
            case PLAT_V8R2:
                setProductPlatform(Constants.PlatformEnum.HISIV8R2);
                break;
            case PLAT_8916:
                setProductPlatform(Constants.PlatformEnum.QCOMM8916);
                break;
            case PLAT_8909:
                setProductPlatform(Constants.PlatformEnum.QCOMM8909);
                break;
            case PLAT_8939:
                setProductPlatform(Constants.PlatformEnum.QCOMM8939);
                break;
            case PLAT_K3V3PLUS:
                setProductPlatform(Constants.PlatformEnum.HISIK3V3PLUS);
                break;
            default:
                setProductPlatform(Constants.PlatformEnum.UNKNOWN);
                String chipType = PlatformUtils.getChipType();
                if (chipType.endsWith("HISI")) {
                    setProductPlatform(Constants.PlatformEnum.HISI);
                }
                if (chipType.endsWith("QUALCOMM")) {
                    setProductPlatform(Constants.PlatformEnum.QCOMM);
                }
                if (chipType.endsWith("MTK")) {
                    setProductPlatform(Constants.PlatformEnum.MTK);
                }
                break;
        }
    }

    /**
     * Compares against the cached platform, so this is false before setPltFormInfo has run; the
     * same holds for the predicates below.
     */
    public static boolean isK3V3P() {
        return getProductPlatform() == Constants.PlatformEnum.HISIK3V3PLUS;
    }

    public static boolean isK3V3() {
        return getProductPlatform() == Constants.PlatformEnum.HISIK3V3;
    }

    public static boolean isV8R2() {
        return getProductPlatform() == Constants.PlatformEnum.HISIV8R2;
    }

    public static boolean is8916() {
        return getProductPlatform() == Constants.PlatformEnum.QCOMM8916;
    }


    public static boolean is8909() {
        return getProductPlatform() == Constants.PlatformEnum.QCOMM8909;
    }


    public static boolean is8939() {
        return getProductPlatform() == Constants.PlatformEnum.QCOMM8939;
    }

    public static boolean isK3V5() {
        return getProductPlatform() == Constants.PlatformEnum.HISIK3V5;
    }

    /**
     * Substring test on the enum's string form, so the generic QCOMM value and the numbered 8916,
     * 8909 and 8939 variants all count; a null platform gives false.
     */
    public static boolean isQcomm() {
        return (getProductPlatform() != null) && (getProductPlatform().toString().contains("QCOMM"));
    }

    /**
     * Like isQcomm, it matches the generic HISI value and every HISI-prefixed variant.
     */
    public static boolean isHisi() {
        return (getProductPlatform() != null) && (getProductPlatform().toString().contains("HISI"));
    }

    /**
     * A missing command node counts as accessible; false only when the node exists and this
     * process cannot write it.
     */
    public static boolean isTpNodeCanAccess() {
        File file = new File(COMMAND_FILE_DIR);
        if (!file.exists()) {
            return true;
        } else if (!file.canWrite()) {
            Log.e(TAG, "UTILS_WRITE_DENIED");
            return false;
        }
        return true;
    }

    /**
     * Looks up a string resource by name in this app's own package; getIdentifier returns 0 for an
     * unknown name, which yields the empty string.
     */
    public static String getResString(Context context, String name) {
        if (context == null || name == null) {
            return EMPTY_STRING;
        }
        int res = context.getResources().getIdentifier(name, STRING, context.getPackageName());
        String result = EMPTY_STRING;
        if (res > 0) {
            result = context.getResources().getString(res);
        }
        return result;
    }

    /**
     * Loads AntiTheftManagerEx reflectively and records its status as a parameter item; a missing
     * class becomes null, which addInfoItem ignores. An UnsupportedOperationException raised while
     * adding is logged and swallowed.
     */
    public static void saveAntiThefStatus() {
        Optional<Class<?>> optClass = CompatUtils.getClass(ANTI_THEFT_MANAGER_CLASS_NAME);
        Class<?> clazz = optClass.orElse(null);
        try {
            addInfoItem(clazz);
        } catch (UnsupportedOperationException exception) {
            Log.e(TAG, "invokeMethod getPublickey failed");
        }
    }

    /**
     * Adds an item only when anti-theft is supported, keyed "isAntiTheftEnabled" with getEnable's
     * result as "true" or "false".
     */
    private static void addInfoItem(Class<?> clazz) {
        if (clazz == null) {
            Log.w(TAG, "AntiTheftManagerEx is null");
            return;
        }
        if (isAntiTheftSupported(clazz)) {
            boolean isSupport = isEnable(clazz);

            Map<String, String> item = new HashMap<>(DEFAULT_SIZE);
            item.put("itemKeyName", ITEM_KEY_VALUE);
            item.put(VALUE_KEY, String.valueOf(isSupport));

            ParametersUtils.addInfoItem(item);
        }
    }

    /**
     * A null or non-Boolean result from the reflective call counts as unsupported.
     */
    private static boolean isAntiTheftSupported(Class<?> clazz) {
        boolean isSupport = false;
        Object support = CompatUtils.invokeMethod(ANTI_THEFT_MANAGER_METHOD_NAME, clazz, null);
        if (support instanceof Boolean) {
            isSupport = (boolean) support;
        }
        return isSupport;
    }

    /**
     * A null or non-Boolean result from getEnable counts as disabled.
     */
    private static boolean isEnable(Class<?> clazz) {
        boolean enable = false;
        Object isEnable = CompatUtils.invokeMethod(GET_ENABLE_METHOD_NAME, clazz, null);
        if (isEnable instanceof Boolean) {
            enable = (boolean) isEnable;
        }
        return enable;
    }

    /**
     * Returns the app's display label, or the package name itself when the context is null or the
     * package is not installed.
     */
    public static String getProgramNameByPackageName(Context context, String packageName) {
        if (context == null) {
            Log.w(TAG, "ProgramNameByPackageName error");
            return packageName;
        }

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException exception) {
            return packageName;
        }
    }

    /**
     * Appends every element followed by the separator and then cuts off the last character, so [a,
     * b] with ',' gives "a,b". Null elements appear as "null".
     */
    public static String listToString(List<?> array, char split) {
        if (NullUtil.isNull(array)) {
            return EMPTY_STRING;
        }
        StringBuilder builder = new StringBuilder(INIT_LIST_SIZE);
        for (Object item : array) {
            builder.append(item).append(split);
        }
        int length = 1;
        return builder.toString().substring(0, builder.toString().length() - length);
    }

    /**
     * Rounds half-up to one decimal place, so 3.14159 becomes 3.1, then narrows the result to
     * float.
     */
    public static float roundNumber(double source) {
        int scale = 1;
        return (float) roundNumber(source, scale);
    }

    /**
     * new BigDecimal(double) uses the exact binary value, so a decimal that sits just below a .5
     * boundary in binary rounds down. NaN and infinities make BigDecimal throw
     * NumberFormatException and are returned unchanged.
     */
    public static double roundNumber(double source, int scale) {
        try {
            BigDecimal decimal = new BigDecimal(source);
            return decimal.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (NumberFormatException exception) {
            Log.e(TAG, "roundNumber error!");
        }
        return source;
    }

    public static double getEmuiVersion() {
        return getEmuiVersion(true);
    }

    /**
     * On HarmonyOS the HarmonyOS version plus 10 is returned, so "2.0.0" becomes 2.00 + 10 = 12.0;
     * other systems read the EMUI property directly.
     */
    public static double getEmuiVersion(boolean fullVersion) {
        if (isHarmonyOs()) {
            Log.i(TAG, "current system is HarmonyOS");
            return getHarmonyOsVersion(fullVersion) + HARMONY_VERSION_ADD_VALUE;
        } else {
            return getEmuiPropertyVersion(fullVersion);
        }
    }

    /**
     * Reports HarmonyOS only when the EMUI property already reads 11.0 or higher and the OS brand
     * is "harmony". A platform without BuildEx.getOsBrand yields false.
     */
    public static boolean isHarmonyOs() {
        if (getEmuiPropertyVersion(true) < EMUI_11_0) {
            return false;
        }
        try {
            return "harmony".equals(BuildEx.getOsBrand());
        } catch (NoSuchMethodError exception) {
            Log.e(TAG, "getOsBrand error");
        }
        return false;
    }

    /**
     * Unlike the EMUI property, no leading token is dropped here; the first two or three tokens
     * form the number, and a missing property gives 0.
     */
    public static double getHarmonyOsVersion(boolean fullVersion) {
        String harmonyOsVersion = SystemPropertiesEx.get(HARMONYOS_VERSION_KEY);
        if (NullUtil.isNull(harmonyOsVersion)) {
            return 0;
        }
        String[] splitList = harmonyOsVersion.replaceAll(EMUI_VERSION_SPLITTER, " ").split(" ");
        return getDoubleVersion(splitList, fullVersion);
    }

    /**
     * Replaces ']', '_' and '.' with spaces, splits, and drops token 0. Example: "prefix_11.0.1"
     * gives tokens prefix, 11, 0, 1, then 11, 0, 1, which is 11.01 in full form and 11.0
     * otherwise. A missing property or a single token gives 0.
     */
    public static double getEmuiPropertyVersion(boolean fullVersion) {
        String emuiVersion = SystemPropertiesEx.get(EMUI_VERSION_KEY);
        if (NullUtil.isNull(emuiVersion)) {
            return 0;
        }
        String[] emuiSplit = emuiVersion.replaceAll(EMUI_VERSION_SPLITTER, " ").split(" ");
        if (emuiSplit.length > 1) {
            String[] emui11Split = new String[emuiSplit.length - 1];
            System.arraycopy(emuiSplit, 1, emui11Split, 0, emuiSplit.length - 1);
            return getDoubleVersion(emui11Split, fullVersion);
        }
        return 0;
    }

    /**
     * Joins the first two tokens with a dot and, in full form, appends the third with no dot, so
     * 9, 1, 1 gives 9.11. Fewer than two tokens, or text that does not parse as a double, such as
     * an empty token left by adjacent separators, gives 0.
     */
    private static double getDoubleVersion(String[] arrayEmui, boolean fullVersion) {
        if (NullUtil.isNull(arrayEmui)) {
            return 0;
        }
        if (arrayEmui.length > 1) {
            try {
                String versionStr = arrayEmui[0] + "." + arrayEmui[1];
                if (arrayEmui.length > 2 && fullVersion) {
                    versionStr += arrayEmui[2];
                }
                return Double.parseDouble(versionStr);
            } catch (NumberFormatException exception) {
                Log.e(TAG, "get EMUI Property version error.");
            }
        }
        return 0;
    }

    /**
     * On HarmonyOS the property is converted by convertHarmonyOsToEmui. Otherwise tokens 1 and 2,
     * plus token 3 when present, are joined with dots, so "prefix_11.0.1" gives "11.0.1"; fewer
     * than three tokens give the empty string.
     */
    public static String getEmuiVersionStr() {
        if (isHarmonyOs()) {
            return convertHarmonyOsToEmui(SystemPropertiesEx.get(HARMONYOS_VERSION_KEY));
        } else {
            String[] emuiSplit = SystemPropertiesEx.get(EMUI_VERSION_KEY).replaceAll(EMUI_VERSION_SPLITTER, " ")
                    .split(" ");
            String version = EMPTY_STRING;
            if (emuiSplit.length > DEFAULT_VALUE_TWO) {
                version = emuiSplit[EMUI_INDEX] + PERIOD_STRING + emuiSplit[DEFAULT_VALUE_TWO];
            }
            if (emuiSplit.length > DEFAULT_VALUE_THREE) {
                version = version + PERIOD_STRING + emuiSplit[DEFAULT_VALUE_THREE];
            }
            return version;
        }
    }

    public static String getOriginalEmuiVersionStr() {
        return SystemPropertiesEx.get(EMUI_VERSION_KEY);
    }

    /**
     * Covers EMUI 8.0 up to but not including 9.0 on the mapped scale.
     */
    public static boolean isEmui8x() {
        double version = getEmuiVersion();
        return version >= EMUI_8_0 && version < VERSION_P;
    }

    /**
     * Covers 9.0 up to but not including 10.0, so 9.11 counts.
     */
    public static boolean isEmuiNinex() {
        double version = getEmuiVersion();
        return version >= VERSION_P && version < EMUI_10_0;
    }

    /**
     * HarmonyOS devices also pass, since their versions are mapped to 12 and above.
     */
    public static boolean isEmuiAbove10x() {
        double version = getEmuiVersion();
        return version >= EMUI_10_0;
    }

    public static boolean isEmuiAbove11x() {
        double version = getEmuiVersion();
        return version >= EMUI_11_0;
    }


    /**
     * Below EMUI 11 this always reports true without reading anything; from 11 on it reads the
     * power-saving property, with false as the default.
     */
    public static boolean isPowerSavingMode() {
        if (isEmuiAbove11x()) {
            return SystemPropertiesEx.getBoolean(RO_POWER_SAVING_MODE, false);
        } else {
            return true;
        }
    }

    /**
     * Reads SmartModeStatus from system settings; only the value 4 counts as low-power mode, and a
     * missing setting reads as 0.
     */
    public static boolean isHwLowPowerModeOn(Context context) {
        int mode = Settings.System.getInt(context.getContentResolver(), SMART_MODE_STATUE, 0);
        Log.i(TAG, "isHwLowPowerModeOn:" + mode);
        return mode == LOW_POWER_MODE_ON;
    }

    public static boolean isOpenVibrateInputDevices(Context context) {
        int value = Settings.System.getInt(context.getContentResolver(), VIBRATE_INPUT_DEVICES, 0);
        Log.i(TAG, "isOpenVibrateInputDevices:" + value);
        return value > 0;
    }

    /**
     * Reads the smart power property as an int; only exactly 1 counts as on.
     */
    public static boolean isSmartPowerMode() {
        int value = SystemPropertiesEx.getInt(SMART_MODE_STATUE_REPAIRMODE, 0);
        Log.i(TAG, "isSmartPowerMode:" + value);
        return value == 1;
    }

    /**
     * True from version 9.0 on, the same threshold that isNotificationEnable uses to choose its
     * code path.
     */
    public static boolean isSupportNewVersion() {
        double version = getEmuiVersion();
        return version >= VERSION_P;
    }

    /**
     * False for a null context or when the keyguard service is not a KeyguardManager.
     */
    public static boolean checkScreenIsLocked(Context context) {
        if (context == null) {
            Log.w(TAG, "check screen lock error");
            return false;
        }
        Object instance = context.getSystemService(Context.KEYGUARD_SERVICE);
        if (instance instanceof KeyguardManager) {
            KeyguardManager mKeyguardManager = (KeyguardManager) instance;
            return mKeyguardManager.isKeyguardLocked();
        }
        return false;
    }

    /**
     * Null elements become empty strings and the separator goes between elements only, so [a,
     * null, c] with "," gives "a,,c"; an empty or null list gives "".
     */
    public static String spliceStrings(List<String> strings, String separator) {
        if (strings == null) {
            return EMPTY_STRING;
        }
        int size = strings.size();
        String sliceString = EMPTY_STRING;
        for (int i = 0; i < size; i++) {
            String value = strings.get(i);
            if (value == null) {
                value = EMPTY_STRING;
            }
            if (i == size - 1) {
                sliceString += value;
            } else {
                sliceString = sliceString + value + separator;
            }
        }
        return sliceString;
    }

    public static String getAppDataDir(Context context) {
        if (context == null) {
            return null;
        }
        return getAppDataDirNew(context);
    }

    /**
     * API 24 and later use getDataDir; older releases take the parent of the files directory.
     */
    private static String getAppDataDirNew(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getDataDir().getPath();
        } else {
            return context.getFilesDir().getParent();
        }
    }

    /**
     * Versions at or above 9.1 qualify and those below 9.0 do not. In between, the answer depends
     * on ro.comp.product_version not containing "9.0", so a 9.0 device whose component version
     * lacks "9.0" still qualifies.
     */
    public static boolean isSupportHiviewLog() {
        double version = getEmuiVersion();
        if (version >= VERSION_HIVIEW_SUPPORT) {
            return true;
        }
        if (version < VERSION_P) {
            return false;
        }
        String compProductVersion = SystemPropertiesEx.get(COMP_PRODUCT_VERSION);
        return !compProductVersion.contains(VERSION_P_STR);
    }

    /**
     * Returns TaskItems from ordered_detect_items.xml in document order. A null context gives an
     * empty list, and a load or parse failure keeps whatever was read so far. The stream is closed
     * in finally whether or not parsing succeeded.
     */
    public static List<TaskItem> loadOrderedItem(Context context) {
        List<TaskItem> taskItemList = new ArrayList<>(TASK_ITEMS_LIST_SIZE);
        if (context == null) {
            return taskItemList;
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getPackageManager().getResourcesForApplication(context.getPackageName())
                    .getAssets().open(TASK_ITEM_NAME);
            parseXml(inputStream, taskItemList);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "NameNotFoundException load asset failed");
        } catch (IOException exception) {
            Log.e(TAG, "load asset failed");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    Log.i(TAG, "inputStream exception");
                }
            }
        }
        return taskItemList;
    }

    /**
     * Pulls events until END_DOCUMENT, handing each one to setTaskList; a parser or I/O error ends
     * the loop but keeps the items already added.
     */
    private static void parseXml(InputStream inputStream, List<TaskItem> taskItemList) {
        XmlPullParser parser = XmlInsertUtils.newPullParser();
        try {
            parser.setInput(inputStream, DEFAULT_CHARSET);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                setTaskList(taskItemList, parser, eventType);
                eventType = parser.next();
            }
        } catch (XmlPullParserException exception) {
            Log.e(TAG, "load xml error ");
        } catch (IOException exception) {
            Log.e(TAG, "load xml error ");
        }
    }

    /**
     * Acts only on TaskItem start tags and reads name and type in the tag's own namespace; an
     * attribute that is absent comes back as null and is passed into TaskItem as-is.
     */
    private static void setTaskList(List<TaskItem> taskItemList, XmlPullParser parser, int eventType) {
        if (eventType == XmlPullParser.START_TAG && TASK_ITEM_TAG.equals(parser.getName())) {
            String namespace = parser.getNamespace();
            String taskName = parser.getAttributeValue(namespace, NAME_TAG);
            String type = parser.getAttributeValue(namespace, TYPE_TAG);
            TaskItem taskItem = new TaskItem(taskName, type);
            taskItemList.add(taskItem);
        }
    }

    /**
     * Prefers the lowercase "battery" node and falls back to the capitalised "Battery" node when
     * the first does not exist; -1 means empty or unparsable.
     */
    public static int chargeFullDesign() {
        String path = "/sys/class/power_supply/battery/charge_full_design";
        boolean exist = Utils.isFileExists(path);
        return readValue(exist ? path : BATTERY_CHARGE_FULL_DESIGN);
    }

    /**
     * Uses the same lowercase-then-capitalised fallback for the current full-charge value.
     */
    public static int chargeFull() {
        String path = "/sys/class/power_supply/battery/charge_full";
        boolean exist = Utils.isFileExists(path);
        return readValue(exist ? path : "/sys/class/power_supply/Battery/charge_full");
    }

    /**
     * Trims the text and parses it as an int; an empty read or a parse failure gives -1.
     */
    private static int readValue(String path) {
        String valueString = Utils.readFileByChars(path).trim();
        if (TextUtils.isEmpty(valueString)) {
            return -1;
        }

        int result = -1;
        try {
            result = Integer.parseInt(valueString);
        } catch (NumberFormatException exception) {
            Log.e(TAG, "parse int failed,the value = " + valueString);
        }
        return result;
    }

    /**
     * Returns 0 for a null context, an empty package name or a package that is not installed. From
     * API 28 the long version code is used; earlier releases use the int versionCode field.
     */
    public static long getAppVersionCode(Context context, String packageName) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return 0;
        }
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "packageName is null");
            return 0;
        }

        long versionCode = 0;
        try {
            PackageInfo info = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(packageName, FLAGS);
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                versionCode = info.getLongVersionCode();
            } else {
                versionCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "nameNotFoundException");
        }

        return versionCode;
    }

    /**
     * A missing service package reads as version 0, so this is false for any positive required
     * version and true only when the installed code is at least appVersion.
     */
    public static boolean isServiceAppUpdatedByVersionCode(Context context, long appVersion) {
        final long appVersionCode = getAppVersionCode(context, ServicePackageUtil.getPackageName());
        if (appVersionCode < appVersion) {
            Log.d(TAG, "appVersionCode: " + appVersionCode + ", ServiceApp is not updated");
            return false;
        }
        return true;
    }

    /**
     * Broadcasts a success result ("1") for the fault id to all users; only receivers holding the
     * smart-notify permission get it. The receiver from registerClearFrequencyBroadCast reacts by
     * removing that fault's stored time.
     */
    public static void sendClearFrequencyBroadcast(String mFaultId, Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        if (TextUtils.isEmpty(mFaultId)) {
            Log.e(TAG, "faultId is empty");
            return;
        }

        Intent intent = new Intent(ARBITRATION_NOTIFY_HICURE_RESULT_ACTION);
        intent.putExtra(EXTRA_HICURE_FAULT_ID, mFaultId);
        intent.putExtra(KEY_REPAIR_RESULT, SUCCESS_STATUS);

        context.sendBroadcastAsUser(intent, UserHandleEx.ALL, SMART_NOFITY_PERMISSION);
    }

    /**
     * Requires the accessibility master switch to be 1 and the enabled-services list to contain
     * the flattened component of either of the two screen reader services. The match is a plain
     * substring test on that list.
     */
    public static boolean isScreenReaderEnabled(Context context) {
        if (context == null) {
            return false;
        }
        int value = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        boolean isSpeakerPasswordEnabled = value == 1;
        if (!isSpeakerPasswordEnabled) {
            return false;
        }
        String servicesList = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(servicesList)) {
            return false;
        }

        ComponentName component = new ComponentName("com.google.android.marvin.talkback",
                "com.google.android.marvin.talkback.TalkBackService");
        ComponentName yellowpage = new ComponentName("com.bjbyhd.screenreader_huawei",
                "com.bjbyhd.screenreader_huawei.ScreenReaderService");
        boolean isTalkBackOpened = servicesList.contains(component.flattenToString());
        boolean isYellowPageOpened = servicesList.contains(yellowpage.flattenToString());

        return isTalkBackOpened || isYellowPageOpened;
    }

    /**
     * Registers a receiver that accepts the broadcast only from senders holding the smart-notify
     * permission. On a success result it removes the fault id key from the last_detect_time
     * preferences. The caller owns the returned receiver and must unregister it with the same
     * context.
     */
    public static Optional<BroadcastReceiver> registerClearFrequencyBroadCast(Context context) {
        if (context == null) {
            Log.e(TAG, "context null");
            return Optional.empty();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ARBITRATION_NOTIFY_HICURE_RESULT_ACTION);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String faultId = EMPTY_STRING;
                String hiRepairResult = EMPTY_STRING;
                if (context == null || intent == null) {
                    Log.e(TAG, "context or intent is null");
                    return;
                }
                if (!ARBITRATION_NOTIFY_HICURE_RESULT_ACTION.equals(intent.getAction())) {
                    return;
                }
                // A malformed parcel leaves the empty defaults, which never equal "1", so nothing
                // is removed.
                try {
                    faultId = intent.getStringExtra(EXTRA_HICURE_FAULT_ID);
                    hiRepairResult = intent.getStringExtra(KEY_REPAIR_RESULT);
                } catch (BadParcelableException exception) {
                    Log.i(TAG, "The BadParcelable is Illegal");
                }

                if (SUCCESS_STATUS.equals(hiRepairResult)) {
                    SharedPreferences preferences =
                            context.getSharedPreferences(LAST_DETECT_TIME_SHARE_PREF_FILE_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove(faultId);
                    editor.apply();
                }
            }
        };
        context.registerReceiver(receiver, filter, SMART_NOFITY_PERMISSION, null);
        return Optional.ofNullable(receiver);
    }

    /**
     * Stores the flag under "interupt"; apply updates the in-memory value at once, so
     * isDetectInterupt sees it immediately even before the disk write finishes.
     */
    public static void setDetectInterupt(Context context, boolean flag) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        SharedPreferences preferences =
                context.getSharedPreferences(DETECT_INTERUPT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("interupt", flag);
        editor.apply();
    }

    /**
     * Returns false for a null context or when the flag was never written.
     */
    public static boolean isDetectInterupt(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return false;
        }
        SharedPreferences preferences =
                context.getSharedPreferences(DETECT_INTERUPT_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("interupt", false);
    }

    /**
     * An interrupt ends the sleep early; the exception is logged and the method simply returns.
     */
    public static void threadSleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException exception) {
            Log.w(TAG, "thread wait error");
        }
    }

    /**
     * Falls back to the default when SystemPropertiesEx or its method is not present at runtime;
     * the String and int variants below do the same.
     */
    public static boolean getSystemPropertyBoolean(String name, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            value = SystemPropertiesEx.getBoolean(name, defaultValue);
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get prop error");
        }
        return value;
    }

    public static String getSystemPropertyString(String name, String defaultValue) {
        String value = defaultValue;
        try {
            value = SystemPropertiesEx.get(name, defaultValue);
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get prop error");
        }
        return value;
    }

    public static int getSystemPropertyInt(String name, int defaultValue) {
        int value = defaultValue;
        try {
            value = SystemPropertiesEx.getInt(name, defaultValue);
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get prop error");
        }
        return value;
    }

    /**
     * Accepts a package that is an updated system app, has a launcher icon, or is a home app,
     * checked in that order with short-circuiting.
     */
    public static boolean isApkNameValid(Context context, String packageName) {
        return isUpdateSystemApp(context, packageName)
                || isEntryIconApp(context, packageName)
                || isLauncherSystemApp(context, packageName);
    }

    /**
     * Only system apps that have been updated set FLAG_UPDATED_SYSTEM_APP, so unmodified system
     * apps and ordinary apps return false here.
     */
    private static boolean isUpdateSystemApp(Context context, String packageName) {
        try {
            if (context == null || packageName == null) {
                return false;
            }
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        } catch (PackageManager.NameNotFoundException exception) {
            Log.i(TAG, "PackageManager.NameNotFoundException");
        }
        return false;
    }

    /**
     * True when any launcher-category main activity belongs to the package.
     */
    private static boolean isEntryIconApp(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(resolveIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (TextUtils.equals(resolveInfo.activityInfo.packageName, packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the package provides a home-category main activity, meaning it can act as a
     * launcher.
     */
    private static boolean isLauncherSystemApp(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
        resolveIntent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(resolveIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (TextUtils.equals(resolveInfo.activityInfo.packageName, packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the uid first, using -1 when the package is not found. From version 9.0 it asks
     * HwNotificationManagerEx directly. Older systems chain reflection:
     * ServiceManager.getService("notification"), then INotificationManager.Stub.asInterface, then
     * areNotificationsEnabledForPackage, and a non-Boolean result counts as disabled.
     */
    public static boolean isNotificationEnable(Context context, String packageName) {
        boolean enable = false;
        int uid = 0;
        try {
            uid = context.getPackageManager().getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException exception) {
            Log.d(TAG, packageName + "not found");
            uid = -1;
        }
        if (isSupportNewVersion()) {
            IHwNotificationManager notificationManager = HwNotificationManagerEx.getNotificationManager();
            try {
                enable = notificationManager.areNotificationsEnabledForPackage(packageName, uid);
            } catch (RemoteException exception) {
                Log.d(TAG, "NotificationManager RemoteException");
            }
        } else {
            Optional<Class<?>> optClzService = CompatUtils.getClass(ANDROID_OS_SERVICE_MANAGER);
            Object obj = CompatUtils.invokeMethod(GET_SERVICE, optClzService.orElse(null),
                    Context.NOTIFICATION_SERVICE);
            Optional<Class<?>> optClzStub = CompatUtils.getClass(ANDROID_APP_INOTIFICATION_MANAGER_STUB);
            Object notificaMagr = CompatUtils.invokeMethod(AS_INTERFACE, optClzStub.orElse(null), obj);
            obj = CompatUtils
                    .invokeMethod(ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE, notificaMagr, packageName, uid);
            Optional<Boolean> resultEnable = Utils.safeTypeConvert(obj, Boolean.class);
            enable = resultEnable.orElse(false);
        }
        return enable;
    }

    /**
     * Uses the caller's default for a null context, an empty key or a setting that does not exist.
     */
    public static int getGlobalIntSetting(Context context, String key, int defaultValue) {
        if (NullUtil.isNull(context) || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        int value = DEFAULT_VALUE;
        try {
            value = Settings.Global.getInt(context.getContentResolver(), key);
        } catch (Settings.SettingNotFoundException exception) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Treats the expression as '|'-separated alternatives of the form "op:VERSION", for example
     * "ge:EMUI10.0|lt:HarmonyOS2.0", and returns true as soon as one holds. An empty expression
     * always passes; a null argument never does.
     */
    public static boolean isEmuiVersionEnable(String supportVersion, String versionExpress) {
        if (supportVersion == null || versionExpress == null) {
            return false;
        }
        if ("".equals(versionExpress)) {
            return true;
        }
        String[] express = versionExpress.split(SPLITOR);
        for (String temp : express) {
            if (temp == null) {
                continue;
            }
            if (parseEmuiExpress(supportVersion, temp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits on ':' and uses only field 0, the operator, and field 1, the version; anything after
     * a second ':' is ignored. A HarmonyOS version is mapped by adding 10, so "HarmonyOS2.0"
     * becomes "12.0", while an EMUI version only loses its prefix. gt needs compareVersion to
     * return exactly 1, lt exactly -1 and eq exactly 0; any other result satisfies only ne, and an
     * unknown operator gives false.
     */
    private static boolean parseEmuiExpress(String supportVersion, String versionExpress) {
        boolean enable = false;
        String[] logic = versionExpress.split(EXPRESS_SPLITOR);
        if (logic.length < EXPRESS_LEGAL_LEN) {
            return false;
        }
        String emuiVersion;
        // HarmonyOS is tested before EMUI, so a field containing both prefixes is treated as
        // HarmonyOS.
        if (logic[1].contains(HARMONYOS_STR)) {
            emuiVersion = convertHarmonyOsToEmui(logic[1].replace(HARMONYOS_STR, ""));
        } else if (logic[1].contains(EMUI_STR)) {
            emuiVersion = logic[1].replace(EMUI_STR, "");
        } else {
            Log.e(TAG, "parseEmuiExpress: invalid prefix string");
            return false;
        }
        int checkVersion = CompareVersionUtil.compareVersion(supportVersion, emuiVersion);
        switch (logic[OPERATOR_INDEX]) {
            case LOGIC_TYPE_GT:
                if (checkVersion == HIGHER_VERSION) {
                    enable = true;
                }
                break;
            case LOGIC_TYPE_GE:
                if (checkVersion == EQUAL_VERSION || checkVersion == HIGHER_VERSION) {
                    enable = true;
                }
                break;
            case LOGIC_TYPE_LT:
                if (checkVersion == LOWER_VERSION) {
                    enable = true;
                }
                break;
            case LOGIC_TYPE_LE:
                if (checkVersion == LOWER_VERSION || checkVersion == EQUAL_VERSION) {
                    enable = true;
                }
                break;
            case LOGIC_TYPE_EQ:
                if (checkVersion == EQUAL_VERSION) {
                    enable = true;
                }
                break;
            case LOGIC_TYPE_NE:
                if (checkVersion != EQUAL_VERSION) {
                    enable = true;
                }
                break;
            default:
                enable = false;
                break;
        }
        return enable;
    }

    /**
     * Splits on ']', '_' or '.', adds 10 to the major part and rejoins with dots, so "2.0.1"
     * becomes "12.0.1". A single token, or a major part that is not numeric, leaves the empty
     * string.
     */
    private static String convertHarmonyOsToEmui(String harmonyOsVersion) {
        String versionTmp = EMPTY_STRING;
        String[] versionCodes = harmonyOsVersion.split(EMUI_VERSION_SPLITTER);
        try {
            if (versionCodes.length > 1) {
                int harmonyOsMainVersion = Integer.parseInt(versionCodes[0]) + HARMONY_VERSION_ADD_VALUE;
                versionTmp = harmonyOsMainVersion + PERIOD_STRING + versionCodes[1];
            }
            if (versionCodes.length > DEFAULT_VALUE_TWO) {
                versionTmp += PERIOD_STRING + versionCodes[DEFAULT_VALUE_TWO];
            }
        } catch (NumberFormatException exception) {
            Log.e(TAG, "NumberFormatException: convertHarmonyOsToEmui error");
        }
        return versionTmp;
    }

    /**
     * Does nothing for a null context or when the EMUI SDK level is below 19. Otherwise it calls
     * HwWindowManager.setGestureNavMode with a null receiver, and each reflection failure is only
     * logged.
     */
    public static void setGestureNavigation(Context context, int flagResetModeNv, int flagModeNv, int flagSleepNv) {
        if (NullUtil.isNull(context)) {
            return;
        }
        if (Utils.getEmuiSdkInt() < 19) {
            return;
        }
        try {
            Class mTestClass = Class.forName(CLASS_NAME_HW_WINDOW_MANAGER);
            Method method = mTestClass.getMethod(METHOD_SET_GESTURE_NAV_MODE,
                    Context.class, int.class, int.class, int.class);
            method.invoke(null, context, flagResetModeNv, flagModeNv, flagSleepNv);
        } catch (ClassNotFoundException exception) {
            Log.e(TAG, "initGestureNavigation: ClassNotFoundException");
        } catch (NoSuchMethodException exception) {
            Log.e(TAG, "initGestureNavigation: NoSuchMethodException");
        } catch (IllegalAccessException exception) {
            Log.e(TAG, "initGestureNavigation: IllegalAccessException");
        } catch (InvocationTargetException exception) {
            Log.e(TAG, "initGestureNavigation: InvocationTargetException");
        }
    }

    /**
     * Returns up to 50 tasks; since Android 5.0 getRunningTasks reports only the caller's own
     * tasks and a few non-sensitive ones such as home.
     */
    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(Context context) {
        if (NullUtil.isNull(context)) {
            return new ArrayList<>(0);
        }
        Optional<ActivityManager> manager =
                Utils.safeTypeConvert(context.getSystemService(Context.ACTIVITY_SERVICE), ActivityManager.class);
        return manager.orElse(null).getRunningTasks(RUNNING_APP_MAX_NUM);
    }

    /**
     * A task counts when either its top or its base activity belongs to the package.
     */
    public static boolean isAppRunning(List<ActivityManager.RunningTaskInfo> taskList, String packageName) {
        if (NullUtil.isNull(taskList)) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo taskInfo : taskList) {
            if (taskInfo.topActivity.getPackageName().equals(packageName)
                    || taskInfo.baseActivity.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty when the package is not installed; the lookup goes through the application context's
     * package manager.
     */
    public static Optional<Drawable> getAppIcon(Context context, String packageName) {
        try {
            Context appContext = context.getApplicationContext();
            PackageManager packageManager = appContext.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            return Optional.of(packageManager.getApplicationIcon(appInfo));
        } catch (PackageManager.NameNotFoundException exception) {
            return Optional.empty();
        }
    }

    /**
     * From API 27 uses setShowWhenLocked; on older releases it adds FLAG_SHOW_WHEN_LOCKED to the
     * window, or only logs when there is no window.
     */
    public static void activityShowWhenLocked(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
            return;
        }

        Window window = activity.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            Log.e(TAG, "window is null");
        }
    }

    public static boolean isCancelDetect() {
        return mIsCancelDetect;
    }

    public static void setIsCancelDetect(boolean isCancelDetect) {
        CommonUtils.mIsCancelDetect = isCancelDetect;
    }

    /**
     * Order matters: isWifiApEnable indexes this enum by the reflected state number, so
     * WIFI_AP_STATE_ENABLED must stay at ordinal 3.
     */
    public enum WifiApState {
        WIFI_AP_STATE_DISABLING,
        WIFI_AP_STATE_DISABLED,
        WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED,
        WIFI_AP_STATE_FAILED
    }

    /**
     * Example: testResult 0 and calculateResult -3 give -3, because -3 is checked before 0; two
     * values outside {1, -3, -4, 0} give -1.
     */
    public static int checkTestResult(int testResult, int calculateResult) {
        // The first result code found in this order wins: 1, -3, -4, 0; otherwise -1
        if (testResult == 1 || calculateResult == 1) {
            return 1;
        } else if (testResult == -3 || calculateResult == -3) {
            return -3;
        } else if (testResult == -4 || calculateResult == -4) {
            return -4;
        } else if (testResult == 0 || calculateResult == 0) {
            return 0;
        } else {
            return -1;
        }
    }

}
