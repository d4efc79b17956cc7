package com.huawei.android.app;

import android.app.AppOpsManager;

/**
 * Stand-in for the vendor framework's AppOpsManagerEx: hands on to the framework's AppOpsManager.
 */
public class AppOpsManagerEx {
    private AppOpsManagerEx() {
    }

    public static void setMode(AppOpsManager appOpsManager, int code, int uid, String packageName, int mode) {
        appOpsManager.setMode(code, uid, packageName, mode);
    }
}
