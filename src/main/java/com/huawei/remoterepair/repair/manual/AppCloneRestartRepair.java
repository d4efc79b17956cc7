/*
 * Configures a manual repair that opens the app clone activity of the settings package, fixed in
 * the constructor.
 */
package com.huawei.remoterepair.repair.manual;

/**
 * 应用分身重启修复类
 *
 */
public class AppCloneRestartRepair extends SimpleManualRepair {
    private static final String ACTION_CLONE_SETTINGS =
            "com.android.settings.Settings$AppCloneActivity";

    public AppCloneRestartRepair() {
        setPackageName("com.android.settings");
        setActivityName(ACTION_CLONE_SETTINGS);
    }
}
