package com.huawei.systemmanager.appcontrol.iaware;

import android.app.mtm.iaware.HwAppStartupSetting;

/**
 * Stand-in for the system-manager SDK's view of one app's start-up setting: wraps the framework's
 * HwAppStartupSetting.
 */
public class HwAppStartupSettingEx {
    private final HwAppStartupSetting mSetting;

    public HwAppStartupSettingEx(HwAppStartupSetting setting) {
        mSetting = setting;
    }

    public String getPackageName() {
        return mSetting.getPackageName();
    }

    public int getPolicy(int type) {
        return mSetting.getPolicy(type);
    }
}
