package com.huawei.android.app.admin;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;

import java.util.ArrayList;

/**
 * Stand-in for the vendor's device-management (MDM) package policies. Disabling installs from
 * unknown sources is the framework's user restriction of that name, so that query is handed on to
 * UserManager. The vendor's package lists are set only by a device's management agent: none is set
 * here, so each list is empty.
 */
public class DevicePackageManager {
    public boolean isInstallSourceDisabled(ComponentName admin) {
        Context context = ActivityThread.currentApplication();
        UserManager manager = context == null ? null : context.getSystemService(UserManager.class);
        return manager != null && manager.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
    }

    public ArrayList<String> getInstallPackageWhiteList(ComponentName admin) {
        return new ArrayList<>();
    }

    public ArrayList<String> getInstallPackageSourceWhiteList(ComponentName admin) {
        return new ArrayList<>();
    }

    public ArrayList<String> getInstallPackageTrustList(ComponentName admin) {
        return new ArrayList<>();
    }

    public ArrayList<String> getInstallPackageSourceTrustList(ComponentName admin) {
        return new ArrayList<>();
    }

    public ArrayList<String> getAllowNotificationApps(ComponentName admin) {
        return new ArrayList<>();
    }
}
