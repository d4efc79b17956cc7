/*
 * Static helpers for the detection app: they read and write small sysfs and proc files, keep
 * values in SharedPreferences, read and change system settings, build detection numbers and rule
 * checks, and sign server requests. Most methods hold no state. Four static flags (detection, side
 * detection, final test and consumption) are set by callers and later read by getDetectType,
 * isCheckedRuleAttribute and getSideConnectType, so they must be set before a rule check runs.
 * saveSystemStates stores device switches in "current_preferences", and restoreSystemStates reads
 * them back through isPartialApparatusSate, so a save has to come before the restore. The storage
 * test pairs isFileWriteTest, which writes 1024 numbered lines, with isFileReadTest, which checks
 * them in order; request signing runs getOriginalSignatureData, getSignatures and getNspKey, and
 * getRequestBody then carries the key.
 */
package com.huawei.hwdetectrepair.commonlibrary;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.huawei.android.net.wifi.WifiManagerCommonEx;
import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.provider.SettingsEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.connection.signature.KeyBean;
import com.huawei.hwdetectrepair.commonlibrary.connection.signature.SecureUtils;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Rule;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.AesGcm;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;
import com.huawei.libcore.io.ExternalStorageFile;
import com.huawei.libcore.io.ExternalStorageFileInputStream;
import com.huawei.libcore.io.ExternalStorageFileOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * this is tools class.
 */
public class Utils {
    /**
     * hw not detected.
     */
    public static final String HW_NOT_DETECTED_STRING = "Not detected";

    /**
     * hw overtime.
     */
    public static final String HW_OVER_TIME_OCCURRED_STRING = "Overtime";

    /**
     * emui version o.
     */
    public static final int EMUI_VERSION_O = 8;

    /**
     * check rule black product.
     */
    public static final int CHECK_RULE_BLACK_PRODUCT = 0;

    /**
     * check rule by detect scene.
     */
    public static final int CHECK_RULE_DETECT_SCENE = 1;

    /**
     * side detection type usb.
     */
    public static final int SIDE_DETECTION_TYPE_USB = 4;

    /**
     * side detection type wifi.
     */
    public static final int SIDE_DETECTION_TYPE_WIFI = 5;

    /**
     * side detection type lan.
     */
    public static final int SIDE_DETECTION_TYPE_LAN = 6;

    /**
     * need encrypt.
     */
    public static final boolean IS_NEED_ENCRYPT = true;

    /**
     * time bits by second.
     */
    public static final long LONG_TIME_BITS_BY_S = 10L;

    /**
     * smart network default.
     */
    public static final int SMART_NETWORK_DEFAULT = -1;

    /**
     * smart network off.
     */
    public static final int SMART_NETWORK_OFF = 0;

    /**
     * smart network on.
     */
    public static final int SMART_NETWORK_ON = 1;

    private static final String TAG = "Utils";

    private static final int BATTERY_DISABLE_MODE = 2;

    private static final int BATTERY_NORMAL_MODE = 1;

    /**
     * Returned by the int and long preference getters when the context is null, and used as the
     * default for a missing key. The SettingsEx per-user calls also pass it as the user id, so
     * they target user 0.
     */
    private static final int DEFAULT_PREF_VALUE = 0;

    /**
     * Returned by the int and long preference getters only when getSharedPreferences yields null,
     * so callers can tell that case from a missing key, which yields 0.
     */
    private static final int FAULT_PREF_VALUE = -1;

    private static final String DEFAULT_PREF_STRING_VALUE = "";

    private static final int BRIGHTNESS_DEFAULT_VALUE = -1;

    private static final int AIRPLANE_MODE_STATE_ENABLED = 1;

    private static final int PERFORMANCE_MODE = 5;

    private static final String SMART_MODE_STATUS = "SmartModeStatus";

    private static final String CHANGE_MODE_ACTION = "huawei.intent.action.POWER_MODE_CHANGED_ACTION";

    private static final String CHANGE_MODE_STATE = "state";

    private static final String SPACE_URL = "%20";

    private static final String CHARGE_CURRENT = "1";

    private static final int OBJECT_MODEL = 2050;

    /**
     * String form of FAULT_PREF_VALUE, returned only when the SharedPreferences object is null; a
     * null context or a missing key yields the empty string instead.
     */
    private static final String FAULT_PREF_STRING_VALUE = "fault_string";

    private static final String PLUS_URL = "%2B";

    private static final String STAR_URL = "%2A";

    private static final String REGEX_PLUS = "\\+";

    private static final String REGEX_STAR = "\\*";

    private static final double TABLE_MIC_PADDING_PERCENT = 0.1;

    private static final double PHONE_MIC_PADDING_PERCENT = 0.08;

    private static final double TOP_FRAME_PERCENT = 0.6;

    private static final String TAG_TABLE = "tablet";

    private static final int SDCARD_TEST_CONTENT_BASE = 10000;

    private static final long STORAGE_CAPACITY = 4294967296L; // 4 * 1024 * 1024 * 1024L

    /**
     * Used both as the line count of the storage test file and as the KiB-to-byte factor in
     * getEmmcSize and saveEmmcInfo.
     */
    private static final int LENGTH_UNIT = 1024;

    private static final int CENTESIMAL_SYSTEM = 100;

    private static final int CM_NET_TYPE = 3;

    private static final int UN_CM_NET_TYPE = 2;

    private static final float SCALE_NUMBER = 0.5f;

    private static final double ROUNDING = 0.5;

    /**
     * Also used as the 512 multiplier for the size read from SIZE_FILE in getEmmcSize, and as the
     * chunk size in readFileByChars.
     */
    private static final int CHAR_CAPACITY = 0x200; // 512

    private static final int DIVIDE_NUMBER = 10;

    private static final String PATTERN = "#.00";

    private static final String UNIT_GB = "GB";

    private static final String EMPTY_STRING = "";

    private static final String STRING_ZERO = "0";

    private static final String SPLIT = ",";

    private static final String CHM = "chm";

    private static final String CHERRY_PLUS = "cherry_plus";

    private static final String CMNET = "cmnet";

    private static final String DEFAULT = "default";

    private static final int DEFAULT_VALUE = -1;

    private static final int INT_VALUE_ZERO = 0;

    private static final int INT_VALUE_ONE = 1;

    private static final int INT_VALUE_TWO = 2;

    private static final int INT_VALUE_FOUR = 4;

    /**
     * Number of leading characters kept by getShortUuid.
     */
    private static final int UUID_LIMIT = 4;

    private static final int PROGRESS_TWO = 2;

    private static final int PROGRESS_THREE = 3;

    private static final int FLAG_FINAL_TEST = 1;

    private static final int FLAG_BOX_FINAL_TEST = 3;

    private static final int STATE_CHARGING_CHANGE_PASS = 1;

    private static final String LIMIT_VALUE = "1200";

    private static final String GRA_LIMIT_VALUE = "2000";

    private static final String NORMAL_VOLTAGE = "4352";

    private static final String LOW_VOLTAGE = "3504";

    private static final String MIN_CURRENT = "100";

    private static final String UTILS_SET_PREFS_CONTEXT_NULL = "UTILS_SETPREFS_CONTEXT_NULL";

    private static final String UTILS_SET_PREFS_PREFS_NULL = "UTILS_SETPREFS_PREFS_NULL";

    private static final String EMMC_IO_EXCEPTION_NEW_FILE_WRITER = "EMMC_IO_EXCEPTION_NEW_FILE_WRITER";

    private static final String EMMC_IO_EXCEPTION_WRITE_FILE_WRITER = "EMMC_IO_EXCEPTION_WRITE_FILE_WRITER";

    private static final String EMMC_IO_EXCEPTION_CLOSE_FILE_WRITER = "EMMC_IO_EXCEPTION_CLOSE_FILE_WRITER";

    private static final String UTF_8 = "UTF-8";

    private static final String SIZE_FILE = "/proc/bootdevice/size";

    private static final String UFS_FILE = "/sys/block/mmcblk0";

    private static final String PROC_PARTITIONS = "/proc/partitions";

    /**
     * Matches a /proc/partitions row for mmcblk0. Group 1 is the third numeric column, the block
     * count, which getEmmcSize treats as KiB.
     */
    private static final String RES_SMMC_BLK = "\\s\\d+\\s+\\d+\\s+(\\d+)\\smmcblk0";

    private static final String RO_CONFIG_HW_EMMC_SIZE = "ro.config.hw_emmcSize";

    private static final String RO_PRODUCT_NAME = "ro.product.name";

    private static final String RO_BUILD_PRODUCT = "ro.build.product";

    private static final String RO_CHARACTERISTICS = "ro.build.characteristics";

    private static final String RO_BUILD_HW_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";

    private static final String RO_PRODUCT_MODEL = "ro.product.model";

    private static final String PROPERTY_BOARD_ID = "ro.board.boardid";

    private static final String PROPERTY_BOARD_NAME = "ro.board.boardname";

    private static final String PROPERTY_PRODUCT_NAME = "ro.product.name";

    private static final String OPTB_PROPERTIES_EX = "ro.config.hw_optb";

    private static final String OPTB_VALUE = "156";

    private static final String DURA_RO_NAME_SUBSTRING_1 = "DUA";

    private static final String DURA_RO_NAME_SUBSTRING_2 = "DRA";

    private static final String DURA_RO_NAME_SUBSTRING_3 = "DURA";

    private static final String CLASS_NAME_OF_ARRAY_RES = "com.huawei.hwdetectrepair.R$array";

    private static final String CLASS_NAME_OF_STRING_RES = "com.huawei.hwdetectrepair.R$string";

    private static final String DISPLAY_ENGINE_MANAGER_FULL_PATH = "com.huawei.displayengine.DisplayEngineManager";

    private static final String GET_SUPPORTED_METHOD_NAME = "getSupported";

    private static final String INVOKE_SYSTEM_SENSOR_MANAGER_EX = "com.huawei.android.hardware.SystemSensorManagerEx";

    private static final String SUPPORT_SENSOR_FEATURE = "supportSensorFeature";

    private static final int GET_FIELD_FAIL_RESULT = -1;

    private static final int FIRST_INDEX = 0;

    private static final String DETECT_SELF_TYPE = "0";

    private static final String DETECT_REMOTE_TYPE = "1";

    private static final String DETECT_SIDE_USB_TYPE = "2";

    private static final String DETECT_SIDE_WIFI_TYPE = "3";

    private static final String DETECT_SMART_NOTIFY_TYPE = "5";

    private static final String DETECT_SIDE_FINAL_TYPE = "4";

    private static final String ANDROID_VER = "androidVer=";

    private static final String APPS = "&apps=";

    private static final String CLIENT_VER = "&clientVer=";

    private static final String EMUI_API_LEVEL = "&emuiApiLevel=";

    private static final String METHOD = "&method=";

    private static final String PHONE_TYPE = "&phoneType=";

    private static final String NSP_KEY = "&nspKey=";

    private static final String SALT = "&salt=";

    private static final String SP_ID = "&spId=";

    private static final String TS = "&ts=";

    private static final String ANDROID_VER2 = "androidVer";

    private static final String APPS1 = "apps";

    private static final String CLIENT_VER1 = "clientVer";

    private static final String EMUI_API_LEVEL_ONE = "emuiApiLevel";

    private static final String METHOD1 = "method";

    private static final String PHONE_TYPE1 = "phoneType";

    private static final String NSP_KEY1 = "nspKey";

    private static final String SALT1 = "salt";

    private static final String SP_ID1 = "spId";

    private static final String SP_ID2 = "spId=";

    private static final String TS1 = "ts";

    private static final String SERVER_URL = "url";

    private static final String HMAC_SHA256 = "HmacSHA256";

    /**
     * Alphabet for getSalt: ten digits, then 26 lower-case and 26 upper-case letters, 62
     * characters in all.
     */
    private static final String NUMBER_LETTER = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Salt length in characters, and also the initial capacity of the StringBuffers built for
     * signing.
     */
    private static final int INIT_ARRAY_NUM = 32;

    private static final String EMPTY_PARAMETER = "Parameter is empty";

    private static final String AIRPLANE_MODE_ON = "airplane_mode_on";

    /**
     * Progress strings returned by getDetectionProgress: completion, then the one-third and
     * two-thirds marks.
     */
    private static final String FINISH = "100";

    private static final String ONE_AND_THREE = "33";

    private static final String TWO_AND_THREE = "67";

    private static final double VALUE_EIGHTY_PERCENT = 0.8;

    private static final String PS_SUPPORT_MODE = "/sys/devices/platform/huawei_sensor/ps_support_mode";

    private static final String PS_SWITCH_MODE = "/sys/devices/platform/huawei_sensor/ps_switch_mode";

    private static final String SWITCH_MODE_ON = "1";

    private static final String SWITCH_MODE_OFF = "0";

    private static final String PAUSE_HIVIEW = "stop hiview";

    private static final String RESTART_HIVIEW = "start hiview";

    private static final String LOG_DB_PATH = "/data/log/log.db";

    private static final String LOG_DB_ZIP_PATH = "/log/hiview/logZipDb.zip";

    /**
     * Computed once when the class is initialized, from the application context available at that
     * moment; the path is not computed again later.
     */
    private static final String APP_UPGRADE_TEST_URL_CONFIG_PATH = CommonUtils.getAppDataDir(
        BaseApplication.getAppContext()) + "/hwdetectrepair/" + "appupgradetesturl_config.xml";

    private static final String TAG_APP_UPGRADE = "AppUpgrade";

    private static final String EYES_PROTECTION_MODE = "eyes_protection_mode";

    /**
     * Scenes allowed when a rule has no detect-scene string: self, remote, side USB and side
     * Wi-Fi. The side final-test code "4" and the fallback code "5" are therefore rejected for
     * such rules.
     */
    private static final String[] DEFAULT_DETECT_SCENES = {
        DETECT_SELF_TYPE,
        DETECT_REMOTE_TYPE,
        DETECT_SIDE_USB_TYPE,
        DETECT_SIDE_WIFI_TYPE
    };

    /**
     * Checked once when the class is initialized. trySetSwitchValue and tryRecoverSwitchValue both
     * use this cached result, so a node that appears or disappears later goes unnoticed.
     */
    private static final boolean IS_PS_SUPPORT_MODE_EXIST = isFileExists(PS_SUPPORT_MODE);

    /**
     * Detection mode stored by setDetectionFlag and read by getDetectionFlag and the two-argument
     * isCheckedRuleAttribute. The initial -1 means unset, and getDetectType maps it to scene "5".
     */
    private static int sDetectionFlag = -1;

    /**
     * Side connection type. SIDE_DETECTION_TYPE_USB selects scene "2"; any other value, including
     * the initial -1, selects "3".
     */
    private static int sSideDetectionFlag = -1;

    /**
     * Final test mode. Values 1 and 3 make getDetectType return the final-test scene when the
     * detection flag is 2.
     */
    private static int sFinalTestFlag = -1;

    /**
     * Holder written by markConsumptionSelf and read by getConsumptionSelf; it is -1 until marked.
     */
    private static int sConsumptionSelf = -1;

    /**
     * Private constructor, since the class offers only static members.
     */
    private Utils() {
    }

    /**
     * get decimal format.
     *
     * @param decimalFormatPattern
     *            decimalFormatPattern
     * @return decimalFormat
     */
    public static Optional<DecimalFormat> getDecimalFormat(String decimalFormatPattern) {
        // A null or empty pattern yields an empty Optional, so applyPattern is never called with
        // it.
        if (TextUtils.isEmpty(decimalFormatPattern)) {
            Log.e(TAG, "pattern is null");
            return Optional.empty();
        }

        // The English locale fixes '.' as the decimal separator whatever the device locale; for
        // example pattern "#.00" formats 3.14159 as "3.14". A malformed pattern makes applyPattern
        // throw IllegalArgumentException, which is not caught here.
        if (NumberFormat.getNumberInstance(Locale.ENGLISH) instanceof DecimalFormat) {
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
            decimalFormat.applyPattern(decimalFormatPattern);
            return Optional.ofNullable(decimalFormat);
        } else {
            return Optional.empty();
        }
    }

    /**
     * get String from R.java.
     *
     * @param str
     *            resource id in java file.
     * @return resource id which can be used in java code
     */
    public static int getString(String str) {
        // Null input returns -1 (DEFAULT_VALUE), and every reflection failure also returns -1
        // (GET_FIELD_FAIL_RESULT), so callers cannot tell the two cases apart.
        if (NullUtil.isNull(str)) {
            Log.w(TAG, "string is null");
            return DEFAULT_VALUE;
        }

        try {
            // Loads the generated string resource class by name and reads the static int field
            // called str. getInt ignores its argument for a static field.
            Class<?> myClass = Class.forName(CLASS_NAME_OF_STRING_RES);
            return myClass.getField(str).getInt(R.string.class);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException in get String");
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "NoSuchFieldException in get String");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException in get String");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException in get String");
        }
        return GET_FIELD_FAIL_RESULT;
    }

    /**
     * get rand int.
     *
     * @param min
     *            min value.
     * @param max
     *            max value.
     * @return result.
     */
    public static int getRandInt(int min, int max) {
        // The result lies in [min, max] inclusive; for example min 3 and max 5 gives nextInt(3) +
        // 3, one of 3, 4 or 5. max must be at least min: a bound of zero or less, or one that
        // overflows int, makes nextInt throw IllegalArgumentException.
        SecureRandom random = new SecureRandom();
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * get Array as list from R.java.
     *
     * @param str
     *            index in java file.
     * @return res id which can be used in java code
     */
    public static int getArray(String str) {
        // Same lookup as getString but against the generated array resource class. Both the null
        // path and the failure path return -1.
        if (NullUtil.isNull(str)) {
            Log.w(TAG, "string is null");
            return DEFAULT_VALUE;
        }

        try {
            Class<?> myClass = Class.forName(CLASS_NAME_OF_ARRAY_RES);
            return myClass.getField(str).getInt(myClass);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException in get array");
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "NoSuchFieldException in get array");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException in get array");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException in get array");
        }

        return GET_FIELD_FAIL_RESULT;
    }

    /**
     * Determine whether the version is the domestic version New.
     *
     * @return true means OK.
     */
    public static boolean isOreoVersionChina() {
        // True only when CommonUtils does not report the new version and the hw_optb property
        // matches OPTB_VALUE, as checked by isChinaVersion.
        boolean isOreo = CommonUtils.isSupportNewVersion();
        boolean isChinaVersion = isChinaVersion();
        return !isOreo && isChinaVersion;
    }

    /**
     * Determine whether the foreground screen is on.
     *
     * @param context
     *            context
     * @return true means OK.
     */
    public static boolean isScreenOn(Context context) {
        // A null context, or a power service of an unexpected type, reports the screen as off.
        if (context == null) {
            Log.e(TAG, "context is null");
            return false;
        }
        if (context.getSystemService(Context.POWER_SERVICE) instanceof PowerManager) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return powerManager.isScreenOn();
        } else {
            return false;
        }
    }

    /**
     * get ro.product.name.
     *
     * @return String [lowerCase]
     */
    public static String getRoProductName() {
        // Lowercased with the default locale. A property that NullUtil treats as null yields the
        // empty string, so callers do not have to check for null.
        String tempResult = SystemPropertiesEx.get(RO_PRODUCT_NAME);
        if (!NullUtil.isNull(tempResult)) {
            return tempResult.toLowerCase(Locale.getDefault());
        } else {
            return EMPTY_STRING;
        }
    }

    /**
     * whether the first part of the ro product name equals the name.
     *
     * @param name
     *            name.
     * @return true means OK.
     */
    public static boolean isProductByRoName(String name) {
        if (NullUtil.isNull(name)) {
            return false;
        }
        String productName = getRoProductName();
        if (NullUtil.isNull(productName)) {
            return false;
        }

        // Splits on '_' or '-' and compares only the first token, ignoring case; for example a
        // product name "xyz-a10" matches "XYZ" but not "xy".
        String[] productSplit = productName.split("_|-");
        if (NullUtil.isNull(productSplit)) {
            return false;
        }
        return name.equalsIgnoreCase(productSplit[FIRST_INDEX]);
    }

    /**
     * Whether the remote rules are compatible with the DURA products.
     *
     * @return true, fit; false
     */
    public static boolean isCompatibleDura() {
        // True when isEmuiVersion reports a zero property version, or when the product-name prefix
        // matches any of the three DURA constants.
        boolean equalsDua = false;
        boolean equalsDra = false;

        if (!isEmuiVersion() || isProductByRoName(DURA_RO_NAME_SUBSTRING_1)) {
            equalsDua = true;
        }

        if (isProductByRoName(DURA_RO_NAME_SUBSTRING_2) || isProductByRoName(DURA_RO_NAME_SUBSTRING_3)) {
            equalsDra = true;
        }

        return equalsDua || equalsDra;
    }

    /**
     * Is it an EMUI version.
     *
     * @return true means the current version
     */
    public static boolean isEmuiVersion() {
        // Only a version of exactly 0.0 counts as false; any other value, however small, counts as
        // true.
        double emuiVersion = CommonUtils.getEmuiPropertyVersion(true);
        return emuiVersion != 0.0;
    }

    /**
     * Whether the file is detectable.
     *
     * @param filePath
     *            file
     * @return true means OK.
     */
    public static boolean isFileTestable(String filePath) {
        if (NullUtil.isNull(filePath)) {
            return false;
        }

        // Unlike isFileExists, the path is not made canonical first, so the checks apply to the
        // path as given.
        File file = new File(filePath);
        return file.exists() && file.canRead();
    }

    /**
     * get preference value.
     *
     * @param context
     *            context
     * @param prefsName
     *            prefs name
     * @param keyStr
     *            keyStr
     * @return int prefs value
     */
    public static int getPreferenceValue(Context context, String prefsName, String keyStr) {
        // Three outcomes: 0 for a null context, -1 if getSharedPreferences returns null, and
        // otherwise the stored int, or 0 when the key is absent.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : DDTErrorCode.UTILS_GETPREFS_CONTEXT_NULL");
            return DEFAULT_PREF_VALUE;
        }

        // A value stored under keyStr with a different type makes getInt throw ClassCastException,
        // because SharedPreferences does not convert between types.
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : DDTErrorCode.UTILS_GETPREFS_PREFS_NULL");
            return FAULT_PREF_VALUE;
        }

        return prefs.getInt(keyStr, DEFAULT_PREF_VALUE);
    }

    /**
     * get preference long value.
     *
     * @param context
     *            context
     * @param prefsName
     *            prefs name
     * @param keyStr
     *            keyStr
     * @return long prefs value
     */
    public static long getPreferenceLongValue(Context context, String prefsName, String keyStr) {
        // Same contract as getPreferenceValue but for long values; the int defaults widen to 0L
        // and -1L.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GETPREFS_CONTEXT_NULL");
            return DEFAULT_PREF_VALUE;
        }

        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GETPREFS_PREFS_NULL");
            return FAULT_PREF_VALUE;
        }

        return prefs.getLong(keyStr, DEFAULT_PREF_VALUE);
    }

    /**
     * get preference string value.
     *
     * @param context
     *            context
     * @param prefsName
     *            prefs name
     * @param keyStr
     *            keyStr
     * @return String prefs value
     */
    public static String getPreferenceStringValue(Context context, String prefsName, String keyStr) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GETPREFS_CONTEXT_NULL");
            return DEFAULT_PREF_STRING_VALUE;
        }

        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GETPREFS_PREFS_NULL");
            return FAULT_PREF_STRING_VALUE;
        }

        // A missing key returns the empty string, and so does a null context. Only a null prefs
        // object returns FAULT_PREF_STRING_VALUE.
        return prefs.getString(keyStr, DEFAULT_PREF_STRING_VALUE);
    }

    /**
     * set string preference value.
     *
     * @param context
     *            context
     * @param prefsName
     *            name
     * @param keyStr
     *            keyStr
     * @param values
     *            values
     */
    public static void setPreferenceStringValue(Context context, String prefsName, String keyStr, String values) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : " + UTILS_SET_PREFS_CONTEXT_NULL + " set String value");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : " + UTILS_SET_PREFS_PREFS_NULL + " set String value");
            return;
        }

        // commit writes synchronously on the calling thread. Its boolean result is ignored, so a
        // failed write is not reported; the other setters below behave the same way.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(keyStr, values);
        editor.commit();
    }

    /**
     * clear preference.
     *
     * @param context
     *            context
     * @param prefsName
     *            prefsName
     */
    public static void clearPreference(Context context, String prefsName) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : " + UTILS_SET_PREFS_CONTEXT_NULL);
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : " + UTILS_SET_PREFS_PREFS_NULL);
            return;
        }

        // Removes every key in the named preference file, not only the keys written through these
        // helpers.
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * set int preference value.
     *
     * @param context
     *            context
     * @param prefsName
     *            name
     * @param keyStr
     *            keyStr
     * @param values
     *            values
     */
    public static void setPreferenceValue(Context context, String prefsName, String keyStr, int values) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : " + UTILS_SET_PREFS_CONTEXT_NULL + " set int value");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : " + UTILS_SET_PREFS_PREFS_NULL + " set int value");
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(keyStr, values);
        editor.commit();
    }

    /**
     * set long preference value.
     *
     * @param context
     *            context
     * @param prefsName
     *            name
     * @param keyStr
     *            keyStr
     * @param values
     *            values
     */
    public static void setPreferenceLongValue(Context context, String prefsName, String keyStr, long values) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : " + UTILS_SET_PREFS_CONTEXT_NULL + " set long value");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : " + UTILS_SET_PREFS_PREFS_NULL + " set long value");
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(keyStr, values);
        editor.commit();
    }

    /**
     * 保存手机当前状态.
     *
     * @param context
     *            context.
     */
    public static void saveSystemStates(Context context) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SAVE_STATE_CONTEXT_NULL");
            return;
        }

        // Stores a snapshot of device switches in "current_preferences". restoreSystemStates and
        // isPartialApparatusSate read the same file and key strings, so the keys here must stay in
        // step with them.
        SharedPreferences prefs = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SAVE_STATE_PREFS_NULL");
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("autobrightness_original_status", Utils.isAutoBrightness(context.getContentResolver()));
        editor.putBoolean("airplane_original_status", SystemOriginalState.getAirplaneState(context));
        editor.putBoolean("bt_original_status", SystemOriginalState.getBluetoothState(context));
        editor.putBoolean("wifi_original_status", SystemOriginalState.getWifiState(context));
        editor.putBoolean("gps_original_status", SystemOriginalState.getGpsState(context));
        editor.putBoolean("logcat_original_status", SystemOriginalState.getLogcatState());
        editor.putBoolean("nfc_original_status", SystemOriginalState.getNfcState(context));
        editor.putInt("brightness_original_value", SystemOriginalState.getOriginalBrightness(context));
        editor.putInt("hall_value", SystemOriginalState.getHallState(context));
        // commit finishes the write before returning, so a restore later in the same process sees
        // the snapshot.
        editor.commit();
    }

    /**
     * 恢复手机状态.
     *
     * @param context
     *            context.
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

        // Charging is enabled again before any switch is restored. On platforms that
        // chargingEnable does not handle, it returns 0 without writing anything.
        chargingEnable(true);

        // Airplane mode is only turned on when it was on originally; if it was off, the current
        // airplane state is left unchanged.
        if (Utils.isPartialApparatusSate(context, "airplane_original_status")) {
            Utils.setAirPlaneMode(context, AIRPLANE_MODE_STATE_ENABLED);
        }

        // Bluetooth, Wi-Fi and GPS are set both ways to match the snapshot, and a missing key
        // reads as false, which switches the feature off. The brightness, auto-brightness, logcat,
        // NFC and hall values saved by saveSystemStates are not applied here.
        if (Utils.isPartialApparatusSate(context, "bt_original_status")) {
            SystemOriginalState.setBluetoothState(context, true);
        } else {
            SystemOriginalState.setBluetoothState(context, false);
        }

        if (Utils.isPartialApparatusSate(context, "wifi_original_status")) {
            SystemOriginalState.setWifiState(context, true);
        } else {
            SystemOriginalState.setWifiState(context, false);
        }

        if (Utils.isPartialApparatusSate(context, "gps_original_status")) {
            SystemOriginalState.setGpsState(context, true);
        } else {
            SystemOriginalState.setGpsState(context, false);
        }
    }

    /**
     * 是否开启部分硬件.
     *
     * @param context
     *            context.
     * @param state
     *            state.
     * @return isCloseed
     */
    public static boolean isPartialApparatusSate(Context context, String state) {
        // Returns the stored boolean for the given key from "current_preferences". A null context,
        // a null prefs object and a missing key all give false.
        boolean isCloseed = false;
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_CONTEXT_NULL");
            return isCloseed;
        }

        SharedPreferences prefs = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_PREFS_NULL");
            return isCloseed;
        }

        isCloseed = prefs.getBoolean(state, false);
        return isCloseed;
    }

    /**
     * read File By Chars.
     *
     * @param filePath
     *            filePath
     * @return file content as String
     */
    public static String readFileByChars(String filePath) {
        if (filePath == null) {
            Log.w(TAG, "readFileByChars input is null");
            return EMPTY_STRING;
        }

        File file = new File(filePath);
        // A missing or unreadable file returns the empty string, and every path below also ends in
        // a string, so callers always receive a non-null value.
        if (!(file.exists() && file.canRead())) {
            return EMPTY_STRING;
        }

        Reader reader = null;
        // Reads in chunks of 512 chars and appends only the count actually read each time, so a
        // short last chunk adds no stale characters.
        char[] tempChar = new char[CHAR_CAPACITY];
        int charReaded = DEFAULT_VALUE;
        StringBuilder readString = new StringBuilder(DIVIDE_NUMBER);

        try {
            // Decodes with the platform default charset. If a read fails part way, the characters
            // gathered so far are still returned.
            reader = new InputStreamReader(new FileInputStream(filePath));
            while ((charReaded = reader.read(tempChar)) != -1) {
                readString.append(tempChar, 0, charReaded);
            }
        } catch (IOException e) {
            Log.e(TAG, "read file name error, file name is:" + filePath);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException reader close exception");
                }
            }
        }

        // Trimming removes the trailing newline that sysfs nodes usually end with, so callers can
        // compare results such as "0" directly.
        return readString.toString().trim();
    }

    /**
     * write to file.
     *
     * @param contents
     *            file contents to write
     * @param fileFullPath
     *            file name to write
     * @return if write successful, return true
     */
    public static boolean isWriteStrIntoFile(String contents, String fileFullPath) {
        if ((contents == null) || (fileFullPath == null)) {
            Log.e(TAG, "ERROR CODE : UTILS_WRITE_CONTENT_NULL");
            return false;
        }

        File file = new File(fileFullPath);
        // The target must already exist and be writable, because this helper never creates files;
        // that fits the existing sysfs nodes it is used on.
        if (!file.exists()) {
            Log.i(TAG, fileFullPath + " file not exists");
            return false;
        }

        if (!file.canWrite()) {
            Log.e(TAG, fileFullPath + " UTILS_WRITE_DENIED");
            return false;
        }

        OutputStream writeInBytes = null;
        boolean isWritten = false;
        try {
            // Opening FileOutputStream without append truncates the file; then the UTF-8 bytes of
            // contents are written and flushed.
            writeInBytes = new BufferedOutputStream(new FileOutputStream(file));
            writeInBytes.write(contents.getBytes(Charset.forName(UTF_8)));
            writeInBytes.flush();
            isWritten = true;
        } catch (IllegalCharsetNameException e) {
            Log.e(TAG, "ERROR CODE : UTILS_ILLEGALCHARSET_EXCEPTION");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "ERROR CODE : UTILS_UNSURPPORT_ENCODING_EXCEPTION");
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : UTILS_IO_EXCEPTION");
        } finally {
            if (writeInBytes != null) {
                try {
                    // A failure while closing turns the result to false, even when the write and
                    // the flush both succeeded.
                    writeInBytes.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException when closing the FileOutputStream");
                    isWritten = false;
                }
            }
        }
        return isWritten;
    }

    /**
     * 获取产品名称.
     *
     * @return product name.
     */
    public static String getProductName() {
        // The name source depends on the platform. On the board-name branches "aaa_bbb_ccc"
        // becomes "aaa_bbb", fewer than two underscore parts give "default", and the result is
        // lowercased with Locale.ROOT.
        String tmp = "";
        String name = "";
        if (CommonUtils.isK3V3()) {
            String oldName = readFileByChars("/proc/device-tree/hisi,boardname");
            oldName = oldName.trim();
            String[] oldNames = oldName.split("_");
            if ((oldNames != null) && (oldNames.length >= PROGRESS_TWO)) {
                name += oldNames[FIRST_INDEX] + "_" + oldNames[1];
                tmp = name;
            } else {
                tmp = DEFAULT;
            }
            return tmp.toLowerCase(Locale.ROOT);
        } else if (CommonUtils.isV8R2()) {
            // Characters other than letters, digits, '_' and '-' are dropped before lowercasing;
            // for example "Ab c-1" becomes "abc-1", and an unreadable node gives the empty string.
            name = readFileByChars("/proc/device-tree/hisi,product_name");
            if (name == null) {
                return DEFAULT;
            } else {
                return name.replaceAll("[^0-9a-zA-Z_-]+", "").toLowerCase(Locale.ROOT);
            }
        } else if (CommonUtils.isK3V3P() || CommonUtils.isK3V5()) {
            name = readFileByChars("/proc/device-tree/hisi,boardname");
            name = name.trim();

            String[] names = name.split("_");
            if ((names != null) && (names.length >= PROGRESS_TWO)) {
                name = names[FIRST_INDEX] + "_" + names[1];
                tmp = name;
            } else {
                tmp = DEFAULT;
            }
            return tmp.toLowerCase(Locale.ROOT);
        } else {
            // Fallback branch: uses the first two '_' parts of the board-name property, or the
            // whole product-name property when the board name has fewer than two parts. This
            // branch does not lowercase.
            name = SystemPropertiesEx.get(PROPERTY_BOARD_NAME);
            String[] names = name.split("_");
            if (names.length < PROGRESS_TWO) {
                name = SystemPropertiesEx.get(PROPERTY_PRODUCT_NAME);
            } else {
                name = names[FIRST_INDEX] + "_" + names[1];
            }
        }

        return name;
    }

    /**
     * get short product name.
     *
     * @return string
     */
    public static String getProductNameShort() {
        String shortName = EMPTY_STRING;
        String name = getProductName();
        if (TextUtils.isEmpty(name)) {
            return shortName;
        }
        // Splits on '-' or '_' and returns the first part only when there are at least two parts;
        // for example "abc_def" gives "abc", while "abc" alone gives the empty string.
        String[] names = name.split("-|_");
        if (names.length < PROGRESS_TWO) {
            return shortName;
        }
        shortName = names[FIRST_INDEX];

        return shortName;
    }

    /**
     * get ProductName To Lower.
     *
     * @return String
     */
    public static String getProductNameToLower() {
        // Follows the same platform branches as getProductName, but lowercases with the default
        // locale. On the fallback branch it returns "default" instead of reading the product-name
        // property when the board name has fewer than two parts.
        String tmp;
        String name = EMPTY_STRING;
        if (CommonUtils.isK3V3()) {
            name = readFileByChars("/proc/device-tree/hisi,boardname");
            name = name.trim();
            String[] names = name.split("_");
            if (NullUtil.isNull(names) || (names.length < PROGRESS_TWO)) {
                tmp = DEFAULT;
            } else {
                name = names[FIRST_INDEX] + "_" + names[1];
                tmp = name;
            }
            return tmp.toLowerCase(Locale.getDefault());
        } else if (CommonUtils.isV8R2()) {
            name = readFileByChars("/proc/device-tree/hisi,product_name");
            if (NullUtil.isNull(name)) {
                return DEFAULT;
            } else {
                return name.replaceAll("[^0-9a-zA-Z_-]+", "").toLowerCase(Locale.getDefault());
            }
        } else if (CommonUtils.isK3V3P() || CommonUtils.isK3V5()) {
            name = readFileByChars("/proc/device-tree/hisi,boardname");

            name = name.trim();
            String[] names = name.split("_");
            if (NullUtil.isNull(names) || (names.length < PROGRESS_TWO)) {
                tmp = DEFAULT;
            } else {
                name = names[FIRST_INDEX] + "_" + names[1];
                tmp = name;
            }
            return tmp.toLowerCase(Locale.getDefault());
        } else {
            name = SystemPropertiesEx.get(PROPERTY_BOARD_NAME);
            String[] names = name.split("_");
            if (names.length < PROGRESS_TWO) {
                tmp = DEFAULT;
            } else {
                name = names[FIRST_INDEX] + "_" + names[1];
                tmp = name;
            }
        }
        // Lowercasing with the default locale can differ from Locale.ROOT, for example for 'I'
        // under a Turkish locale, so on such devices the result may not match getProductName.
        return tmp.toLowerCase(Locale.getDefault());
    }

    /**
     * determine the existence of a file.
     *
     * @param filePath
     *            file Path
     * @return return true mean the file is exist
     */
    public static boolean isFileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        File canonicalFile;
        try {
            // get canonical path
            String canonicalPath = file.getCanonicalPath();
            // Resolving the canonical path follows symlinks and ".." segments, so the checks below
            // apply to the real target; a failure to resolve counts as the file being absent.
            canonicalFile = new File(canonicalPath);
        } catch (IOException e) {
            Log.e(TAG, "getCanonicalPath error");
            return false;
        }
        // Needs both existence and read permission, so a file that exists but cannot be read
        // reports false.
        return canonicalFile.exists() && canonicalFile.canRead();
    }

    /**
     * delete files.
     *
     * @param file
     *            File
     */
    public static void deleteFiles(File file) {
        if (file == null) {
            Log.e(TAG, "ERROR CODE : UTILS_FILE_NONEXISTENCE");
            return;
        }

        // The recursion deletes only regular files. Directories, including the one passed in, stay
        // in place after their contents are removed, and the results of delete are not checked.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles returns null when the directory cannot be listed, for example after an
                // I/O error or when permission is missing.
                if (files == null) {
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    deleteFiles(files[i]);
                }
            } else {
                Log.e(TAG, "other situation");
            }
        }
    }

    /**
     * get screen brightness.
     *
     * @param contentResolver
     *            ContentResolver
     * @return int brightness
     */
    public static int getScreenBrightness(ContentResolver contentResolver) {
        // -1 is returned when the brightness setting does not exist.
        int brightness = DEFAULT_VALUE;
        try {
            brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException in get brightness.");
        }
        return brightness;
    }

    /**
     * whether auto brightness.
     *
     * @param contentResolver
     *            ContentResolver
     * @return boolean ture means do the auto brightness
     */
    public static boolean isAutoBrightness(ContentResolver contentResolver) {
        // True only when the mode equals automatic; a missing setting counts as manual.
        boolean autoBrightness = false;
        try {
            autoBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException");
        }

        return autoBrightness;
    }

    /**
     * do stop auto brightness.
     *
     * @param contentResolver
     *            ContentResolver
     */
    public static void stopAutoBrightness(ContentResolver contentResolver) {
        // Writing to Settings.System needs the write-settings permission; without it putInt throws
        // SecurityException.
        Log.i(TAG, "stopAutoBrightness");
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * set current brightness.
     *
     * @param contentResolver
     *            ContentResolver
     * @param currentBright
     *            int
     */
    public static void setAppBrightness(ContentResolver contentResolver, int currentBright) {
        // A null resolver or a negative brightness is rejected before anything is written.
        if (NullUtil.isNull(contentResolver) || (currentBright < 0)) {
            Log.e(TAG, "setAppBrightness contentResolver is null or bright less than zero.");
            return;
        }

        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, currentBright);
    }

    /**
     * do whether the performance mode enabled.
     *
     * @param contentResolver
     *            ContentResolver
     * @return boolean true means performance mode enabled
     */
    public static boolean isPerformanceModeEnabled(ContentResolver contentResolver) {
        boolean innerEnable = false;

        int smartMode = DEFAULT_PREF_VALUE;

        // Reads SmartModeStatus for user 0, with BATTERY_NORMAL_MODE as the default, so an unset
        // value never counts as performance mode; only the value 5 does.
        smartMode = SettingsEx.System.getIntForUser(contentResolver, SMART_MODE_STATUS,
            BATTERY_NORMAL_MODE, DEFAULT_PREF_VALUE);

        if (smartMode == PERFORMANCE_MODE) {
            innerEnable = true;
        }

        return innerEnable;
    }

    /**
     * do disable performance mode.
     *
     * @param context
     *            Context
     */
    public static void disablePerformanceMode(Context context) {
        // The context must be non-null, because it is used here before setBatterySaveMode checks
        // it. The per-user write targets user 0; setBatterySaveMode then writes the same value for
        // the calling user and sends the broadcast.
        SettingsEx.System.putIntForUser(context.getContentResolver(), SMART_MODE_STATUS,
            BATTERY_NORMAL_MODE, DEFAULT_PREF_VALUE);
        setBatterySaveMode(context);
    }

    /**
     * set airplane mode.
     *
     * @param context
     *            Context
     * @param status
     *            status
     */
    public static void setAirPlaneMode(Context context, int status) {
        if (context == null) {
            Log.e(TAG, "setAirPlaneMode context is null");
            return;
        }

        // 设置系统飞行模式
        Settings.Global.putInt(context.getContentResolver(), AIRPLANE_MODE_ON, status);
        // The broadcast carries "state" true only when status equals 1; any other value, including
        // 0, is announced as off.
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra(CHANGE_MODE_STATE, status == AIRPLANE_MODE_STATE_ENABLED);
        context.sendBroadcast(intent);
    }

    /**
     * get air plane mode.
     *
     * @param context
     *            Context
     * @return int airplane mode value.
     */
    public static int getAirPlaneMode(Context context) {
        // 0 is returned for a null context or a missing setting, which reads the same as airplane
        // mode off.
        int airPlaneMode = 0;
        if (context == null) {
            Log.e(TAG, "context is null");
            return airPlaneMode;
        }

        try {
            airPlaneMode = Settings.System.getInt(context.getContentResolver(),
                AIRPLANE_MODE_ON);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException in getAirPlaneMode");
        }
        return airPlaneMode;
    }

    /**
     * set battery save mode.
     *
     * @param context
     *            Context
     */
    public static void setBatterySaveMode(Context context) {
        if (context == null) {
            Log.e(TAG, "setBatterySaveMode context is null");
            return;
        }

        // Writes normal mode for the calling user, then broadcasts CHANGE_MODE_ACTION with state
        // 2, the value this class names BATTERY_DISABLE_MODE.
        Settings.System.putInt(context.getContentResolver(), SMART_MODE_STATUS,
            BATTERY_NORMAL_MODE);
        Intent intent = new Intent(CHANGE_MODE_ACTION);
        intent.putExtra(CHANGE_MODE_STATE, BATTERY_DISABLE_MODE);
        context.sendBroadcast(intent);
    }

    /**
     * get battery capacity %.
     *
     * @return battery capacity
     */
    public static int getBatteryCapacity() {
        // Returns -1 for an unrecognized chip type, an empty capacity node or a non-numeric value,
        // and otherwise the parsed percentage. The two recognized chip types keep the value under
        // differently capitalized power-supply directories.
        final int capacityFail = -1;
        int capacity = DEFAULT_VALUE;
        String capacityString = DEFAULT;
        if ("QUALCOMM".equals(PlatformUtils.getChipType())) {
            capacityString = readFileByChars("/sys/class/power_supply/battery/capacity").trim();
        } else if ("HISI".equals(PlatformUtils.getChipType())) {
            capacityString = readFileByChars("/sys/class/power_supply/Battery/capacity").trim();
        } else {
            return capacityFail;
        }

        // An empty string means the node was missing or unreadable, since readFileByChars returns
        // "" in those cases.
        if (TextUtils.isEmpty(capacityString)) {
            Log.e(TAG, "get battery capacity error");
            return DEFAULT_VALUE;
        }

        try {
            capacity = Integer.parseInt(capacityString);
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException in get battery capacity.");
        }
        return capacity;
    }

    /**
     * set charging if is support.
     *
     * @param isEnable
     *            true
     * @return charging change state
     */
    public static int chargingEnable(boolean isEnable) {
        // The product name is used only by the two helpers, to choose which current-limit nodes
        // they write. Platforms other than V8R2, K3V3P and K3V5 return 0 with no writes.
        String productName = Utils.getProductName();
        if (!CommonUtils.isV8R2() && !(CommonUtils.isK3V3P()
            || CommonUtils.isK3V5())) {
            return 0;
        }

        // Result codes: 0 when the platform is not handled or the enable_charger node cannot be
        // written, -1 when a later node fails, and 1 when every write succeeds.
        if (isEnable) {
            return chargingIsEnable(productName);
        } else {
            return chargingIsNotEnable(productName);
        }
    }

    /**
     * Writes "1" to enable_charger first, and touches nothing else if that fails. Names containing
     * CHERRY_PLUS or CHM get limits on temp_current_iin and cin_limit; other names get
     * iin_runningtest.
     */
    private static int chargingIsEnable(String productName) {
        if (!isWriteStrIntoFile(CHARGE_CURRENT, "/sys/class/hw_power/charger/charge_data/enable_charger")) {
            return 0;
        } else {
            if (productName.contains(CHERRY_PLUS) || productName.contains(CHM)) {
                if (!isWriteStrIntoFile(CHARGE_CURRENT, "/sys/class/hw_power/charger/charge_data/temp_current_iin")) {
                    return DEFAULT_VALUE;
                }
                if (!isWriteStrIntoFile(LIMIT_VALUE, "/sys/class/hw_power/charger/charge_data/cin_limit")) {
                    return DEFAULT_VALUE;
                }
            } else {
                if (!isWriteStrIntoFile(GRA_LIMIT_VALUE, "/sys/class/hw_power/charger/charge_data/iin_runningtest")) {
                    return DEFAULT_VALUE;
                }
            }

            // Only the K3V3P platform writes regulation_voltage, using NORMAL_VOLTAGE; K3V5 and
            // V8R2 skip this step.
            if (CommonUtils.isK3V3P()) {
                if (!isWriteStrIntoFile(NORMAL_VOLTAGE,
                    "/sys/class/hw_power/charger/charge_data/regulation_voltage")) {
                    return DEFAULT_VALUE;
                }
            }
        }
        return STATE_CHARGING_CHANGE_PASS;
    }

    /**
     * Reverse of chargingIsEnable: writes "0" to enable_charger, then MIN_CURRENT to the same
     * product-specific nodes, and LOW_VOLTAGE to regulation_voltage on K3V3P. It stops at the
     * first write that fails, with the same result codes.
     */
    private static int chargingIsNotEnable(String productName) {
        if (!isWriteStrIntoFile(STRING_ZERO, "/sys/class/hw_power/charger/charge_data/enable_charger")) {
            return 0;
        } else {
            if (productName.contains(CHERRY_PLUS) || productName.contains(CHM)) {
                if (!isWriteStrIntoFile(MIN_CURRENT, "/sys/class/hw_power/charger/charge_data/temp_current_iin")) {
                    return DEFAULT_VALUE;
                }
                if (!isWriteStrIntoFile(MIN_CURRENT, "/sys/class/hw_power/charger/charge_data/cin_limit")) {
                    return DEFAULT_VALUE;
                }
            } else {
                if (!isWriteStrIntoFile(MIN_CURRENT, "/sys/class/hw_power/charger/charge_data/iin_runningtest")) {
                    return DEFAULT_VALUE;
                }
            }

            if (CommonUtils.isK3V3P()) {
                if (!isWriteStrIntoFile(LOW_VOLTAGE, "/sys/class/hw_power/charger/charge_data/regulation_voltage")) {
                    return DEFAULT_VALUE;
                }
            }
        }
        return STATE_CHARGING_CHANGE_PASS;
    }

    /**
     * write the test file in the way fitting the os version.
     *
     * @param filePath
     *            file
     * @return true means OK.
     */
    private static boolean isWriteFile(String filePath) {
        // Chooses the writer by CommonUtils.isSupportNewVersion. isFileReadTest makes the same
        // choice, so a file written by one path is read back by the matching reader.
        boolean isSupportNewOs = CommonUtils.isSupportNewVersion();
        if (isSupportNewOs) {
            return isWriteFileByExternalStorageFile(filePath);
        } else {
            return isWriteFileByNormalFile(filePath);
        }
    }

    /**
     * write the test file as an external storage file.
     *
     * @param filePath
     *            file
     * @return true means OK.
     */
    private static boolean isWriteFileByExternalStorageFile(String filePath) {
        ExternalStorageFileOutputStream fileOutputStream = null;
        try {
            ExternalStorageFile findFile = new ExternalStorageFile(filePath);

            // Missing parent directories are created. The mkdirs result is not checked, so a
            // failure shows up as an IOException when the stream opens.
            File parent = findFile.getParentFile();
            if (parent == null) {
                return false;
            }
            if (!parent.exists()) {
                parent.mkdirs();
            }

            // append false truncates any earlier test file before the new lines are written.
            fileOutputStream = new ExternalStorageFileOutputStream(findFile, false);
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : EMMC_IO_EXCEPTION_WRITE_FILE_WRITER");
            return false;
        }
        ExternalStorageFileOutputStream writer = fileOutputStream;

        int i = 0;
        try {
            // 向文件里面写入测试字符串
            while (i < LENGTH_UNIT) {
                // Each of the 1024 iterations writes i + 10000 as UTF-8 text, followed by the
                // system line separator.
                writer.write(Integer.toString(i + SDCARD_TEST_CONTENT_BASE).getBytes(StandardCharsets.UTF_8));
                writer.write(System.lineSeparator().getBytes(StandardCharsets.UTF_8));
                i++;
            }
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : EMMC_IO_EXCEPTION_WRITE_FILE_WRITER");
            return false;
        } finally {
            // Closes without throwing, so a close failure does not change the result.
            FileUtils.closeFileStreamNotThrow(writer);
        }

        // The loop only ends normally after 1024 writes, so this is true whenever no IOException
        // occurred.
        return i == LENGTH_UNIT;
    }

    /**
     * write the test file as a common file.
     *
     * @param filePath
     *            file
     * @return true means OK.
     */
    private static boolean isWriteFileByNormalFile(String filePath) {
        FileWriter writer;

        try {
            File file = new File(filePath);
            // The path must have a parent directory. getParentFile returns null for a bare file
            // name, and calling exists on it would throw NullPointerException.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // FileWriter uses the platform default charset, which makes no difference here because
            // only digits and line separators are written.
            writer = new FileWriter(file, false);
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : " + EMMC_IO_EXCEPTION_NEW_FILE_WRITER);
            return false;
        }

        int i = 0;
        try {
            // 向文件里面写入测试字符串
            while (i < LENGTH_UNIT) {
                writer.write(Integer.toString(i + SDCARD_TEST_CONTENT_BASE));
                writer.write(System.lineSeparator());
                i++;
            }
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : " + EMMC_IO_EXCEPTION_WRITE_FILE_WRITER);
            return false;
        } finally {
            try {
                // The writer is closed even after a write error; a close failure is logged but
                // does not change the result.
                writer.close();
            } catch (IOException e) {
                Log.e(TAG, "ERROR CODE : " + EMMC_IO_EXCEPTION_CLOSE_FILE_WRITER);
            }
        }

        return i == LENGTH_UNIT;
    }

    /**
     * is file write test.
     *
     * @param filePath
     *            String
     * @return boolean
     */
    public static boolean isFileWriteTest(String filePath) {
        // Returns the write result unchanged; the matching check is done separately by
        // isFileReadTest.
        if (!isWriteFile(filePath)) {
            Log.e(TAG, "writeFile fail");
            return false;
        }
        return true;
    }

    /**
     * Check whether the file is read correctly.
     *
     * @param filePath
     *            String
     * @return Boolean
     */
    public static boolean isFileReadTest(String filePath) {
        boolean isSupportNewOs = CommonUtils.isSupportNewVersion();
        if (isSupportNewOs) {
            return isFileReadTestPsVersion(filePath);
        } else {
            return isFileReadTestOsVersion(filePath);
        }
    }

    /**
     * Check the test file on the Pie system.
     *
     * @param filePath
     *            file
     * @return true means OK.
     */
    public static boolean isFileReadTestPsVersion(String filePath) {
        ExternalStorageFile file = new ExternalStorageFile(filePath);
        if (!file.exists()) {
            Log.w(TAG, "ERROR CODE : EMMC_WRITTEN_FILE_NONEXISTENCE in read Pie system file.");
            return false;
        }

        if (!file.canRead()) {
            Log.e(TAG, "ERROR CODE : EMMC_READ_DENIED in read Pie system file.");
            return false;
        }

        BufferedInputStream inputStreamRead = null;
        try {
            // Opening errors are caught apart from reading errors so that each logs its own code;
            // every one of them fails the test.
            inputStreamRead = new BufferedInputStream(new ExternalStorageFileInputStream(file));
        } catch (java.io.FileNotFoundException e) {
            Log.e(TAG, "ERROR CODE : EMMC_FILE_NOT_FOUND_EXCEPTION in read Pie system file.");
            return false;
        } catch (java.io.UnsupportedEncodingException e) {
            Log.e(TAG, "ERROR CODE : EMMC_FILE_UNSURPPORT_ENCODING_EXCEPTION in read Pie system file.");
            return false;
        } catch (java.io.IOException e) {
            Log.e(TAG, "ERROR CODE : EMMC_IO_EXCEPTION_READ_BUFFERREADER in read Pie system file.");
            return false;
        }

        BufferedReader reader = null;
        try {
            // readLine strips "\n" or "\r\n", so the comparison does not depend on the line
            // separator used by the writer.
            reader = new BufferedReader(new InputStreamReader(inputStreamRead, UTF_8));
            String line = null;
            int index = 0;
            // The first mismatch returns false at once, so after the loop index equals the number
            // of lines read; a truncated file, or one with extra lines, fails the 1024 check.
            for (; (line = reader.readLine()) != null; index++) {
                if (!(line.equals(Integer.toString(index + SDCARD_TEST_CONTENT_BASE)))) {
                    Log.e(TAG,
                        "this content is not right at line " + index + " and value is : " + line
                        + " in read Pie system file.");
                    return false;
                }
            }
            // just 1024 lines of number
            if (index == LENGTH_UNIT) {
                return true;
            } else {
                return false;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "ERROR CODE : EMMC_FILE_NOT_FOUND_EXCEPTION in read Pie system file.");
            return false;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "ERROR CODE : EMMC_FILE_UNSURPPORT_ENCODING_EXCEPTION in read Pie system file.");
            return false;
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : EMMC_IO_EXCEPTION_READ_BUFFERREADER in read Pie system file.");
            return false;
        } finally {
            // Both streams are closed quietly. Closing the reader also closes the wrapped stream,
            // so the second call acts on a stream that is already closed.
            FileUtils.closeFileStreamNotThrow(reader);
            FileUtils.closeFileStreamNotThrow(inputStreamRead);
        }
    }

    /**
     * Check the test file on the Oreo system.
     *
     * @param filePath
     *            file
     * @return true means OK.
     */
    public static boolean isFileReadTestOsVersion(String filePath) {
        // Same check as isFileReadTestPsVersion, but through plain java.io.File; it is used when
        // CommonUtils does not report the new version.
        if (filePath == null) {
            return false;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            Log.e(TAG, "ERROR CODE : EMMC_WRITTEN_FILE_NONEXISTENCE in read Oreo system file.");
            return false;
        }

        if (!file.canRead()) {
            Log.e(TAG, "ERROR CODE : EMMC_READ_DENIED in read Oreo system file.");
            return false;
        }

        BufferedInputStream inputStreamRead = null;
        try {
            inputStreamRead = new BufferedInputStream(new FileInputStream(file));
        } catch (java.io.FileNotFoundException e) {
            Log.e(TAG, "ERROR CODE : EMMC_FILE_NOT_FOUND_EXCEPTION in read Oreo system file.");
            return false;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStreamRead, UTF_8));
            String line = null;
            int index = 0;
            for (; (line = reader.readLine()) != null; index++) {
                if (!(line.equals(Integer.toString(index + SDCARD_TEST_CONTENT_BASE)))) {
                    Log.e(TAG,
                        "this content is not right at line " + index + " and value is : " + line
                        + " in read Oreo system file.");
                    return false;
                }
            }
            // just 1024 lines of number
            if (index == LENGTH_UNIT) {
                return true;
            } else {
                return false;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "ERROR CODE : EMMC_FILE_NOT_FOUND_EXCEPTION in read Oreo system file.");
            return false;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "ERROR CODE : EMMC_FILE_UNSURPPORT_ENCODING_EXCEPTION in read Oreo system file.");
            return false;
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : EMMC_IO_EXCEPTION_READ_BUFFERREADER in read Oreo system file.");
            return false;
        } finally {
            FileUtils.closeFileStreamNotThrow(reader);
            FileUtils.closeFileStreamNotThrow(inputStreamRead);
        }
    }

    /**
     * get screen width.
     *
     * @param context
     *            context
     * @return screen width.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            Log.e(TAG, "getScreenWidth context is null");
            return DEFAULT_VALUE;
        }

        // safeTypeConvert turns a missing or foreign service into null, which returns -1.
        WindowManager wm = safeTypeConvert(context.getSystemService(Context.WINDOW_SERVICE), WindowManager.class)
            .orElse(null);
        if (null == wm) {
            return DEFAULT_VALUE;
        }
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics reports the full display size, including the areas taken by system bars.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * get screen height.
     *
     * @param context
     *            Context
     * @return int
     */
    public static int getScreenHeight(Context context) {
        if (context == null) {
            Log.e(TAG, "getScreenHeight context is null");
            return DEFAULT_VALUE;
        }

        WindowManager wm = safeTypeConvert(context.getSystemService(Context.WINDOW_SERVICE), WindowManager.class)
            .orElse(null);
        if (null == wm) {
            return DEFAULT_VALUE;
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * get EMMC size.
     *
     * @return EMMC size in GB
     */
    public static double getEmmcSize() {
        // Returns the capacity in GiB, rounded up to a power-of-two multiple of 4 GiB. If no size
        // can be parsed, totalLength stays 0 and the result is 4.0.
        long totalLength = 0;
        if (!isFileExists(UFS_FILE)) {
            // When /sys/block/mmcblk0 is absent, the size comes from SIZE_FILE and is multiplied
            // by 512.
            String lengthString = readFileByChars(SIZE_FILE);
            try {
                totalLength = Long.parseLong(lengthString) * CHAR_CAPACITY;
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException while parse long in get EMMC size.");
            }
        } else {
            // A set ro.config.hw_emmcSize property is returned as it is, skipping both the parsing
            // and the rounding below.
            int emmcSize = SystemPropertiesEx.getInt(RO_CONFIG_HW_EMMC_SIZE, DEFAULT_VALUE);
            if (emmcSize != DEFAULT_VALUE) {
                return emmcSize;
            }

            // Otherwise the block count of mmcblk0 in /proc/partitions is taken as KiB and turned
            // into bytes. With no match the string stays empty, parseLong fails, and only a log
            // entry is written.
            String partitionMsg = readFileByChars(PROC_PARTITIONS);
            Matcher matchParitions = Pattern.compile(RES_SMMC_BLK).matcher(partitionMsg);
            String lengthString = EMPTY_STRING;
            if (matchParitions.find()) {
                lengthString = matchParitions.group(1);
            }
            try {
                totalLength = Long.parseLong(lengthString) * LENGTH_UNIT;
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException while parse total length in get EMMC size.");
            }
        }

        long emmcSize = STORAGE_CAPACITY;
        // Doubles from 4 GiB until the value covers totalLength; for example 60,000,000,000 bytes
        // steps through 4, 8, 16 and 32 GiB and stops at 64 GiB, because 68,719,476,736 is at
        // least 60,000,000,000.
        while (totalLength > emmcSize) {
            emmcSize = emmcSize * PROGRESS_TWO;
        }

        // 1024 * 1024 * 1024L.
        return ((float) emmcSize) / 1024 / 1024 / 1024;
    }

    /**
     * save emmc info.
     */
    public static void saveEmmcInfo() {
        // Runs only when external storage is mounted. An IllegalArgumentException from StatFs for
        // a bad path is logged, and nothing is saved.
        try {
            String sdcardPath = null; // 外置SD卡路径
            boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (exist) {
                sdcardPath = Environment.getExternalStorageDirectory().getPath();
            }
            if (sdcardPath != null) {
                File pathFile = Environment.getExternalStorageDirectory();

                StatFs statfs = new StatFs(pathFile.getPath());

                // The int-returning StatFs getters are widened to long on assignment, so the
                // products below are computed in long before the float division.
                long blockSize = statfs.getBlockSize();
                long blockCount = statfs.getBlockCount();
                long availableCount = statfs.getAvailableBlocks();

                // Pattern "#.00" in the default locale gives two decimals and no leading zero; for
                // example 64.0 prints "64.00" and 0.5 prints ".50".
                DecimalFormat decimalFormat = new DecimalFormat(PATTERN);

                ModuleInfo info = new ModuleInfo(null, "emmc", "INFO");
                info.addUniqInfo("[Capacity]:", decimalFormat.format(Utils.getEmmcSize()) + UNIT_GB);
                // "[Available Capacity]" is computed from the total block count and "[Free
                // Capacity]" from the available block count; both are divided by 1024 cubed.
                info.addUniqInfo(
                    "[Available Capacity]:",
                    decimalFormat.format((blockCount * blockSize)
                        / (float) (LENGTH_UNIT * LENGTH_UNIT * LENGTH_UNIT)) + UNIT_GB);
                info.addUniqInfo(
                    "[Free Capacity]:",
                    decimalFormat.format((availableCount * blockSize)
                        / (float) (LENGTH_UNIT * LENGTH_UNIT * LENGTH_UNIT)) + UNIT_GB);

                List<ModuleInfo> emmcInfo = new ArrayList<ModuleInfo>(DIVIDE_NUMBER);
                emmcInfo.add(info);
                // Each call saves one ModuleInfo entry labelled "emmc" and "INFO".
                ModuleInfo.save(emmcInfo);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Invalid path");
        }
    }

    /**
     * Get program name.
     *
     * @param context
     *            context
     * @param pkgName
     *            pkgName
     * @return Program Name
     */
    public static String getProgramNameByPackageName(Context context, String pkgName) {
        String programName = EMPTY_STRING;
        if (NullUtil.isNull(context) || NullUtil.isNull(pkgName)) {
            return programName;
        }

        final PackageManager pm = context.getPackageManager();
        try {
            // Returns the app label as loaded by the package manager; an unknown package leaves
            // the empty string.
            ApplicationInfo applicationInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).applicationInfo;
            programName = applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "name not found");
        }

        return programName;
    }

    /**
     * Get app current version name.
     *
     * @param context
     *            context
     * @param pkgName
     *            pkg Name
     * @return Current Version Number
     */
    public static String getAppCurrentVersionName(Context context, String pkgName) {
        String versionName = EMPTY_STRING;
        if (NullUtil.isNull(context) || NullUtil.isNull(pkgName)) {
            return versionName;
        }

        PackageManager packageManager = context.getPackageManager();

        try {
            // versionName can itself be null for a package that declares none, so this method can
            // return null.
            versionName =
                packageManager.getPackageInfo(pkgName, PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException notFoundException) {
            Log.d(TAG, "can not find app package name or app already uninstall");
        }
        return versionName;
    }

    /**
     * app is not installed.
     *
     * @param context
     *            context
     * @param pkgName
     *            pkg Name
     * @return true means installed
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        if (NullUtil.isNull(context) || NullUtil.isNull(pkgName)) {
            Log.w(TAG, EMPTY_PARAMETER);
            return false;
        }
        try {
            // Flags 0 are enough to test presence; NameNotFoundException means the package is not
            // installed for this user.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
            return false;
        }
    }

    /**
     * is GMS Installed.
     *
     * @param context
     *            context
     * @param pkgName
     *            package name
     * @return true means installed
     */
    public static boolean isGmsInstalled(Context context, String pkgName) {
        if (NullUtil.isNull(context) || NullUtil.isNull(pkgName)) {
            Log.d(TAG, EMPTY_PARAMETER);
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "PackageManager.NameNotFoundException");
        }
        // True only for an installed package that also has FLAG_SYSTEM set, so a user-installed
        // package under the same name counts as not installed.
        return packageInfo != null && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * network is connected.
     *
     * @param context
     *            context
     * @return true means network is connected
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager == null) {
                return false;
            }
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                // isAvailable reports whether connectivity is possible on the active network, not
                // whether it is connected. A null context, a null service or no active network all
                // yield false.
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Determine if the now connected is AP.
     *
     * @param ctx
     *            context
     * @return true means the wifi connected is AP
     */
    public static boolean isAp(Context ctx) {
        // Returns the metered hint for the current Wi-Fi; if the extension API is missing, the
        // result is false.
        try {
            return WifiManagerCommonEx.getHwMeteredHint(ctx);
        } catch (NoExtAPIException e) {
            Log.e(TAG, "failed to judge whether current wifi is an AP");
            return false;
        }
    }

    /**
     * get Net Type.
     *
     * @param context
     *            context
     * @return netType
     */
    public static int getNetType(Context context) {
        // Codes: -1 for no context, no active network, a mobile network without extra info, or any
        // other network type; 1 for Wi-Fi; 3 for mobile whose extra info equals CMNET ignoring
        // case; 2 for other mobile.
        int netType = -1;
        if (NullUtil.isNull(context)) {
            return netType;
        }

        // The connectivity service is assumed to be present; a null service here would throw
        // NullPointerException.
        ConnectivityManager mConnectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo == null) {
            return netType;
        }

        int type = mNetworkInfo.getType();
        String typeName = mNetworkInfo.getExtraInfo();
        if ((type == ConnectivityManager.TYPE_MOBILE) && (typeName != null)) {
            if (CMNET.equals(typeName.toLowerCase(Locale.ENGLISH))) {
                netType = CM_NET_TYPE;
            } else {
                netType = UN_CM_NET_TYPE;
            }
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            netType = INT_VALUE_ONE;
        } else {
            Log.e(TAG, "networkInfo value equals other value");
        }

        return netType;
    }

    /**
     * The number of updates project.
     *
     * @param context
     *            Context
     * @param key
     *            key
     */
    public static void updateTimesOfTestItem(Context context, String key) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_UPDATE_TIMES_CONTEXT_NULL");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("ddt_test_times", Context.MODE_PRIVATE);
        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : UTILS_UPDATE_TIMES_PREFS_NULL");
            return;
        }

        // A missing key starts at 0, so the first call stores 1; each call adds one and commits.
        int currentTimes = prefs.getInt(key, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, currentTimes + 1);
        editor.commit();
    }

    /**
     * get isOverEmuiVersion version.
     *
     * @param minEmuiVersion
     *            minEmuiVersion
     * @return result
     */
    public static boolean isOverEmuiVersion(int minEmuiVersion) {
        // For example isOverEmuiVersion(8) is true for 8.0 or 9.1 and false for 5.1.
        // isBelowEmuiVersion uses the strict opposite test, so for the same bound exactly one of
        // the two is true.
        double currentVersion = CommonUtils.getEmuiVersion();
        return currentVersion >= minEmuiVersion;
    }

    /**
     * get isBelowEmuiVersion version.
     *
     * @param maxEmuiVersion
     *            maxEmuiVersion
     * @return result
     */
    public static boolean isBelowEmuiVersion(int maxEmuiVersion) {
        double currentVersion = CommonUtils.getEmuiVersion();
        return currentVersion < maxEmuiVersion;
    }

    /**
     * dip to px.
     *
     * @param context
     *            context
     * @param dpValue
     *            dpValue
     * @return dip
     */
    public static int dip2px(Context context, float dpValue) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return DEFAULT_VALUE;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest integer; for
        // example 10 dp at density 2.75 is 27.5 + 0.5 = 28.0, giving 28, while 10 dp at 1.5 is
        // 15.5, giving 15.
        return (int) (dpValue * scale + SCALE_NUMBER);
    }

    /**
     * dip to px.
     *
     * @param context
     *            context
     * @param dpValue
     *            dpValue
     * @return px
     */
    public static int dip2px(Context context, int dpValue) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return DEFAULT_VALUE;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as the float overload; the int is promoted to float before it is scaled.
        return (int) (dpValue * scale + SCALE_NUMBER);
    }

    /**
     * 生成基准号检查方式转码.
     *
     * @param detectionFlag
     *            detection flag
     * @return String like this 02/04/06
     */
    private static String getDetectTypeCode(int detectionFlag) {
        // Keeps only the last decimal digit, so 2 gives "02" and 14 gives "04". A negative flag
        // such as -1 gives "0-1", three characters, which getDetectNumber rejects.
        return STRING_ZERO + String.valueOf(detectionFlag % DIVIDE_NUMBER);
    }

    /**
     * 生成6位uuid,10位time,2位检测方式,统一大写.
     *
     * @param detectionFlag
     *            detection flag
     * @return 2位检查方式+10位时间戳+6位UUID 统一大写
     */
    public static Optional<String> getDetectNumber(int detectionFlag) {
        String detectType = getDetectTypeCode(detectionFlag);
        Log.d(TAG, detectType);
        // firstType no more then 2 bit
        if (detectType.length() != PROGRESS_TWO) {
            Log.e(TAG, "get detect type number error");
            return Optional.empty();
        }

        String timeSubNum = null;

        // to 10 digits
        String timeNumber = DateUtil.getCurrentDateString("yyyyMMddHHmmss");

        // Drops the first two and the last two characters of the 14-character yyyyMMddHHmmss
        // string, leaving yyMMddHHmm; the check below insists on exactly 10 characters.
        if ((timeNumber != null) && (timeNumber.length() > INT_VALUE_FOUR)) {
            timeSubNum = timeNumber.substring(INT_VALUE_TWO, (timeNumber.length()) - INT_VALUE_TWO);
        }

        if ((timeSubNum != null) && (timeSubNum.length() == 10)) {
            // The first six characters of a random UUID, in upper case, complete a result of 2 +
            // 10 + 6 = 18 characters.
            String uuid = IdGenerator.getSecureRandomUUID();
            String uuidNum = null;

            if ((uuid != null) && (uuid.length() > PROGRESS_THREE * PROGRESS_TWO)) {
                uuidNum = uuid.substring(0, PROGRESS_THREE * PROGRESS_TWO)
                    .toUpperCase(Locale.ROOT);
            }

            if ((uuidNum != null) && (uuidNum.length() == (PROGRESS_THREE * PROGRESS_TWO))) {
                StringBuilder result = new StringBuilder(DIVIDE_NUMBER);
                result.append(detectType).append(timeSubNum).append(uuidNum);
                Log.d(TAG, result.toString());
                return Optional.ofNullable(result.toString());
            } else {
                Log.e(TAG, "get uuid sub number error");
                return Optional.empty();
            }
        } else {
            Log.e(TAG, "get time sub number error");
            return Optional.empty();
        }
    }

    /**
     * get is rightToLeft version.
     *
     * @param context
     *            context
     * @return result
     */
    public static boolean isRightToLeft(Context context) {
        // RTL is reported only on API 17 or newer, and only when the app declares RTL support and
        // the default locale lays out right to left.
        if ((Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) || (context == null)) {
            return false;
        }
        boolean japVersion = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL;
        boolean systemVersion = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        return japVersion && systemVersion;
    }

    /**
     * get isChinaVersion version.
     *
     * @return result
     */
    public static boolean isChinaVersion() {
        // Equality with OPTB_VALUE is the only test; a missing property reads as "" and gives
        // false.
        String optbValue = SystemPropertiesEx.get(OPTB_PROPERTIES_EX, "");
        return OPTB_VALUE.equals(optbValue);
    }

    /**
     * is PAD.
     *
     * @return result
     */
    public static boolean isPad() {
        // True only when ro.build.characteristics is exactly "tablet".
        String characteristics = SystemPropertiesEx.get(RO_CHARACTERISTICS, "");
        return TAG_TABLE.equals(characteristics);
    }

    /**
     * read app upgrade server url from xml.
     *
     * @return url context
     */
    public static String readAppUpgradeServerUrlFromXml() {
        XmlPullParser parser = XmlInsertUtils.newPullParser();
        // A missing config file returns the empty string before the parser is given any input.
        File file = new File(APP_UPGRADE_TEST_URL_CONFIG_PATH);
        if (!file.exists()) {
            return EMPTY_STRING;
        }

        FileInputStream fin = null;
        String url = EMPTY_STRING;
        try {
            fin = new FileInputStream(file);
            parser.setInput(fin, "UTF-8");
            int eventType = parser.getEventType();
            // url is assigned again at every start tag, so the value comes from the last start tag
            // in the document; if that tag is not AppUpgrade, the result is the empty string.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                Log.d(TAG, "eventType=" + eventType);
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        url = parseStartTag(parser);
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException while parse url from file!");
        } catch (XmlPullParserException e) {
            Log.e(TAG, "XmlPullParserException while parse url from file!");
        } catch (IOException e) {
            Log.e(TAG, "IOException while parse url from file!");
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException while close file after parse url!");
                }
            }
        }
        return url;
    }

    /**
     * parse start tag.
     *
     * @param xmlPullParser
     *            xmlPullParser
     * @return String
     */
    public static String parseStartTag(XmlPullParser xmlPullParser) {
        if (xmlPullParser == null) {
            Log.e(TAG, "parseStartTag parser is null");
            return EMPTY_STRING;
        }

        // Only an AppUpgrade element yields a value, read from its "url" attribute in the
        // element's own namespace. A missing attribute gives null rather than the empty string.
        String name = xmlPullParser.getName();
        if (TAG_APP_UPGRADE.equals(name)) {
            String namespace = xmlPullParser.getNamespace();
            return xmlPullParser.getAttributeValue(namespace, SERVER_URL);
        }
        return EMPTY_STRING;
    }

    /**
     * delete xml file.
     *
     * @param filePath
     *            filePath
     */
    public static void deleteXmlFile(String filePath) {
        // A null path is ignored. For a directory, only the files inside are removed, because
        // deleteFiles leaves directories in place.
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        Utils.deleteFiles(file);
    }

    /**
     * current user is owner or not.
     *
     * @return result
     */
    public static boolean isOwnerUser() {
        int userId;

        userId = UserHandleEx.myUserId();

        // User id 0 is the owner user; secondary users and profiles give false.
        return userId == 0;
    }

    /**
     * setDetectionFlag.
     *
     * @param detectionFlag
     *            detectionFlag
     */
    public static void setDetectionFlag(int detectionFlag) {
        // Replaces the shared flag used by later rule checks; nothing in this class resets it.
        Utils.sDetectionFlag = detectionFlag;
    }

    /**
     * 设置侧边连接检测方式.
     *
     * @param sideDetectionFlag
     *            侧边连接流程类型
     */
    public static void setSideDetectionFlag(int sideDetectionFlag) {
        Utils.sSideDetectionFlag = sideDetectionFlag;
    }

    /**
     * 获取侧边连接检测flag.
     *
     * @return 侧边连接检查flag
     */
    public static int getSideDetectionFlag() {
        return sSideDetectionFlag;
    }

    /**
     * 设置终检模式.
     *
     * @param finalTestFlag
     *            终检模式
     */
    public static void setFinalTestFlag(int finalTestFlag) {
        Utils.sFinalTestFlag = finalTestFlag;
    }

    /**
     * 获取设备自隶属性.
     *
     * @return consumption self flag.
     */
    public static int getConsumptionSelf() {
        return sConsumptionSelf;
    }

    /**
     * mark that the item is test on the phone.
     *
     * @param consumptionSelf
     *            consumption self flag.
     */
    public static void markConsumptionSelf(int consumptionSelf) {
        Utils.sConsumptionSelf = consumptionSelf;
    }

    /**
     * Check if the detection scene condition is satisfied.
     *
     * @param type
     *            类型
     * @param rule
     *            ddt单条规则
     * @return 不符合条件为false否则为true
     */
    public static boolean isCheckedRuleAttribute(int type, Rule rule) {
        // Uses the flag that setDetectionFlag stored last, or -1 if it was never set.
        return isCheckedRuleAttribute(type, rule, sDetectionFlag);
    }

    /**
     * Check if it needs to be used based on the rules.
     *
     * @param type
     *            是否黑名单
     * @param rule
     *            配置的单条规则
     * @param detectionFlag
     *            detectionFlag
     * @return boolean 黑名单符合条件则false;场景符合条件或白名单符合条件则为true
     */
    public static boolean isCheckedRuleAttribute(int type, Rule rule, int detectionFlag) {
        boolean ruleSupport = false;
        if (rule == null) {
            Log.w(TAG, "rule is null");
            return false;
        }

        String stringSplit;
        String detectType;
        if (type == CHECK_RULE_BLACK_PRODUCT) { // 黑名单
            // In blacklist mode an empty ro.build.product cannot match any entry, so the rule is
            // accepted at once.
            stringSplit = rule.getBlackProducts();
            detectType = SystemPropertiesEx.get(RO_BUILD_PRODUCT);
            if (TextUtils.isEmpty(detectType)) {
                return true;
            }
        } else if (type == CHECK_RULE_DETECT_SCENE) {
            // In scene mode the rule's scenes are compared with the code that getDetectType
            // derives from the shared flags.
            stringSplit = rule.getDetectScene();
            detectType = getDetectType(detectionFlag);
        } else {
            Log.i(TAG, "the type is not exit");
            return false;
        }

        String[] arrayString;
        // Entries are separated by '|'. A null blacklist accepts the rule, and a null scene list
        // falls back to DEFAULT_DETECT_SCENES.
        if (stringSplit != null) {
            arrayString = stringSplit.split("\\|");
        } else if (type == CHECK_RULE_DETECT_SCENE) {
            arrayString = DEFAULT_DETECT_SCENES;
        } else {
            return true;
        }

        // Matching is exact and case-sensitive. For example blacklist "abc|def" with product "def"
        // matches, so the method returns false; scenes "0|1" with detection flag 2 and the USB
        // side type give code "2", no match, and so false.
        for (String str : arrayString) {
            if (detectType.equals(str)) {
                ruleSupport = true;
                break;
            }
        }
        return type == CHECK_RULE_BLACK_PRODUCT ? !ruleSupport : ruleSupport;
    }

    private static String getDetectType(int detectionFlag) {
        String detectType;
        // Flag 2 is side detection: final-test modes 1 and 3 take precedence over the side type,
        // then USB gives "2" and anything else gives "3". Flag 1 gives "1", flag 0 gives "0", and
        // any other value, including the unset -1, gives "5".
        if (detectionFlag == INT_VALUE_TWO) {
            int finalTestWay = Utils.sFinalTestFlag;
            int sideDetectionType = Utils.sSideDetectionFlag;
            if (isFinalTest(finalTestWay)) {
                detectType = DETECT_SIDE_FINAL_TYPE;
            } else if (sideDetectionType == SIDE_DETECTION_TYPE_USB) {
                detectType = DETECT_SIDE_USB_TYPE;
            } else {
                detectType = DETECT_SIDE_WIFI_TYPE;
            }
        } else if (detectionFlag == INT_VALUE_ONE) {
            detectType = DETECT_REMOTE_TYPE;
        } else if (detectionFlag == INT_VALUE_ZERO) {
            detectType = DETECT_SELF_TYPE;
        } else {
            detectType = DETECT_SMART_NOTIFY_TYPE;
        }
        return detectType;
    }

    private static boolean isFinalTest(int finalTestWay) {
        // Modes 1 and 3 both count as final test; every other value does not.
        return finalTestWay == FLAG_FINAL_TEST || finalTestWay == FLAG_BOX_FINAL_TEST;
    }

    /**
     * get detect type code.
     *
     * @return String DETECT_SIDE_WIFI_TYPE.
     */
    public static String getSideConnectType() {
        String detectType;
        // Unlike getDetectType, this ignores the final-test flag and looks only at the side type.
        if (sSideDetectionFlag == SIDE_DETECTION_TYPE_USB) {
            detectType = DETECT_SIDE_USB_TYPE;
        } else {
            detectType = DETECT_SIDE_WIFI_TYPE;
        }
        return detectType;
    }

    /**
     * Combining detection scenario and detection qualifications.
     *
     * @param togetherString
     *            组装检测方式
     * @param murl
     *            检测类型
     * @return java.lang.String
     */
    public static String appendMethod(StringBuilder togetherString, String murl) {
        if (NullUtil.isNull(togetherString)) {
            Log.w(TAG, "togetherString is null");
            return EMPTY_STRING;
        }

        // Adds a comma before every entry after the first and changes the builder passed in; for
        // example "", then "a", then "b" gives "a" and then "a,b".
        if (togetherString.length() > 0) {
            togetherString.append(SPLIT).append(murl);
        } else {
            togetherString.append(murl);
        }

        return togetherString.toString();
    }

    /**
     * Get the current time stamp.
     *
     * @return String
     */
    public static String getTimeStamp() {
        // Milliseconds since the epoch, as decimal text.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * get Android Version Num.
     *
     * @return String
     */
    public static String getAndroidVersionNum() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    /**
     * getEmuiApiLevel.
     *
     * @return int
     */
    public static int getEmuiApiLevel() {
        // Returns 0 when the property is unset.
        return SystemPropertiesEx.getInt(RO_BUILD_HW_EMUI_API_LEVEL, 0);
    }

    /**
     * get phone type.
     *
     * @return String
     */
    public static String getPhoneType() {
        return SystemPropertiesEx.get(RO_PRODUCT_MODEL, "");
    }

    /**
     * get salt.
     *
     * @return String
     */
    public static String getSalt() {
        // Builds 32 characters, each chosen uniformly by SecureRandom from the 62-character
        // alphabet.
        char[] saltChar = NUMBER_LETTER.toCharArray();
        char[] salt = new char[INIT_ARRAY_NUM];
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < INIT_ARRAY_NUM; i++) {
            salt[i] = saltChar[random.nextInt(saltChar.length)];
        }
        return new String(salt);
    }

    /**
     * 获取数字签名.
     *
     * @param requestParams
     *            请求参数
     * @param context
     *            context
     * @return 返回数字签名对象 NSP_Key
     */
    public static String getNspKey(Map<String, String> requestParams, Context context) {
        String nspKeyValue = EMPTY_STRING;
        if ((requestParams == null) || (context == null)) {
            Log.e(TAG, "Invalid params for getNspKey()");
            return nspKeyValue;
        }

        // The text to sign comes from the fixed, alphabetically ordered parameter set; the nspKey
        // parameter itself is not part of it.
        String originalSignatureData = getOriginalSignatureData(requestParams);
        try {
            // The work key is obtained through SecureUtils from a raw resource and four labels.
            // Its bytes are turned into a UTF-8 string and back, and an empty string leaves the
            // result empty.
            KeyBean bean = new KeyBean(R.raw.cc, "settings", "theme", "motion", "weather");
            byte[] workKey = SecureUtils.getWorkKey(bean);
            String workKeys = new String(workKey, UTF_8);
            if (workKeys.length() != 0) {
                // HMAC-SHA256 over the UTF-8 text to sign, Base64-encoded without line breaks,
                // becomes the nspKey value.
                byte[] mas =
                    getSignatures(originalSignatureData.getBytes(UTF_8),
                        workKeys.getBytes(UTF_8), HMAC_SHA256);
                nspKeyValue = new String(Base64.encode(mas, Base64.NO_WRAP));
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "getNspKey NoSuchAlgorithmException");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getNspKey UnsupportedEncodingException");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "getNspKey InvalidKeyException");
        }
        return nspKeyValue;
    }

    /**
     * 计算检测进度值.
     *
     * @param index
     *            任务索引
     * @param size
     *            总任务个数
     * @param uiHandler
     *            刷新通知ui
     */
    public static void calDetectionProgress(int index, int size, Handler uiHandler) {
        // Only the three milestone indices produce a message; for any other index nothing is sent.
        // The message uses what code 8 and carries the progress string as obj.
        String progress = getDetectionProgress(index, size);
        if (!EMPTY_STRING.equals(progress)) {
            if (uiHandler != null) {
                Message message = uiHandler.obtainMessage(8, progress);
                uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * 获取检测进度值.
     *
     * @param index
     *            任务索引
     * @param size
     *            总任务个数
     * @return 检测进度
     */
    public static String getDetectionProgress(int index, int size) {
        // Size 1 or the last index gives "100"; index + 1 equal to round(size / 3) gives "33", and
        // equal to twice that gives "67". For example size 9 gives floor(3.0 + 0.5) = 3, so
        // indices 2, 5 and 8 report 33, 67 and 100; size 10 gives 3 too, and index 9 reports 100.
        String progress;
        if (size == 1) {
            progress = FINISH;
        } else if ((index + 1) >= size) {
            progress = FINISH;
        } else if ((index + 1) == Math.floor(size / (float) PROGRESS_THREE + ROUNDING)) {
            progress = ONE_AND_THREE;
        } else if ((index + 1) == Math.floor(size / (float) PROGRESS_THREE + ROUNDING) * PROGRESS_TWO) {
            progress = TWO_AND_THREE;
        } else {
            Log.i(TAG, "calDetectionProgress do nothing");
            progress = EMPTY_STRING;
        }
        return progress;
    }

    /**
     * 获取签名原始串(注意：顺序按照字母升序).
     *
     * @param requestParams
     *            requestParams
     * @return String
     */
    private static String getOriginalSignatureData(Map<String, String> requestParams) {
        // The parameter order is fixed alphabetically and each value is URL-encoded in UTF-8. A
        // missing key makes URLEncoder.encode throw NullPointerException, which is not caught
        // here.
        StringBuffer sb = new StringBuffer(INIT_ARRAY_NUM);
        if (requestParams != null) {
            try {
                sb.append(ANDROID_VER).append(
                    URLEncoder.encode(requestParams.get(ANDROID_VER2), UTF_8));
                sb.append(APPS).append(URLEncoder.encode(requestParams.get(APPS1), UTF_8));
                sb.append(CLIENT_VER).append(
                    URLEncoder.encode(requestParams.get(CLIENT_VER1), UTF_8));
                sb.append(EMUI_API_LEVEL).append(
                    URLEncoder.encode(requestParams.get(EMUI_API_LEVEL_ONE), UTF_8));
                sb.append(METHOD).append(URLEncoder.encode(requestParams.get(METHOD1), UTF_8));
                sb.append(PHONE_TYPE).append(
                    URLEncoder.encode(requestParams.get(PHONE_TYPE1), UTF_8));

                sb.append(SALT).append(URLEncoder.encode(requestParams.get(SALT1), UTF_8));
                sb.append(SP_ID).append(URLEncoder.encode(requestParams.get(SP_ID1), UTF_8));
                sb.append(TS).append(URLEncoder.encode(requestParams.get(TS1), UTF_8));
            } catch (UnsupportedEncodingException ee) {
                Log.e(TAG, "getOriginalSignatureData, UnsupportedEncodingException");
            }
        }

        // Both "%2B" and the '+' that URLEncoder writes for a space become "%20", and '*', which
        // URLEncoder leaves as it is, becomes "%2A"; for example "a b*" encodes to "a+b*" and ends
        // as "a%20b%2A".
        String value = sb.toString().replaceAll(PLUS_URL, SPACE_URL);

        value = value.replaceAll(REGEX_PLUS, SPACE_URL);
        value = value.replaceAll(REGEX_STAR, STAR_URL);
        return value;
    }

    /**
     * 利用普通的HMAC算法计算签名.
     *
     * @param text
     *            要加密的数据
     * @param key
     *            密钥
     * @param signMethod
     *            加密算法
     * @return 签名后的字节数组
     * @throws InvalidKeyException
     *             InvalidKeyException
     * @throws NoSuchAlgorithmException
     *             NoSuchAlgorithmException
     */
    public static byte[] getSignatures(byte[] text, byte[] key, String signMethod)
        throws InvalidKeyException, NoSuchAlgorithmException {
        // A null method falls back to HmacSHA256. The key bytes are used directly as the MAC key,
        // and an empty key array makes SecretKeySpec throw IllegalArgumentException.
        signMethod = signMethod != null ? signMethod : HMAC_SHA256;
        SecretKeySpec sks = new SecretKeySpec(key, signMethod);
        Mac mac = Mac.getInstance(signMethod);
        mac.init(sks);
        return mac.doFinal(text);
    }

    /**
     * 组装Http请求.
     *
     * @param requestParams
     *            requestParams
     * @return String
     */
    public static String getRequestBody(Map<String, String> requestParams) {
        // The body uses a different order from the signed text and starts with "spId=" with no
        // leading '&'. Values are passed as they are, except nspKey, which is URL-encoded because
        // Base64 output can contain '+', '/' and '='.
        StringBuffer sb = new StringBuffer(INIT_ARRAY_NUM);
        if (requestParams != null) {
            try {
                sb.append(SP_ID2).append(requestParams.get(SP_ID1));
                sb.append(TS).append(requestParams.get(TS1));
                sb.append(METHOD).append(requestParams.get(METHOD1));

                sb.append(ANDROID_VER).append(requestParams.get(ANDROID_VER2));
                sb.append(EMUI_API_LEVEL).append(requestParams.get(EMUI_API_LEVEL_ONE));
                sb.append(PHONE_TYPE).append(requestParams.get(PHONE_TYPE1));

                sb.append(SALT).append(requestParams.get(SALT1));
                sb.append(APPS).append(requestParams.get(APPS1));
                sb.append(CLIENT_VER).append(requestParams.get(CLIENT_VER1));

                sb.append(NSP_KEY).append(
                    URLEncoder.encode(requestParams.get(NSP_KEY1), UTF_8));
                return sb.toString();
            } catch (UnsupportedEncodingException ee) {
                Log.e(TAG, "getRequestBody, UnsupportedEncodingException");
            }
        }

        return EMPTY_STRING;
    }

    /**
     * 获得百分比.
     *
     * @param percent
     *            百分比数值
     * @return 百分比
     */
    public static String getPercentage(double percent) {
        // The input is a percentage. Dividing by 100 suits the percent formatter, which multiplies
        // by 100 again and shows no decimals by default; for example 45.6 becomes 0.456 and prints
        // "46%" in an English locale.
        NumberFormat perCent = NumberFormat.getPercentInstance();
        percent = percent / CENTESIMAL_SYSTEM;
        return perCent.format(percent);
    }

    /**
     * 对Set集合元素按照长度降序排序.
     *
     * @param originDatas
     *            原數據
     * @return Set
     */
    public static Set<String> sort(Set<String> originDatas) {
        if (originDatas == null) {
            return Collections.emptySet();
        }
        // Longer strings come first, and ties in length are broken by natural order; equal strings
        // collapse into one. For example {"b", "abc", "ab"} iterates as "abc", "ab", "b", and a
        // null element throws NullPointerException in compare.
        Set<String> set = new TreeSet<String>(new Comparator<String>() {
            @Override
            public int compare(String src, String target) {
                if (src.length() < target.length()) {
                    return 1;
                } else if (src.length() > target.length()) {
                    return -1;
                }
                return src.compareTo(target);
            }
        });
        for (String temp : originDatas) {
            set.add(temp);
        }
        return set;
    }

    /**
     * 泛型类型转换 .
     *
     * @param obj
     *            待转换对象
     * @param cls
     *            类型
     * @param <T>
     *            t
     * @return Optional T
     */
    public static <T> Optional<T> safeTypeConvert(Object obj, Class<T> cls) {
        if (obj == null) {
            return Optional.empty();
        }
        T result = null;
        try {
            // Class.cast throws ClassCastException for an unrelated type; that is caught and
            // turned into an empty Optional.
            result = cls.cast(obj);
        } catch (ClassCastException e) {
            Log.e(TAG, "safeTypeConvert error: " + cls.getSimpleName());
        }
        return Optional.ofNullable(result);
    }

    /**
     * get board id.
     *
     * @return string
     */
    public static String getBoardId() {
        // A null or empty property gives the empty string; any other value is trimmed.
        String boardId = SystemPropertiesEx.get(PROPERTY_BOARD_ID);
        return NullUtil.isNull(boardId) ? EMPTY_STRING : boardId.trim();
    }

    /**
     * get emui sdk int.
     *
     * @return int
     */
    public static int getEmuiSdkInt() {
        int emuiSdk;
        try {
            // The linkage errors raised when the extension class or field is missing on a build
            // are caught, and the SDK level is reported as 0.
            emuiSdk = BuildEx.VERSION.EMUI_SDK_INT;
        } catch (NoSuchFieldError | NoClassDefFoundError e) {
            Log.e(TAG, "BuildEx or sdk int not found");
            emuiSdk = 0;
        }
        return emuiSdk;
    }

    /**
     * support display feature.
     *
     * @param feature
     *            feature
     * @return boolean boolean
     */
    public static boolean isSupportDisplayFeature(int feature) {
        boolean support = false;
        try {
            // Each reflection step yields an empty Optional on failure, so a missing class,
            // constructor or instance ends in false before any method is invoked.
            Class declaredClass = CompatUtils.getDeclaredClass(DISPLAY_ENGINE_MANAGER_FULL_PATH).orElse(null);
            Constructor classConstructor = CompatUtils.getClassConstructor(declaredClass).orElse(null);
            Object newObject = CompatUtils.newClassInstance(classConstructor).orElse(null);
            if (NullUtil.isNull(newObject)) {
                return false;
            }
            Object objectValue = CompatUtils.invokeMethod(GET_SUPPORTED_METHOD_NAME, newObject, feature);
            // Only an Integer result of exactly 1 counts as supported; any other value or type
            // gives false.
            if ((objectValue instanceof Integer) && ((Integer) objectValue) == 1) {
                support = true;
            }
        } catch (UnsupportedOperationException | ClassCastException e) {
            Log.e(TAG, "natural tone not support");
        }
        return support;
    }

    /**
     * invoke fault tree.
     *
     * @param context
     *            context
     * @param treeName
     *            treeName
     * @param validator
     *            validator
     */
    public static void invokeTree(Context context, String treeName, InterfaceRuleValidator validator) {
        // The tree config is parsed first, then the validator is installed only for
        // getNormalDetectionResult and set back to null afterwards, so later detections on the
        // same instance do not reuse it.
        FaultTreeInstance faultTreeInstance = FaultTreeInstance.getInstance(context);
        faultTreeInstance.parseFaultTreeConfig(treeName, FaultTreeInstance.FaultTreeType.DEFAULT);
        faultTreeInstance.setInterfaceRuleValidator(validator);
        faultTreeInstance.getNormalDetectionResult(treeName);
        faultTreeInstance.setInterfaceRuleValidator(null);
    }

    /**
     * isUltrasoundLight Support.
     *
     * @param context
     *            context
     * @return boolean true if the ultrasound light feature is supported
     */
    public static boolean isUltrasoundLightSupport(Context context) {
        boolean support = false;
        try {
            // 通过类名反射获取SystemSensorManagerEx类
            Class clazz = CompatUtils.getDeclaredClass(INVOKE_SYSTEM_SENSOR_MANAGER_EX).orElse(null);

            // 获得构造函数
            Constructor cons;
            cons = CompatUtils.getClassConstructor(clazz, Context.class, Looper.class).orElse(null);

            // 获取SystemSensorManagerEx对象
            Object ultrasoundLightManager = CompatUtils.newClassInstance(cons, context, Looper.getMainLooper())
                .orElse(null);

            // A missing class or constructor leads to null here, which is reported as not
            // supported.
            if (NullUtil.isNull(ultrasoundLightManager)) {
                Log.d(TAG, "UltrasoundLight ultrasoundLightManager is null");
                return false;
            }

            // 通过类名SystemSensorManagerEx中的方法supportSensorFeature获取返回信息
            Object serviceObj = CompatUtils.invokeMethod(SUPPORT_SENSOR_FEATURE, ultrasoundLightManager, OBJECT_MODEL);

            if (NullUtil.isNull(serviceObj)) {
                Log.d(TAG, "UltrasoundLight serviceObj is null");
                return false;
            }
            // The feature code sent is OBJECT_MODEL. Only a Boolean answer is returned as it is;
            // any other type falls through to false.
            if (serviceObj instanceof Boolean) {
                return (boolean) serviceObj;
            }
        } catch (UnsupportedOperationException | ClassCastException e) {
            Log.d(TAG, "Ultrasound Light Not Support");
        }
        return support;
    }

    /**
     * test is open eye protection mode.
     *
     * @param contentResolver
     *            ContentResolver
     * @return boolean true means eye protection mode is on
     */
    public static boolean isEyesProtection(ContentResolver contentResolver) {
        boolean enable = false;
        try {
            // Enabled only when the setting equals 1; a missing setting counts as off.
            enable = Settings.System.getInt(contentResolver, EYES_PROTECTION_MODE)
                == 1;
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "isEyesProtection SettingNotFoundException");
        }

        return enable;
    }

    /**
     * get detection flag.
     *
     * @return flag
     */
    public static int getDetectionFlag() {
        return sDetectionFlag;
    }

    /**
     * set frame width and height.
     *
     * @param view
     *            view
     */
    public static void setFrameWidthAndHeight(View view) {
        if (view == null) {
            return;
        }

        Context context = view.getContext();
        int frameSize;
        if (ViewUtils.isTabletLandscape(context)) {
            frameSize = ViewUtils.getTabletLandscapeShortSide(context);
        } else {
            frameSize = ViewUtils.getShortSide(context);
        }

        // The view must already have layout parameters. Width and height both become 80% of the
        // chosen short side, truncated; for example 1080 px gives 864 px.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = layoutParams.height = (int) (frameSize * VALUE_EIGHTY_PERCENT);

        view.setLayoutParams(layoutParams);
    }

    /**
     * parse time.
     *
     * @param time
     *            time
     * @return List
     */
    public static String[] parsesTime(String time) {
        if (NullUtil.isNull(time)) {
            return new String[0];
        }
        // Splits on '-', space or ':'; for example "A-B C:D" gives four parts. Adjacent separators
        // leave empty strings between them.
        return time.split("[- :]");
    }

    /**
     * 获得测试项外框内边距.
     *
     * @param ctx
     *            Context
     * @return item frame padding
     */
    public static int getItemFramePadding(Context ctx) {
        double result;
        if (ctx == null) {
            Log.e(TAG, "context is null");
            return DEFAULT_VALUE;
        }
        // Phones use 8% of the short side and other devices 10%, truncated; for example a 1080 px
        // short side gives 86 on a phone (from 86.4) and 108 otherwise.
        if (PlatformUtils.isPhone()) {
            result = ViewUtils.getShortSide(ctx) * PHONE_MIC_PADDING_PERCENT;
        } else {
            result = ViewUtils.getShortSide(ctx) * TABLE_MIC_PADDING_PERCENT;
        }
        return (int) result;
    }

    /**
     * 调节外框高度为屏幕短边的60%，宽度为80%.
     *
     * @param view
     *            view
     */
    public static void setLayoutParams(View view) {
        if (view == null) {
            return;
        }

        Context context = view.getContext();
        // Height becomes 60% and width 80% of the short side, both truncated; for example 1080 px
        // gives 648 by 864. The view must already have layout parameters.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) (ViewUtils.getShortSide(context) * TOP_FRAME_PERCENT);
        layoutParams.width = (int) (ViewUtils.getShortSide(context) * VALUE_EIGHTY_PERCENT);
        view.setLayoutParams(layoutParams);
    }

    /**
     * get UUID.
     *
     * @param uuid
     *            uuid
     * @return comment uuid
     */
    public static String getShortUuid(String uuid) {
        // Null and strings shorter than four characters come back unchanged; longer ones keep the
        // first four, so "a1b2c3" gives "a1b2".
        if ((uuid == null) || (uuid.length() < UUID_LIMIT)) {
            return uuid;
        }
        uuid = uuid.substring(FIRST_INDEX, UUID_LIMIT);
        return uuid;
    }

    /**
     * try set switch value before detect start.
     */
    public static void trySetSwitchValue() {
        // Uses the result cached at class load; when the support-mode node is absent, nothing is
        // written.
        boolean isExist = IS_PS_SUPPORT_MODE_EXIST;
        Log.i(TAG, "trySetSwitchValue IS_PS_SUPPORT_MODE_EXIST：" + isExist);
        if (isExist) {
            setSwitchValue();
        }
    }

    /**
     * try recover switch value before detect start.
     */
    public static void tryRecoverSwitchValue() {
        boolean isExist = IS_PS_SUPPORT_MODE_EXIST;
        Log.i(TAG, "tryRecoverSwitchValue IS_PS_SUPPORT_MODE_EXIST：" + isExist);
        if (isExist) {
            recoverSwitchValue();
        }
    }

    /**
     * 判断要设置的 value 是否为  "0"   决定是否向文件中写入 counter value 的值 1.
     */
    private static void setSwitchValue() {
        // readFileByChars trims, so a node reading "0\n" matches SWITCH_MODE_OFF and skips the
        // write. Any other content, including an empty read, writes "1" to the switch node.
        String value = readFileByChars(PS_SUPPORT_MODE);
        if (!TextUtils.equals(value, SWITCH_MODE_OFF)) {
            isWriteStrIntoFile(SWITCH_MODE_ON, PS_SWITCH_MODE);
            Log.i(TAG, "setSwitchValue: " + readFileByChars(PS_SWITCH_MODE));
        }
    }

    /**
     * 判断要设置的 value 是否为  "0"   决定是否向文件中写入 recover value 的值 0.
     */
    private static void recoverSwitchValue() {
        // Reads the switch node itself rather than the support node, and writes "0" only when it
        // is not already "0". An unreadable node reads as "" and triggers the write, which returns
        // false without notice when the file is missing.
        String value = readFileByChars(PS_SWITCH_MODE);
        if (!TextUtils.equals(value, SWITCH_MODE_OFF)) {
            isWriteStrIntoFile(SWITCH_MODE_OFF, PS_SWITCH_MODE);
            Log.i(TAG, "recoverSwitchValue: " + readFileByChars(PS_SWITCH_MODE));
        }
    }

    /**
     * get res id by resName.
     *
     * @param resName
     *            String
     * @param context
     *            Context
     * @param resType
     *            String
     * @return id
     */
    public static int getResId(String resName, Context context, String resType) {
        // A null or empty name gives -1, and an unknown name gives 0 from getIdentifier. The
        // context must be non-null.
        if (NullUtil.isNull(resName)) {
            Log.w(TAG, "string is null");
            return DEFAULT_VALUE;
        }

        return context.getResources().getIdentifier(resName, resType, context.getPackageName());
    }

    /**
     * replace transactionid in json string.
     *
     * @param data
     *            data
     * @return String
     */
    public static String replaceTransactionId(String data) {
        try {
            // A JSON object gets a new random "transactionid" that replaces any existing one; text
            // that is not a JSON object is returned unchanged.
            JSONObject json = new JSONObject(data);
            json.put("transactionid", IdGenerator.getSecureRandomUUID());
            data = json.toString();
        } catch (JSONException exception) {
            Log.e(TAG, "replaceTransactionId error");
        }
        return data;
    }

    /**
     * get plain transactionId.
     *
     * @param transactionId transactionId
     * @return String
     */
    public static String getPlainTransactionId(String transactionId) {
        // If decryption yields nothing, the input is taken as plaintext and returned as it is, so
        // both encrypted and plain ids are accepted.
        String plainId = AesGcm.decrypt(transactionId, "DATA_KEY");
        // Compatible with plaintext transactionId
        if (!TextUtils.isEmpty(plainId)) {
            return plainId;
        }
        return transactionId;
    }

    /**
     * encrypt transactionId.
     *
     * @param transactionId transactionId
     * @return String
     */
    public static String encryptTransactionId(String transactionId) {
        // Pairs with getPlainTransactionId; both use the same key alias.
        return AesGcm.encrypt(transactionId, "DATA_KEY");
    }

    /**
     * base64 encode a String line.
     *
     * @param information
     *            information
     * @return String
     */
    public static String getBase64EncodeString(String information) {
        // Uses the URL-safe alphabet with no padding and no line breaks; for example "ab" encodes
        // to "YWI" rather than "YWI=". Null or empty input gives the empty string.
        if (TextUtils.isEmpty(information)) {
            return "";
        }
        try {
            return new String(Base64.encode(information.getBytes(StandardCharsets.UTF_8),
                Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (UnsupportedOperationException exception) {
            Log.e(TAG, "not support the encode.");
        }
        return "";
    }

    /**
     * base64 decode a String line.
     *
     * @param information
     *            information
     * @return String
     */
    public static String getBase64DecodeString(String information) {
        if (TextUtils.isEmpty(information)) {
            return "";
        }
        try {
            // Accepts the unpadded URL-safe form that getBase64EncodeString produces. Malformed
            // input makes Base64.decode throw IllegalArgumentException, which is not caught here.
            return new String(Base64.decode(information.getBytes(StandardCharsets.UTF_8),
                Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (UnsupportedOperationException exception) {
            Log.e(TAG, "not support the decode.");
        }
        return "";
    }

    /**
     * delete log db.
     */
    public static void deleteLogDB() {
        // Runs the stop command, deletes the log database and its zip, then runs the start
        // command. If either path is a directory, only the files inside it are removed.
        executeShell(PAUSE_HIVIEW);
        Utils.deleteFiles(new File(LOG_DB_PATH));
        Utils.deleteFiles(new File(LOG_DB_ZIP_PATH));
        executeShell(RESTART_HIVIEW);
    }

    private static void executeShell(String cmd) {
        try {
            // exec starts the command and returns at once without waiting; the exit status and the
            // output are not read.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            Log.e(TAG, "IOException occur");
        }
    }
}
