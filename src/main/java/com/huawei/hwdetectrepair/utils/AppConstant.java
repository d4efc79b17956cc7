package com.huawei.hwdetectrepair.utils;

/**
 * Key constants for activity and package values.
 *
 */
public class AppConstant {
    /**
     * activity extra value
     */
    public static final String KEY_EXTRA_ACTIVITY = "extra_activity";

    /**
     * package extra value
     */
    public static final String KEY_EXTRA_PACKAGE = "extra_package";

    /**
     * activity flag
     */
    public static final String KEY_ACTIVITY = "activity";

    /**
     * package flag
     */
    public static final String KEY_PACKAGE = "package";

    /**
     * Holds constants only and is never instantiated.
     */
    private AppConstant() {
    }
}
