package com.huawei.android.app.admin;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;

/**
 * Stand-in for the vendor's device-management (MDM) settings: adding users being disabled is the
 * framework's user restriction of that name, so the query is handed on to UserManager.
 */
public class DeviceSettingsManager {
    public boolean isAddUserDisabled(ComponentName admin) {
        Context context = ActivityThread.currentApplication();
        UserManager manager = context == null ? null : context.getSystemService(UserManager.class);
        return manager != null && manager.hasUserRestriction(UserManager.DISALLOW_ADD_USER);
    }
}
