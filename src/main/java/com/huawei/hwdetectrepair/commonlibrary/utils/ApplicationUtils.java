package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;

/**
 * Gives the app's Application to code that is handed no context.
 */
public class ApplicationUtils {
    private ApplicationUtils() {
    }

    /**
     * Returns whatever BaseApplication.getAppContext holds, typed as a plain Context.
     */
    public static Context getApplication() {
        return BaseApplication.getAppContext();
    }
}
