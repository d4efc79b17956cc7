/*
 * Wraps Java's number parsing so that malformed input is logged and yields zero instead of
 * throwing NumberFormatException. Callers therefore cannot tell a parsed "0" from bad input. For
 * the int and long variants, a null string also throws NumberFormatException inside the call and
 * so becomes 0.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 解析异常工具类
 */
public class ParseUtils {
    private static final String TAG = "ParseUtils";

    private ParseUtils() {}

    public static long parseLong(String originString) {
        long retNumber;
        try {
            retNumber = Long.parseLong(originString);
        } catch (NumberFormatException e) {
            retNumber = 0;
            Log.e(TAG, " long parse exception.");
        }
        return retNumber;
    }

    public static int parseInt(String originString) {
        int retNumber;
        try {
            retNumber = Integer.parseInt(originString);
        } catch (NumberFormatException e) {
            retNumber = 0;
            Log.e(TAG, " int parse exception.");
        }
        return retNumber;
    }

    public static float parseFloat(String originString) {
        float retNumber;
        try {
            retNumber = Float.parseFloat(originString);
        } catch (NumberFormatException e) {
            retNumber = 0f;
            Log.e(TAG, " float parse exception.");
        }
        return retNumber;
    }

    public static Integer intValueOf(String originString) {
        // The boxed default of 0 survives when valueOf throws, so the result is never null.
        Integer retNumber = 0;
        try {
            retNumber = Integer.valueOf(originString);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Integer valueOf exception.");
        }
        return retNumber;
    }

    public static Long longValueOf(String originString) {
        Long retNumber = (long) 0;
        try {
            retNumber = Long.valueOf(originString);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Long valueOf exception.");
        }
        return retNumber;
    }
}
