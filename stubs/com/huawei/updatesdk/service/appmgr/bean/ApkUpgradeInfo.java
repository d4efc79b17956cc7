package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/**
 * Stand-in for the app-store update SDK's description of an available update: where to download the
 * whole package and its version code.
 */
public class ApkUpgradeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mFullDownUrl;

    private final int mVersionCode;

    public ApkUpgradeInfo(String fullDownUrl, int versionCode) {
        mFullDownUrl = fullDownUrl;
        mVersionCode = versionCode;
    }

    public String getFullDownUrl_() {
        return mFullDownUrl;
    }

    public int getVersionCode_() {
        return mVersionCode;
    }
}
