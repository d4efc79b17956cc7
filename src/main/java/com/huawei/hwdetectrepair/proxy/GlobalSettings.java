package com.huawei.hwdetectrepair.proxy;

public class GlobalSettings {
    /**
     * isPluggableMode
     *
     * @return boolean: whether the app runs in pluggable mode
     */
    public static boolean isPluggableMode() {
        // Always false here, so every caller takes the non-pluggable path.
        return false;
    }
}
