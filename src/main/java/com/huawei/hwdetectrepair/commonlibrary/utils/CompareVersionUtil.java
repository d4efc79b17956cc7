package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

import java.util.regex.Pattern;

/**
 * compare version util
 *
 */
public class CompareVersionUtil {
    /**
     * lower version, return -1
     */
    private static final int LOWER_VERSION = -1;
    /**
     * equal version, return 0
     */
    private static final int EQUAL_VERSION = 0;
    /**
     * higher version, return 1
     */
    private static final int HIGHER_VERSION = 1;
    /**
     * target version
     */
    public static final String TARGET_VERSION = "8.1.0";
    /**
     * target version
     */
    public static final String TARGET_VERSION_8_0 = "8.0.0";
    /**
     * target version
     */
    public static final String TARGET_VERSION_11_0 = "11.0.0";
    /**
     * target version
     */
    public static final String TARGET_HIGH_VERSION = "9.0.0";
    /**
     * target version
     */
    public static final String TARGET_9_1_VERSION = "9.1.0";
    /**
     * target version
     */
    public static final String TARGET_9_1_1_VERSION = "9.1.1";

    /**
     * target version 10.0.0
     */
    public static final String TARGET_10_0_VERSION = "10.0.0";

    private static final String TAG = "CompareVersionUtil";
    /**
     * Accepts only a plain run of 4 to 9 digits, such as "10010300". Dotted strings such as
     * "9.0.0" are rejected, and nine digits stay far inside the long range.
     */
    private static final String STR_VERSION_PATTERN = "\\d{4,9}";

    private static final String GT = "gt";
    private static final String GE = "ge";
    private static final String LT = "lt";
    private static final String LE = "le";
    private static final String EQ = "eq";
    private static final String NE = "ne";

    private CompareVersionUtil() {
    }

    /**
     * judge Emui version of phone is lower than target emui version or not.
     *
     * @param targetVersion param string
     * @return return boolean
     */
    public static boolean isLowerVersion(String targetVersion) {
        String deviceEmuiVersion = String.valueOf(CommonUtils.getEmuiVersion());
        return compareVersion(deviceEmuiVersion, targetVersion) == LOWER_VERSION;
    }

    /**
     * judge app version is lower than target version
     *
     * @param context       Context
     * @param targetVersion param string
     * @return return boolean
     */
    public static boolean isAppVersionLower(Context context, String targetVersion) {
        // A null or non-matching target answers false, meaning "not lower".
        boolean result = NullUtil.isNull(targetVersion) || !Pattern.matches(STR_VERSION_PATTERN, targetVersion);
        if (result) {
            return false;
        }

        long appVersionNumber = CommonUtils.getAppVersionCode(context, context.getPackageName());
        long targetVersionNumber = ParseUtils.longValueOf(targetVersion);

        return appVersionNumber < targetVersionNumber;
    }

    /**
     * compare version.
     *
     * @param currentVersion current version
     *                       with format
     *                       X.X.X,for example 9.0.0.
     * @param targetVersion  target version
     *                       with format
     *                       X.X.X,for example 9.0.0.
     * @return 1 if current is higher, -1 if lower or not parsable, 0 if equal
     */
    public static int compareVersion(final String currentVersion, final String targetVersion) {
        // Identical strings return before any parsing, so even non-numeric equal strings compare
        // as equal.
        if (currentVersion.equals(targetVersion)) {
            return EQUAL_VERSION;
        }

        // split takes a regex, hence the escaped dot.
        String[] currentVersionArray = currentVersion.split("\\.");
        String[] targetVersionArray = targetVersion.split("\\.");
        // Only the shared prefix is compared here; extra components are left to compareByArray.
        int size = currentVersionArray.length > targetVersionArray.length
                ? targetVersionArray.length : currentVersionArray.length;
        int diff = EQUAL_VERSION;
        try {
            for (int i = 0; i < size; i++) {
                // Components compare numerically, so "10.0.0" is higher than "9.1.1" (10 - 9 = 1),
                // which a string comparison would get wrong.
                diff = Integer.parseInt(currentVersionArray[i]) - Integer.parseInt(targetVersionArray[i]);
                if (diff != EQUAL_VERSION) {
                    break;
                }
            }
            if (diff != EQUAL_VERSION) {
                return diff > EQUAL_VERSION ? HIGHER_VERSION : LOWER_VERSION;
            } else {
                return compareByArray(size, currentVersionArray, targetVersionArray);
            }
        } catch (NumberFormatException e) {
            // A non-numeric component in the shared prefix gives LOWER_VERSION. For example, "9.a"
            // vs "9.0" passes 9 - 9 = 0, then fails on "a".
            return LOWER_VERSION;
        }
    }

    /**
     * compare version use operator
     *
     * @param currentVersion current version
     * @param targetVersion  target version
     * @param operator       operator gt:greater than, ge:greater than or equal,
     *                       lt:less than, le:less than or equal,
     *                       eq:equal, ne:not equal.
     * @return if the condition established,return true
     * else return false.
     */
    public static boolean isVersionMatch(final String currentVersion, String targetVersion, String operator) {
        final int compareResult = compareVersion(currentVersion, targetVersion);
        // Operator names are matched case-sensitively, and any other value returns false.
        switch (operator) {
            case GT:
                if (compareResult <= 0) {
                    return false;
                }
                break;
            case GE:
                if (compareResult < 0) {
                    return false;
                }
                break;
            case LT:
                if (compareResult >= 0) {
                    return false;
                }
                break;
            case LE:
                if (compareResult > 0) {
                    return false;
                }
                break;
            case EQ:
                if (compareResult != 0) {
                    return false;
                }
                break;
            case NE:
                if (compareResult == 0) {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private static int compareByArray(int size, String[] currentVersionArray, String[] targetVersionArray) {
        try {
            for (int i = size; i < currentVersionArray.length; i++) {
                if (Integer.parseInt(currentVersionArray[i]) > 0) {
                    return HIGHER_VERSION;
                }
            }
            for (int i = size; i < targetVersionArray.length; i++) {
                if (Integer.parseInt(targetVersionArray[i]) > 0) {
                    return LOWER_VERSION;
                }
            }
        } catch (NumberFormatException exception) {
            // An unparsable extra component is logged and counts as equal, unless a positive
            // component came before it.
            Log.e(TAG, "int parse exception");
        }
        return EQUAL_VERSION;
    }
}
