/*
 * Opens the app market detail page for the package held in jumpPackName, which callers set through
 * setJumpPackName before the intent is built.
 */
package com.huawei.remoterepair.repair.manual;

import android.content.Intent;

/**
 * 跳转到应用市场的应用详情页
 *
 *
 */
public class AppDetailManualRepair extends ManualRepair {
    private static final String APP_DETAIL_KEY = "APP_PACKAGENAME";
    private static final String APP_MARKET_ACTION = "com.huawei.appmarket.intent.action.AppDetail";

    private String jumpPackName;

    public void setJumpPackName(String jumpPackName) {
        this.jumpPackName = jumpPackName;
    }

    @Override
    Intent createIntent() {
        Intent intent = new Intent();
        intent.setAction(APP_MARKET_ACTION);
        // Without a prior setJumpPackName call this extra is null.
        intent.putExtra(APP_DETAIL_KEY, jumpPackName);
        return intent;
    }

    @Override
    String getPackageName() {
        return "com.huawei.appmarket";
    }

}
