/*
 * Static checks that treat null and several kinds of emptiness as "null": a zero Double, a null or
 * empty String among varargs, an empty collection, array or JSON array, and the literal strings ""
 * and "[]". Java overload resolution picks the check at compile time. A single String argument
 * binds to isNull(Object) rather than the varargs overload, because varargs are tried last, so the
 * string "[]" also counts as null.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NullUtil {
    private static final String EMPTY_STRING = "";
    private static final String EMPTY_ARRAY = "[]";
    private static final String STR_NAN = "NaN";

    private NullUtil(){}

    /**
    * 对象是否为空（0.0 也视为空）
    */
    public static boolean isNull(Double arg) {
        // The Double is unboxed. -0.0 equals 0.0 and counts as null, while NaN never equals 0.0
        // and does not.
        return null == arg || 0.0 == arg;
    }

    /**
     * Returns true if any element is null or empty, so ("a", "") is true. A call with no arguments
     * is also true.
     */
    public static boolean isNull (String... args) {
        if (args == null || args.length == 0) {
            return true;
        }

        for (int i = 0; i < args.length; i++) {
            String temp = args[i];
            if (null == temp || "".equals(temp)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isNull (Object obj) {
        return null == obj || EMPTY_STRING.equals(obj) || EMPTY_ARRAY.equals(obj);
    }

    public static boolean isNull (List<?> list) {
        return (null == list || list.size() <=0);
    }

    public static boolean isNull (Map<?, ?> map) {
        return (null == map || map.size() <=0);
    }

    public static boolean isNull (Set<?> set) {
        return (null == set || set.size() <=0);
    }

    public static boolean isNull (Object[] array) {
        return (null == array || array.length  <=0);
    }

    public static boolean isNull (byte[] array) {
        if (null == array || array.length <= 0) {
            return true;
        }
        return false;
    }

    public static boolean isNull (JSONArray jsonArray) {
        return (null == jsonArray || jsonArray.length() <=0);
    }

    public static boolean isNull (JSONObject jsonObject) {
        // String.equals is false for any non-String, so this is true only for null. A JSONObject
        // with no keys counts as non-empty.
        return (null == jsonObject || EMPTY_STRING.equals(jsonObject));
    }

    public static boolean isNullAndNaN(Object arg) {
        // The short-circuit keeps toString off a null argument. Because the parameter is Object,
        // the isNull(Object) overload runs, so a Double 0.0 is not caught here, but Double.NaN and
        // the string "NaN" both are.
        return isNull(arg) || STR_NAN.equals(arg.toString());
    }

    public static boolean isNull(Integer arg) {
        // Unlike the Double overload, zero is not treated as null.
        return null == arg;
    }
}
