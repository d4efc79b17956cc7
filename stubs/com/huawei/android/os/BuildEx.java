package com.huawei.android.os;

import android.os.SystemProperties;

/**
 * Stand-in for the vendor framework's BuildEx: the vendor API level is read from the system
 * property that the device sets; a build without it reports 0, as callers expect of an old build.
 */
public class BuildEx {
    private BuildEx() {
    }

    /**
     * Version numbers of the vendor framework.
     */
    public static class VERSION {
        private static final String PROP_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";

        public static final int EMUI_SDK_INT = SystemProperties.getInt(PROP_EMUI_API_LEVEL, 0);

        private VERSION() {
        }
    }
}
