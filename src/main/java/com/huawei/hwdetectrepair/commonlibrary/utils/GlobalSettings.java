package com.huawei.hwdetectrepair.commonlibrary.utils;

public class GlobalSettings {
    /**
     * whether pluggable mode is active
     *
     * @return always false
     */
    public static boolean isPluggableMode() {
        // Constant false, so callers' pluggable-mode branches never run.
        return false;
    }
}
