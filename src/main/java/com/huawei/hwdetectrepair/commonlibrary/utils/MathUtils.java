/*
 * Static numeric helpers for diagnosis results: two-decimal formatting, a float zero test, a
 * count-weighted average over a SparseIntArray, byte counts converted to MB or decimal GB, and a
 * float read from a JSON config string with a fallback. The methods share only constants and do
 * not call each other; several return a default value instead of throwing.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.util.SparseIntArray;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MathUtils
 *
 */
public class MathUtils {
    /**
     * 默认float类型
     */
    private static final String DEFAULT_FLOAT_VALUE = "0.00";

    /**
     * 结果保留小数点后4位
     */
    private static final int RETAIN_NUM = 4;

    /**
     * Both DecimalFormat paths use this pattern, which always prints two decimals, e.g. 3.14159
     * becomes "3.14" and 2 becomes "2.00".
     */
    private static final String PATTERN = "0.00";

    /**
     * 转换为GB
     */
    private static final int CONVERT_TO_GB = 1000000000;

    /**
     * 转换为MB
     */
    private static final int CONVERT_TO_MB = 1024 * 1024;

    /**
     * 空字符串
     */
    private static final String EMPTY_STRING = "";

    private static final String MB = "Mb";

    private static final String FORMAT = "%.2f";

    /**
     * 0
     */
    private static final int DEFAULT_VALUE = 0;

    private static final float EPSILON = 1.0e-6f;

    private static final String TAG = "MathUtils";

    private MathUtils() {
    }

    /**
     * 获取保留两位小数的字符串
     *
     * @param value 浮点值
     * @return value 两位小数的字符串eg:1000.00
     */
    public static String getFormatFloatValue(float value) {
        // Stays "0.00" when Utils yields no formatter or formatting throws ArithmeticException.
        String format = DEFAULT_FLOAT_VALUE;
        try {
            DecimalFormat decimalFormat = Utils.getDecimalFormat(PATTERN).orElse(null);
            if (decimalFormat != null) {
                format = decimalFormat.format(value);
            }
        } catch (ArithmeticException e) {
            Log.e(TAG, "ArithmeticException");
        }
        return format;
    }

    /**
     * 浮点型是否为0
     *
     * @param value 浮点数
     * @return 是否为0
     */
    public static boolean isEqualsZero(float value) {
        // Strictly below the epsilon counts as zero, so 5e-7 is zero and 1e-6 is not.
        return Math.abs(value) < EPSILON;
    }

    /**
     * 获取频谱键值的乘积和总值的比值
     *
     * @param sparseArray 频谱数组
     * @return  结果
     */
    public static String getAverageDes(SparseIntArray sparseArray) {
        if (NullUtil.isNull(sparseArray)) {
            return EMPTY_STRING;
        }
        int size = sparseArray.size();
        int key = 0;
        int value = 0;
        // Weighted average of keys by their counts, truncated by integer division: {10→2, 20→3}
        // gives (10*2 + 20*3) / 5 = 80 / 5 = "16", and {1→1, 2→1} gives 3 / 2 = "1". Null input or
        // a total count of zero or less gives the empty string.
        for (int i = 0; i < size; i++) {
            key += sparseArray.keyAt(i) * sparseArray.valueAt(i);
            value += sparseArray.valueAt(i);
        }
        if (value <= 0) {
            return EMPTY_STRING;
        }
        return key / value + EMPTY_STRING;
    }

    /**
     * 获取以MB为单位的流量值
     *
     * @param data 以字节为单位的流量值
     * @return 以MB为单位的流量值
     */
    public static int getDataMbDes(long data) {
        if (data < 0) {
            return DEFAULT_VALUE;
        }
        // Binary megabytes, truncated: 1,572,864 bytes is 1.5 MB and returns 1; negative input
        // returns 0.
        return (int) (data / CONVERT_TO_MB);
    }

    /**
     * 转换成GB保留到2位小数
     *
     * @param storage float
     * @return String
     */
    public static String getGigabytes(float storage) {
        // Uses decimal GB (10^9 bytes) and Locale.ROOT so the separator is always a dot:
        // 2,500,000,000 gives "2.50".
        return String.format(Locale.ROOT, FORMAT, storage / CONVERT_TO_GB);
    }

    /**
     * 转换成GB保留到2位小数
     *
     * @param storage BigDecimal
     * @return String
     */
    public static String getGigabytesTwo(BigDecimal storage) {
        // Rounds half-up to four decimals first, then DecimalFormat trims to two: 1,234,567,890
        // becomes 1.2346 and then "1.23"; this formatter follows the default locale's separators.
        BigDecimal num1 = storage.divide(BigDecimal.valueOf(CONVERT_TO_GB), RETAIN_NUM, RoundingMode.HALF_UP);
        return new DecimalFormat(PATTERN).format(num1);
    }

    /**
     * 获取配置值
     *
     * @param configuredData 配置值
     * @param netSpeed       网络名
     * @param configuredDef  默认配置值
     * @return 配置值
     */
    public static float getConfiguredValue(String configuredData, String netSpeed, float configuredDef) {
        float netSpeedValue = configuredDef;
        try {
            // Falls back to configuredDef on invalid JSON, a missing key (optString gives an empty
            // string that parseFloat rejects) or a non-numeric value; e.g. {"4G":"12.5"} with key
            // "4G" yields 12.5.
            JSONObject netSpeedObj = new JSONObject(configuredData);
            String netSpeedStr = netSpeedObj.optString(netSpeed);
            netSpeedValue = Float.parseFloat(netSpeedStr);
        } catch (JSONException e) {
            Log.e(TAG, "json error");
        } catch (NumberFormatException e) {
            Log.e(TAG, "number format error");
        }
        return netSpeedValue;
    }
}
