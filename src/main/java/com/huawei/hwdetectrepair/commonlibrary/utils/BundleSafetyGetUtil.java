package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * bundle utils
 *
 */
public class BundleSafetyGetUtil {
    /**
     * Initial capacity of the fresh empty lists returned as defaults. Each call gets its own list,
     * so callers may add to it.
     */
    private static final int LIST_SIZE = 8;

    private static final String TAG = "BundleSafetyGetUtil";

    private BundleSafetyGetUtil() {
    }

    /**
     * to get string safety
     *
     * @param bundle bundle
     * @param key    key
     * @return string
     */
    public static String getString(Bundle bundle, String key) {
        // A null bundle or a null or empty key returns "" without reading the bundle.
        if (bundle == null || TextUtils.isEmpty(key)) {
            return "";
        }
        // BadParcelableException can be thrown on read when the bundle's parcelled contents cannot
        // be restored. It is logged and the empty-string default is returned.
        try {
            // This can still return null when the key is absent or not mapped to a String. Only
            // the guard and catch paths give "".
            return bundle.getString(key);
        } catch (BadParcelableException badParcelableException) {
            Log.e(TAG, "get string value exception");
        }
        return "";
    }

    /**
     * to get boolean safety
     *
     * @param bundle       bundle
     * @param key          key
     * @param defaultValue default
     * @return boolean
     */
    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        // Both the guard and the catch return the caller's default, so a failed read cannot be
        // told apart from a missing key.
        if (bundle == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return bundle.getBoolean(key, defaultValue);
        } catch (BadParcelableException badParcelableException) {
            Log.e(TAG, "get boolean value exception");
        }
        return defaultValue;
    }

    /**
     * to get Serializable type object
     *
     * @param bundle bundle
     * @param key    key
     * @return get serializable, maybe get null or serializable
     */
    public static Optional getSerializable(Bundle bundle, String key) {
        if (bundle == null || TextUtils.isEmpty(key)) {
            return Optional.empty();
        }
        try {
            // A missing key or a null value becomes Optional.empty(), the same as a failed read.
            return Optional.ofNullable(bundle.getSerializable(key));
        } catch (BadParcelableException exception) {
            Log.e(TAG, "get serializable value exception");
        }
        return Optional.empty();
    }

    /**
     * to get integer value from bundle
     *
     * @param bundle       bundle
     * @param key          intent string key
     * @param defaultValue value
     * @return integer
     */
    public static int getInt(Bundle bundle, String key, int defaultValue) {
        if (bundle == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return bundle.getInt(key, defaultValue);
        } catch (BadParcelableException ex) {
            Log.e(TAG, "get int value exception");
        }
        return defaultValue;
    }

    /**
     * to get string array.
     *
     * @param bundle note bundle
     * @param key    bundle value key
     * @return string array
     */
    public static ArrayList<String> getStringArrayList(Bundle bundle, String key) {
        // This fresh list is returned only on the guard or on failure. A missing key passes
        // through the bundle's own null.
        ArrayList<String> defaultValue = new ArrayList<>(LIST_SIZE);
        if (bundle == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return bundle.getStringArrayList(key);
        } catch (BadParcelableException ex) {
            Log.e(TAG, "get int value exception");
        }
        return defaultValue;
    }

    /**
     * to get list object
     *
     * @param bundle note bundle
     * @param key    bundle value key
     * @return array list
     */
    public static List getList(Bundle bundle, String key) {
        List defaultValue = new ArrayList(LIST_SIZE);
        if (bundle == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            Serializable object = bundle.getSerializable(key);
            // Only a value that is a List is returned, and it is the bundle's own instance. Any
            // other type, or no value, gives a new empty list.
            if (object instanceof List) {
                return (List) object;
            }
        } catch (BadParcelableException ex) {
            Log.e(TAG, "get serializable value exception");
        }
        return defaultValue;
    }

    /**
     * getArrayList
     *
     * @param bundle note bundle
     * @param key    bundle value key
     * @return array list
     */
    @SuppressWarnings("rawtypes")
    private static List getArrayList(Bundle bundle, String key) {
        List defaultValue = new ArrayList(LIST_SIZE);
        if (bundle == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            Serializable object = bundle.getSerializable(key);
            // This is narrower than getList: a List that is not an ArrayList is treated as absent.
            if (object instanceof ArrayList) {
                return (ArrayList) object;
            }
        } catch (BadParcelableException ex) {
            Log.e(TAG, "get serializable value exception");
        }
        return defaultValue;
    }

    /**
     * to get filter list object
     *
     * @param bundle note bundle
     * @param key    bundle value key
     * @param clazz  generic
     * @param <T>    generic
     * @return array list
     */
    public static <T> List<T> getFilterList(Bundle bundle, String key, Class<T> clazz) {
        // The result is always a new list, never the bundle's own, so the caller may modify it.
        List<T> defaultValue = new ArrayList<>(LIST_SIZE);
        if (bundle == null || TextUtils.isEmpty(key) || clazz == null) {
            return defaultValue;
        }
        List tmpList = getArrayList(bundle, key);
        if (tmpList == null) {
            return defaultValue;
        }
        // Elements that are not instances of clazz, including nulls, are dropped silently. For
        // example, [1, "a", null] with String.class gives ["a"].
        for (Object obj : tmpList) {
            if (clazz.isInstance(obj)) {
                defaultValue.add(clazz.cast(obj));
            }
        }
        return defaultValue;
    }
}
