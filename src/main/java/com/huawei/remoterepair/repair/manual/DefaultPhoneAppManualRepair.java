/*
 * Opens the system screen for choosing the default phone app, picking the intent by platform
 * level. From SDK 29 on it asks to manage the dialer role and restricts the intent to whichever
 * permission controller package resolves it. Below that it uses the telecom change-default-dialer
 * action and names the system dialer package. Request code 2 makes ManualRepair launch with
 * startActivityForResult from an Activity and leave out the new task flag.
 */
package com.huawei.remoterepair.repair.manual;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telecom.TelecomManager;

import com.huawei.android.os.SystemPropertiesEx;

import java.util.List;

/**
 * 默认电话应用跳转修复类
 *
 */
public class DefaultPhoneAppManualRepair extends ManualRepair {
    private static final String TELECOM_PACKAGE_NAME = "com.android.server.telecom";
    private static final String CONTACT_PACKAGE_NAME = "com.android.contacts";
    /**
     * Tried in this order; the first package with a matching activity wins.
     */
    private static final String[] DEFAULT_APP_PACKAGE_NAMES = {
            "com.android.permissioncontroller",
            "com.google.android.permissioncontroller"
    };

    /**
     * request code 2
     */
    public static final int REQUEST_CODE = 2;

    private static final String ROLE_NAME = "android.intent.extra.ROLE_NAME";
    private static final String DIALER = "android.app.role.DIALER";
    private static final String MANAGE_DEFAULT_APP = "android.intent.action.MANAGE_DEFAULT_APP";
    private static final int VERSION_Q = 29;

    @Override
    Intent createIntent() {
        if (Build.VERSION.SDK_INT >= VERSION_Q) {
            return getIntentNew();
        } else {
            return getIntentOld();
        }
    }

    private Intent getIntentNew() {
        Intent intent = new Intent(MANAGE_DEFAULT_APP);
        intent.putExtra(ROLE_NAME, DIALER);
        return intent;
    }

    private Intent getIntentOld() {
        Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
        intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                getSystemContactPackage());
        return intent;
    }

    @Override
    String getPackageName() {
        if (Build.VERSION.SDK_INT >= VERSION_Q) {
            Intent intent = getIntentNew();
            // Example: if only the second package resolves the role intent, the first check fails
            // and the second package is returned; getIntent calls this method for both the
            // whitelist check and setPackage, so the lookup runs twice.
            for (String packageName : DEFAULT_APP_PACKAGE_NAMES) {
                intent.setPackage(packageName);
                if (isActivityExist(intent)) {
                    return packageName;
                }
            }
            return "";
        } else {
            // FOR Q以下仅限定TELECOM_PACKAGE_NAME
            return TELECOM_PACKAGE_NAME;
        }
    }

    /**
     * 获取系统默认联系人应用包名
     *
     * @return 系统默认联系人应用包名
     */
    private String getSystemContactPackage() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // Only system apps are considered; the first match's package is used, otherwise the
        // contacts system property, defaulting to com.android.contacts.
        List<ResolveInfo> infos = queryIntentActivities(intent, PackageManager.MATCH_SYSTEM_ONLY);
        if (!infos.isEmpty()) {
            ResolveInfo info = infos.get(0);
            if (info.activityInfo != null) {
                return info.activityInfo.packageName;
            }
        }
        return SystemPropertiesEx.get("ro.packagename.contacts",
                CONTACT_PACKAGE_NAME);
    }

    @Override
    protected int getRequestCode() {
        return REQUEST_CODE;
    }

}
