/*
 * Opens the settings app details page for one app chosen from a comma-separated list of candidate
 * packages.
 */
package com.huawei.remoterepair.repair.manual;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.huawei.hwdetectrepair.commonlibrary.Utils;

/**
 * 跳转到应用详情设置页面修复类
 *
 */
public class SettingsManualRepair extends ManualRepair {
    private static final String COMMA = ",";
    private static final String PACKAGE = "package:";
    private String mPackageName;

    public SettingsManualRepair(String packageName) {
        setPackageName(packageName);
    }

    public SettingsManualRepair() {
    }

    @Override
    Intent createIntent() {
        Uri packageURI = Uri.parse(PACKAGE + mPackageName);
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
    }

    @Override
    public boolean isSupport() {
        // Requires the chosen package to be installed before the base resolve check runs.
        if (Utils.isAppInstalled(mContext, mPackageName)) {
            return super.isSupport();
        }
        return false;
    }

    /**
     * Keeps the first installed candidate. Example: "a,b" with only b installed stores b, and with
     * none installed the earlier value is kept. packageName must not be null, because split would
     * throw.
     */
    public void setPackageName(String packageName) {
        String[] packages = packageName.split(COMMA);
        for (String p : packages) {
            if (Utils.isAppInstalled(mContext, p)) {
                mPackageName = p;
                break;
            }
        }
    }

    @Override
    String getPackageName() {
        return "com.android.settings";
    }
}
