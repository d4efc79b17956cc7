/*
 * Supplies device identity strings used to tag detection results and log archive names: product
 * id, a timestamp, the serial number (hashed, plain or withheld), the display build version and a
 * UI family label. How the serial is reported depends on CountryUtils.isGlobal() and the
 * DetectionType, which the private predicates below decide. Version lookups read system properties
 * or, in getSystemVersionEx, a static DISPLAY field found by reflection, with a fallback from one
 * source to the other. All members are static and keep no state, so each call reads the platform
 * values again.
 */
package com.huawei.hwdetectrepair.commonlibrary.logcollection.util;

import android.os.Build;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ReflectionUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 获取设备相关信息
 *
 */
public class DeviceInfo {

    /**
     * UI版本
     */
    private static final String HARMONY_OS = "HarmonyOS";
    private static final String MAGIC_UI = "Magic UI";
    private static final String EMUI = "EMUI";
    /**
     * "unknown"
     */
    private static final String UNKNOWN = "unknown";
    private static final String TAG = "Deviceinfo";
    private static final String BLANK_STRING = " ";
    /**
     * Gives 17 digits with no separators: four for the year, then two each for month, day, hour,
     * minute and second, then three for milliseconds.
     */
    private static final String DATE_FORMAT_DEFAULT = "yyyyMMddHHmmssSSS";
    private static final String DEFAULT_NULL_VERSION = "NULL";
    private static final String PROP_RO_BUILD_HUAWEI_DISPLAY_ID = "ro.huawei.build.display.id";
    private static final String PROP_RO_BUILD_DISPLAY_ID = "ro.build.display.id";
    private static final String PROP_RO_BUILD_HUAWEI_PATCH_VERSION = "hwouc.hwpatch.version";
    private static final String PROP_RO_BUILD_VERSION_MAGIC = "ro.build.version.magic";
    /**
     * Looked up by reflection first; CLASS_SYSTEM_BUILD is the fallback when this yields an empty
     * or "unknown" DISPLAY value.
     */
    private static final String CLASS_SYSTEM_BUILD_EX = "com.huawei.system.BuildEx";
    private static final String CLASS_SYSTEM_BUILD = "android.os.Build";
    private static final String FIELD_DISPLAY = "DISPLAY";
    /**
     * ""
     */
    private static final String EMPTY_STRING = "";
    /**
     * Only static members exist, so instances are not needed.
     */
    private DeviceInfo() {

    }

    public static String getProductId() {
        return Build.PRODUCT;
    }

    /**
     * 获取当前时间
     *
     * @return 当前时间
     */
    public static String getCurrentTime() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT, Locale.US);
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取系统加密Sn码
     *
     * @return sn码字符串
     */
    public static String getShaSerialNumber() {
        String serialNumber = Build.getSerial();
        // A missing serial, a literal "unknown" serial, or the global region all give the fixed
        // "unknown" text instead of a hash, so this overload never returns an empty string.
        if (NullUtil.isNull(serialNumber) || UNKNOWN.equals(serialNumber) || CountryUtils.isGlobal()) {
            return UNKNOWN;
        }
        return ShaUtils.shaBase64(serialNumber);
    }

    /**
     * 获取加密的SN或者是直接获取SN码
     *
     * @param detectionType 检测类型
     * @return sn码字符串
     */
    public static String getShaSerialNumber(DetectResultSaver.DetectionType detectionType) {
        // The withheld check runs before the serial is read, so withheld types get "" even when no
        // serial exists. Traces: global with SMART_NOTIFY_TYPE gives ""; non-global with
        // REMOTE_REPAIR_TYPE gives the hash; SIDE_DETECTION_TYPE gives the plain serial in either
        // region.
        if (isUploadNullSn(detectionType)) {
            return EMPTY_STRING;
        }

        String serialNumber = Build.getSerial();

        if (NullUtil.isNull(serialNumber) || UNKNOWN.equals(serialNumber)) {
            return UNKNOWN;
        }

        if (isUploadEncryptedSn(detectionType)) {
            return ShaUtils.shaBase64(serialNumber);
        }

        if (isUnloadPlainSn(detectionType)) {
            return serialNumber;
        }

        // Reached by any type that none of the three predicates accepts, so it is reported as "".
        return EMPTY_STRING;
    }

    /**
     * Plain output does not depend on region; only SIDE_DETECTION_TYPE qualifies.
     */
    private static boolean isUnloadPlainSn(DetectResultSaver.DetectionType detectionType) {
        return detectionType == DetectResultSaver.DetectionType.SIDE_DETECTION_TYPE;
    }

    /**
     * True only outside the global region, and then only for the two remote types or
     * SMART_NOTIFY_TYPE.
     */
    private static boolean isUploadEncryptedSn(DetectResultSaver.DetectionType detectionType) {
        boolean isUploadEncryptedSn;
        isUploadEncryptedSn = !CountryUtils.isGlobal();
        isUploadEncryptedSn = isUploadEncryptedSn && (isRemoteService(detectionType)
            || detectionType == DetectResultSaver.DetectionType.SMART_NOTIFY_TYPE);
        return isUploadEncryptedSn;
    }

    /**
     * In the global region, self, remote and smart-notify types are all withheld; elsewhere only
     * the two self types are.
     */
    private static boolean isUploadNullSn(DetectResultSaver.DetectionType detectionType) {
        boolean isUploadNullSn = CountryUtils.isGlobal();
        if (isUploadNullSn) {
            boolean smartNotifyCondition = detectionType == DetectResultSaver.DetectionType.SMART_NOTIFY_TYPE;
            isUploadNullSn = isSelfService(detectionType) || isRemoteService(detectionType) || smartNotifyCondition;
        } else {
            isUploadNullSn = isSelfService(detectionType);
        }

        return isUploadNullSn;
    }

    private static boolean isRemoteService(DetectResultSaver.DetectionType detectionType) {
        boolean isRemoteService = detectionType == DetectResultSaver.DetectionType.REMOTE_DETECTION_TYPE;
        isRemoteService = isRemoteService || detectionType == DetectResultSaver.DetectionType.REMOTE_REPAIR_TYPE;
        return isRemoteService;
    }

    private static boolean isSelfService(DetectResultSaver.DetectionType detectionType) {
        boolean isSelfService = detectionType == DetectResultSaver.DetectionType.SELF_DETECTION_TYPE;
        isSelfService = isSelfService || detectionType == DetectResultSaver.DetectionType.SELF_DETECTION_REPAIR_TYPE;
        return isSelfService;
    }

    /**
     * The second property is read only when NullUtil.isNull reports the first as missing; its
     * default of "" means this fallback never yields null.
     */
    public static String getSystemVersion() {
        String displayIdTemp = SystemPropertiesEx.get(PROP_RO_BUILD_HUAWEI_DISPLAY_ID);
        if (NullUtil.isNull(displayIdTemp)) {
            displayIdTemp = SystemPropertiesEx.get(PROP_RO_BUILD_DISPLAY_ID, "");
        }
        return displayIdTemp;
    }

    /**
     * 获取系统UI版本
     *
     * @return 返回HarmonyOS、Magic UI或者EMUI
     */

    public static String getSystemUiVersion() {
        // EMUI is the default; the HarmonyOS check wins over the magic-version property, so
        // MAGIC_UI is chosen only when that check fails and the property is set.
        String systemUi = EMUI;
        if (CommonUtils.isHarmonyOs()) {
            systemUi = HARMONY_OS;
        } else {
            String magicVersion = SystemPropertiesEx.get(PROP_RO_BUILD_VERSION_MAGIC);
            if (!NullUtil.isNull(magicVersion)) {
                systemUi = MAGIC_UI;
            }
        }
        return systemUi;
    }

    /**
     * 获取系统版本
     *
     * @return 返回系统版本和补丁版本
     */
    public static String getSystemVersionEx() {
        // Same as passing true, so the patch version replaces everything after the first space
        // when both are present.
        return getSystemVersionEx(true);
    }

    /**
     * 获取系统版本
     *
     * @param isNeedPatch 是否需要补丁版本
     * @return 系统版本
     */
    public static String getSystemVersionEx(boolean isNeedPatch) {
        String displayIdTemp = "";
        try {
            // A missing class or field turns into null through orElse, which skips the read and
            // leaves displayIdTemp as "".
            Field fDisplay = ReflectionUtils.getDeclaredField(ReflectionUtils.getClass(CLASS_SYSTEM_BUILD_EX)
                    .orElse(null), FIELD_DISPLAY).orElse(null);
            if (fDisplay != null) {
                displayIdTemp = Utils.safeTypeConvert(fDisplay.get(null), String.class).orElse("");
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "occur illegal access error.");
        }

        // Empty or "unknown" from the first source triggers a read of the same field on the second
        // class.
        if (TextUtils.isEmpty(displayIdTemp) || UNKNOWN.equals(displayIdTemp)) {
            try {
                Field fDisplay = ReflectionUtils.getDeclaredField(ReflectionUtils.getClass(CLASS_SYSTEM_BUILD)
                        .orElse(null), FIELD_DISPLAY).orElse(null);
                if (fDisplay != null) {
                    displayIdTemp = Utils.safeTypeConvert(fDisplay.get(null), String.class).orElse("");
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "occur illegal access error when get Build display.");
            }
        }

        // Keeps only the text before the first space, then appends the patch. Example: display "X
        // 1.2.3" with patch "P5" gives "X P5"; a display with no space, such as "X", gives "X P5".
        if (isNeedPatch) {
            String patchVersion = SystemPropertiesEx.get(PROP_RO_BUILD_HUAWEI_PATCH_VERSION, "");
            if (!NullUtil.isNull(displayIdTemp) && !NullUtil.isNull(patchVersion)) {
                String[] version = displayIdTemp.split(BLANK_STRING);
                displayIdTemp = version[0] + " " + patchVersion;
            }
        }
        return displayIdTemp;
    }

    /**
     * 获取系统版本名,用小写字母
     *
     * @return 系统版本名
     */
    public static String getSystemVersionToLowerCase() {
        String version = getSystemVersion();
        if (!NullUtil.isNull(version)) {
            // Locale.ROOT keeps the lowercasing free of locale-specific rules such as the Turkish
            // dotted i.
            version = version.toLowerCase(Locale.ROOT);
        }
        return version;
    }

    /**
     * 获取系统版本
     *
     * @return 系统版本名 若为null则返回"NULL"
     */
    public static String getSystemVersionDefaultNull() {
        String version = getSystemVersion();
        if (NullUtil.isNull(version)) {
            // The "NULL" text stands in when getSystemVersion gives nothing, so callers always get
            // a non-empty value.
            version = DEFAULT_NULL_VERSION;
        }
        return version;
    }
}
