package com.huawei.system;

import android.os.Build;
import android.os.SystemProperties;

/**
 * Stand-in for the vendor's build information: the display id is the framework's, and the OS brand
 * is the system property the device sets (empty where none is set).
 */
public class BuildEx {
    public static final String DISPLAY = Build.DISPLAY;

    private static final String PROP_OS_BRAND = "ro.build.os_brand";

    private BuildEx() {
    }

    public static String getOsBrand() {
        return SystemProperties.get(PROP_OS_BRAND, "");
    }
}
