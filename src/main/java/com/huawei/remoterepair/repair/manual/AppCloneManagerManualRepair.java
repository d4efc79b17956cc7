/*
 * Configures a manual repair that opens a named activity of the settings package, set up once in
 * the constructor.
 */
package com.huawei.remoterepair.repair.manual;

/**
 * 应用分身管理页面修复类
 *
 */
public class AppCloneManagerManualRepair extends SimpleManualRepair {
    private static final String CLASS_NAME =
            "com.android.settings.Settings$DeviceAdminSettingsActivity";

    public AppCloneManagerManualRepair() {
        setPackageName("com.android.settings");
        setActivityName(CLASS_NAME);
    }
}
