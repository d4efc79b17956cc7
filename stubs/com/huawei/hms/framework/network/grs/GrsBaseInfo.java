package com.huawei.hms.framework.network.grs;

/**
 * Stand-in for the route service (GRS) SDK's description of the caller: app name, app version and
 * the country it is served in.
 */
public class GrsBaseInfo {
    private String mAppName;

    private String mVersionName;

    private String mSerCountry;

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public String getSerCountry() {
        return mSerCountry;
    }

    public void setSerCountry(String serCountry) {
        mSerCountry = serCountry;
    }
}
