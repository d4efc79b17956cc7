/*
 * Opens the internal storage settings screen, with the intent restricted to the settings package
 * returned by getPackageName.
 */
package com.huawei.remoterepair.repair.manual;

import android.content.Intent;

/**
 * 应用分身存储路径修复类
 *
 */
public class AppCloneDefaultStoragePathRepair extends SimpleManualRepair {
    @Override
    Intent createIntent() {
        Intent intent = new Intent();
        intent.setAction("android.settings.INTERNAL_STORAGE_SETTINGS");
        return intent;
    }

    @Override
    String getPackageName() {
        return "com.android.settings";
    }
}
