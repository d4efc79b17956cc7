package com.huawei.systemmanager.appcontrol.iaware.appmng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the system-manager SDK's request (and answer) of an app clean: the packages to clean,
 * each with its user and clean type.
 */
public class AppCleanParamEx {
    private final List<AppCleanInfo> mInfos;

    private AppCleanParamEx(List<AppCleanInfo> infos) {
        mInfos = infos == null ? Collections.emptyList() : new ArrayList<>(infos);
    }

    public static AppCleanParamEx getCleanParam(List<AppCleanInfo> infos) {
        return new AppCleanParamEx(infos);
    }

    /**
     * The package names of the request.
     */
    public List<String> getStringList() {
        List<String> names = new ArrayList<>(mInfos.size());
        for (AppCleanInfo info : mInfos) {
            names.add(info.mPackageName);
        }
        return names;
    }

    /**
     * One package to clean.
     */
    public static class AppCleanInfo {
        private final String mPackageName;

        /**
         * The user and the kind of clean only matter to the device's clean service.
         */
        public AppCleanInfo(String packageName, int userId, int cleanType) {
            mPackageName = packageName;
        }
    }
}
