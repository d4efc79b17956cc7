package com.huawei.securitycenter;

/**
 * Stand-in for the security centre SDK's record of one app that its virus scan flagged.
 */
public class HwVirusAppInfo {
    private final String mApkPackageName;

    private final int mApkCategory;

    public HwVirusAppInfo(String apkPackageName, int apkCategory) {
        mApkPackageName = apkPackageName;
        mApkCategory = apkCategory;
    }

    public String getApkPackageName() {
        return mApkPackageName;
    }

    public int getApkCategory() {
        return mApkCategory;
    }
}
