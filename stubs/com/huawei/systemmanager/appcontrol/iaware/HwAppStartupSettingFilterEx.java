package com.huawei.systemmanager.appcontrol.iaware;

import android.app.mtm.iaware.HwAppStartupSettingFilter;

/**
 * Stand-in for the system-manager SDK's filter of start-up settings: wraps the framework's
 * HwAppStartupSettingFilter (a new one keeps all settings).
 */
public class HwAppStartupSettingFilterEx {
    private final HwAppStartupSettingFilter mFilter = new HwAppStartupSettingFilter();

    HwAppStartupSettingFilter getFilter() {
        return mFilter;
    }
}
