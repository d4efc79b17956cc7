/*
 * Opens the internal storage settings screen, with the intent restricted to the settings package
 * by getPackageName.
 */
package com.huawei.remoterepair.repair.manual;

import android.content.Intent;

/**
 * 拉起内部存储设置界面
 *
 */
public class SDCardErrorRepair extends SimpleManualRepair {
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
