package com.huawei.android.os;

import android.os.SystemProperties;

/**
 * Stand-in for the vendor framework's SystemPropertiesEx: hands every call on to the framework's
 * android.os.SystemProperties (so Robolectric's shadow answers on a host).
 */
public class SystemPropertiesEx {
    private SystemPropertiesEx() {
    }

    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return SystemProperties.getLong(key, def);
    }

    public static void set(String key, String value) {
        SystemProperties.set(key, value);
    }
}
