/*
 * Opens the app details settings page for the input method package returned by InputMethodUtil,
 * adding that package to the MutualSettingUtil whitelist first.
 */
package com.huawei.remoterepair.repair.manual;

import android.content.Intent;

import com.huawei.remoterepair.repairutil.InputMethodUtil;
import com.huawei.remoterepair.repairutil.MutualSettingUtil;

/**
 * 指定输入法包名修复类
 *
 */
public class InputMethodManualRepair extends SettingsManualRepair {
    public InputMethodManualRepair() {
        initPackage();
    }

    @Override
    protected Intent createIntent() {
        // Repeated here so that each built intent, including the one isSupport builds, reflects
        // the current target; when no target is present the previous package stays.
        initPackage();

        return super.createIntent();
    }

    private void initPackage() {
        InputMethodUtil.getTargetPackage(mContext)
                .ifPresent(packageName -> {
                    MutualSettingUtil.addToWhiteList(mContext, packageName);
                    setPackageName(packageName);
                });
    }
}
