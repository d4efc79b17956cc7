/*
 * Static helpers that read device facts from system properties, sysfs nodes, reflection on build
 * classes and the telephony service, falling back to an empty string or a default number when a
 * value can't be read. Chip type drives several of them: getChipType classifies ro.hardware, then
 * ro.board.platform, as QUALCOMM, MTK, HISI or UNKNOWN, and getPlatform, getCpuName and
 * getBatteryCapacity branch on that label. The only instance-related state is the context kept by
 * getInstance, which getImei needs; the other methods work without an instance.
 */
package com.huawei.diagnosis.pluginsdk;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.os.FileUtilsEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.utils.ReflectionUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Optional;

/**
 * Class DeviceInfo
 * 用于获取设备相关信息。
 *
 */
public class DeviceInfo {
    // This class is singleton
    private static final String EMPTY_STRING = "";

    private static DeviceInfo sDeviceInfo;

    private static Context sContext;

    private static final String QCOM_BATTERY_NODE = "/sys/class/power_supply/bms/charge_full_design";

    private static final String HISI_BATTERY_NODE = "/sys/class/power_supply/Battery/charge_full_design";

    private static final String BUILD_PROP_BSN = "ro.boardserialno";

    private static final String BUILD_PROP_DISPLAY_ID = "ro.build.display.id";

    private static final String PLATFORM_UNKNOWN = "UNKNOWN";

    private static final String PLATFORM_QUALCOMM = "QUALCOMM";

    private static final String PLATFORM_HISI = "HISI";

    private static final String PLATFORM_MTK = "MTK";

    private static final String MT6750 = "mt6750";

    private static final String CLASS_SYSTEM_BUILD_EX = "com.huawei.system.BuildEx";

    private static final String CLASS_SYSTEM_BUILD = "android.os.Build";

    private static final String FIELD_DISPLAY = "DISPLAY";

    private static final String TAG = "DeviceInfo";

    private static final String REGEX = "\\r|\\n";

    private static final int QUALCOMM_BATTERY_SCALE = 1000;

    private static final int BATTERY_DEFAULT_VALUE = -1;

    private static final String KIRIN_CPU_KEYWORD = "kirin";
    private static final String PROPERTY_HARDWARE_ALTER = "ro.hardware.alter";

    private static final String PROPERTY_HARDWARE = "ro.hardware";

    private static final String PROPERTY_PLATFORM = "ro.board.platform";

    /**
     * Maps HiSilicon board ids to Kirin names for getHisiCpuName when ro.hardware.alter is empty,
     * e.g. hi3660 gives kirin960.
     */
    private static HashMap<String, String> sPlatformInfos = new HashMap<String, String>();

    static {
        sPlatformInfos.put("hi6220", "kirin620");
        sPlatformInfos.put("hi6250", "kirin650");
        sPlatformInfos.put("hi3610", "kirin910");
        sPlatformInfos.put("hi3620", "kirin920");
        sPlatformInfos.put("hi3630", "kirin930");
        sPlatformInfos.put("hi3650", "kirin950");
        sPlatformInfos.put("hi3660", "kirin960");
        sPlatformInfos.put("hi3670", "kirin970");
    }

    private DeviceInfo() {

    }

    /**
     * DeviceInfo.getInstance
     * 
     * @param context context
     * @return DeviceInfo
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        // Only the first call stores its context; later calls return the same instance and ignore
        // theirs, so getImei uses whichever context came first.
        if (sDeviceInfo == null) {
            sContext = context;
            sDeviceInfo = new DeviceInfo();
        }
        return sDeviceInfo;
    }

    /**
     * 获取设备产品名称
     *
     * @return Product
     */
    public static String getProduct() {
        return Build.PRODUCT;
    }

    /**
     * 获取平台名
     * 
     * @return platform
     */
    public static String getPlatform() {
        // Lower-cases the chip label, so a Qualcomm device yields qualcomm and an unclassified one
        // unknown.
        return getChipType().toLowerCase(Locale.ENGLISH);
    }

    /**
     * 获取处理器型号
     * 
     * @return cpuName
     */
    public static String getCpuName() {
        String cpuName = EMPTY_STRING;
        switch (getChipType()) {
            case PLATFORM_QUALCOMM:
                // On Qualcomm the CPU name is ro.board.platform lower-cased; an empty property
                // leaves the name empty.
                String property = SystemPropertiesEx.get(PROPERTY_PLATFORM, EMPTY_STRING);
                if (!isNull(property)) {
                    cpuName = property.toLowerCase(Locale.getDefault());
                }
                break;
            case PLATFORM_MTK:
                // Every MTK device reports the same fixed name.
                cpuName = MT6750;
                break;
            case PLATFORM_HISI:
                cpuName = getHisiCpuName();
                break;
            default:
                break;
        }
        return cpuName;
    }

    private static String getHisiCpuName() {
        // ro.hardware.alter takes priority when set; otherwise the board platform is looked up in
        // sPlatformInfos, with an empty string for ids not in the table.
        String property = SystemPropertiesEx.get(PROPERTY_HARDWARE_ALTER, EMPTY_STRING);
        String cpuName;
        if (isNull(property)) {
            String platform = SystemPropertiesEx.get(PROPERTY_PLATFORM, EMPTY_STRING).toLowerCase(Locale.getDefault());
            return sPlatformInfos.getOrDefault(platform, EMPTY_STRING);
        } else {
            property = property.toLowerCase(Locale.getDefault());
            int index = property.indexOf(KIRIN_CPU_KEYWORD);
            if (index < 0) {
                return EMPTY_STRING;
            }
            // Keeps the text after kirin, trimmed, and re-prefixes it: KIRIN 980 lower-cases to
            // kirin 980, the keyword sits at 0, the tail 980 is trimmed, giving kirin980. A value
            // without kirin gives an empty string.
            cpuName = KIRIN_CPU_KEYWORD + property.substring(index + KIRIN_CPU_KEYWORD.length()).trim();
        }
        return cpuName;
    }

    /**
     * 获取RAM大小
     *
     * @return RAM sizes
     */
    public static String getRamSize() {
        // Always empty, so DeviceDetails gets no RAM size from here.
        return EMPTY_STRING;
    }

    /**
     * 获取手机芯片类型
     * 
     * @return chipType
     */
    public static String getChipType() {
        // Falls back to ro.board.platform only when ro.hardware gives no known prefix.
        String platformType = parseChipTypeStr(SystemPropertiesEx.get(PROPERTY_HARDWARE, EMPTY_STRING));
        if (platformType.equals(PLATFORM_UNKNOWN)) {
            platformType = parseChipTypeStr(SystemPropertiesEx.get(PROPERTY_PLATFORM, EMPTY_STRING));
        }
        return platformType;
    }

    private static String parseChipTypeStr(String chipStr) {
        // Classifies by prefix of the lower-cased text in a fixed order: msm8996 gives QUALCOMM,
        // mt6750 MTK, hi3660 or kirin970 HISI. Empty text or [] gives UNKNOWN, as does any other
        // prefix.
        String lowCaseStr = chipStr.toLowerCase(Locale.ENGLISH);
        String platformType;
        if (isNull(lowCaseStr)) {
            platformType = PLATFORM_UNKNOWN;
        } else if (lowCaseStr.startsWith("msm") || lowCaseStr.startsWith("qsc") || lowCaseStr.startsWith("qcom")) {
            platformType = PLATFORM_QUALCOMM;
        } else if (lowCaseStr.startsWith("mt") || lowCaseStr.startsWith("mtk")) {
            platformType = PLATFORM_MTK;
        } else if (lowCaseStr.startsWith("hi") || lowCaseStr.startsWith("kirin")) {
            platformType = PLATFORM_HISI;
        } else {
            platformType = PLATFORM_UNKNOWN;
        }
        return platformType;
    }

    /**
     * 获取电池容量
     *
     * @return BatteryCapacity
     */
    public static int getBatteryCapacity() {
        int capacity;
        String chipType = getChipType();
        // Qualcomm's node value is divided by 1000, e.g. 3000000 becomes 3000, while HiSilicon's
        // value is used as read; other chips log and return -1.
        if (PLATFORM_QUALCOMM.equals(chipType)) {
            capacity = readNodeValue(QCOM_BATTERY_NODE, BATTERY_DEFAULT_VALUE) / QUALCOMM_BATTERY_SCALE;
        } else if (PLATFORM_HISI.equals(chipType)) {
            capacity = readNodeValue(HISI_BATTERY_NODE, BATTERY_DEFAULT_VALUE);
        } else {
            capacity = BATTERY_DEFAULT_VALUE;
            Log.e(TAG, "battery capacity design error");
        }
        return capacity;
    }

    private static int readNodeValue(String path, int defReturnValue) {
        if (path == null) {
            return defReturnValue;
        }
        // Newlines are removed before parsing, and text that isn't an integer falls back to
        // defReturnValue.
        String batteryNodeValue = readFileWithoutNewLine(path);
        if (!isNull(batteryNodeValue)) {
            try {
                return Integer.parseInt(batteryNodeValue.replaceFirst(REGEX, EMPTY_STRING));
            } catch (NumberFormatException e) {
                Log.e(TAG, "buffReader IOException: ");
            }
        }
        return defReturnValue;
    }

    /**
     * readFile
     *
     * @param filePath filePath
     * @return String
     */
    public static String readFile(String filePath) {
        if (filePath == null) {
            return EMPTY_STRING;
        }
        try {
            File file = new File(filePath);
            // A missing or unreadable file, a null read result or an IOException all give an empty
            // string rather than null.
            if (file.exists() && file.canRead()) {
                String result = FileUtilsEx.readTextFile(file, 0, null);
                if (result != null) {
                    return result;
                }
            }
        } catch (IOException ioException) {
            Log.e(TAG, "read file failed.");
        }
        return EMPTY_STRING;
    }

    /**
     * readFile
     *
     * @param filePath filePath
     * @return String
     */
    public static String readFileWithoutNewLine(String filePath) {
        String speed = readFile(filePath);
        // Removes every carriage return and line feed, e.g. a node holding 3000 and a newline
        // yields 3000.
        return speed.replaceAll(REGEX, EMPTY_STRING);
    }

    /**
     * 获取序列号
     *
     * @return String
     */
    public static String getBsn() {
        // Reads ro.boardserialno with an empty default.
        return getBoardSn();
    }

    /**
     * DeviceInfo.getDeviceResolution
     * 
     * @return DeviceResolution
     */
    public static String getDeviceResolution() {
        // Always empty, as is getDeviceType.
        return EMPTY_STRING;
    }

    /**
     * getDeviceType
     * 
     * @return String
     */
    public static String getDeviceType() {
        return EMPTY_STRING;
    }

    /**
     * getBoardSn
     * 
     * @return getBoardSn
     */
    private static String getBoardSn() {
        return SystemPropertiesEx.get(BUILD_PROP_BSN, EMPTY_STRING);
    }

    /**
     * getDisplayIdBySystemProperty
     *
     * @return String
     */
    public static String getDisplayIdBySystemProperty() {
        return SystemPropertiesEx.get(BUILD_PROP_DISPLAY_ID, EMPTY_STRING);
    }

    public static <T> Optional<T> safeTypeConvert(Object obj, Class<T> clazz) {
        // A null object or one not of clazz gives an empty Optional; only the type mismatch is
        // logged.
        if (obj == null) {
            return Optional.empty();
        }
        T cast = null;
        try {
            cast = clazz.cast(obj);
        } catch (ClassCastException e) {
            Log.e(TAG, "safeTypeConvert error: " + clazz.getSimpleName());
        }
        return Optional.ofNullable(cast);
    }

    /**
     * 返回BuildEx.DISPLAY对应的值，取不到时返回Build.DISPLAY对应的值
     *
     * @return String
     */
    public static String getDisplayIdByBuildEx() {
        String result = EMPTY_STRING;
        String modelBy = EMPTY_STRING;
        try {
            // Reflection lets the code run whether or not BuildEx is present; a missing DISPLAY
            // field makes the method return an empty string at once.
            Class<?> clazz = ReflectionUtils.getClass(CLASS_SYSTEM_BUILD_EX).orElseGet(() -> null);
            Field field = ReflectionUtils.getDeclaredField(clazz, FIELD_DISPLAY).orElseGet(() -> null);
            if (field == null) {
                return EMPTY_STRING;
            }
            // Passing null reads the static field; a non-string value leaves modelBy empty.
            Object obj = field.get(null);
            Optional<String> resultOpt = safeTypeConvert(obj, String.class);
            if (resultOpt.isPresent()) {
                modelBy = resultOpt.get();
            }
        } catch (IllegalAccessException illegalAccess) {
            Log.e(TAG, "occur illegal access error.");
        }

        // An empty, [] or unknown BuildEx value triggers the Build.DISPLAY fallback, which starts
        // from that value and keeps it if Build's field can't be read; otherwise the BuildEx value
        // is returned directly.
        if (isNull(modelBy) || "unknown".equals(modelBy)) {
            result = modelBy;
            try {
                Class<?> clazz = ReflectionUtils.getClass(CLASS_SYSTEM_BUILD).orElseGet(() -> null);
                Field field = ReflectionUtils.getDeclaredField(clazz, FIELD_DISPLAY).orElseGet(() -> null);
                if (field == null) {
                    return result;
                }
                Object obj = field.get(null);
                Optional<String> resultOpt = safeTypeConvert(obj, String.class);
                if (resultOpt.isPresent()) {
                    result = resultOpt.get();
                }
            } catch (IllegalAccessException illegalAccess) {
                Log.e(TAG, "occur illegal access error when get Build display.");
            }
        } else {
            return modelBy;
        }
        return result;
    }

    /**
     * getImei
     *
     * @return String
     */
    public static String getImei() {
        // Needs a context from getInstance; without one, or when the telephony service isn't a
        // TelephonyManager, the result is empty.
        TelephonyManager tm = sContext != null
            ? safeTypeConvert(sContext.getSystemService(Context.TELEPHONY_SERVICE), TelephonyManager.class)
                .orElseGet(() -> null)
            : null;
        if (tm == null) {
            return "";
        }
        String imei = EMPTY_STRING;
        try {
            // TelephonyManager.getImei exists from API 26, so older releases return an empty
            // string; a SecurityException, such as from a missing permission, is logged and also
            // yields empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = tm.getImei();
            }
        } catch (SecurityException ex) {
            Log.e(TAG, "get device id exception, " + ex.getMessage());
        }
        return imei;
    }

    /**
     * Treats null, empty and the literal [] as no value.
     */
    private static boolean isNull(String str) {
        return TextUtils.isEmpty(str) || "[]".equals(str);
    }
}
