/*
 * Opens the app market detail page for a package named by the caller; the launchable intent comes
 * from createIntent(String), used by repair(Context, String).
 */
package com.huawei.remoterepair.repair.manual;

import android.content.Intent;

/**
 * 应用升级后跳转到应用升级界面
 *
 */
public class AppUpdateRepair extends ManualRepair {
    private static final String APP_DETAIL_KEY = "APP_PACKAGENAME";
    private static final String APP_MARKET_ACTION = "com.huawei.appmarket.intent.action.AppDetail";

    @Override
    Intent createIntent() {
        // Carries no action, so the no-argument repair path has nothing specific to open.
        return new Intent();
    }

    @Override
    protected Intent createIntent(String packName) {
        Intent intent = new Intent();
        intent.setAction(APP_MARKET_ACTION);
        intent.putExtra(APP_DETAIL_KEY, packName);
        return intent;
    }

    @Override
    String getPackageName() {
        return "com.huawei.appmarket";
    }
}
