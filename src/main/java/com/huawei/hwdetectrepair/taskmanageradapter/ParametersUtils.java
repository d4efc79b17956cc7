/*
 * Singleton wrapper whose two methods pass the context straight to static methods of the
 * same-named class in the common library, one for the log file directory and one for loading
 * shared preferences. It holds no state of its own.
 */
package com.huawei.hwdetectrepair.taskmanageradapter;

import android.content.Context;

/**
 * <ParametersUtils>
 */
public class ParametersUtils {
    private static ParametersUtils sInstance = new ParametersUtils();

    private ParametersUtils() {
    }

    public static ParametersUtils getInstance() {
        return sInstance;
    }

    /**
     * {@code initLogFileDir}.
     */
    public void initLogFileDir(Context context) {
        com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils.initLogFileDir(context);
    }

    /**
     * {@code loadSharedPreferences}
     */
    public void loadSharedPreferences(Context context) {
        com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils.loadSharedPreferences(context);
    }
}
