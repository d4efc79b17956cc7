package com.huawei.hwdetectrepair.commonlibrary.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * The application: holds the process-wide context that the utilities read.
 */
public class BaseApplication extends Application {
    private static Application sAppContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sAppContext = this;
    }

    /**
     * Gets the application context.
     *
     * @return the application
     */
    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * Gets the application resources.
     *
     * @return the resources
     */
    public static Resources getAppResources() {
        // Throws NullPointerException if called before attachBaseContext.
        return sAppContext.getResources();
    }
}
