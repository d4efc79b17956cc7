/*
 * Holds the outcome of a config update, a success flag and an extra string, which
 * ConfigUpdateCallback.call receives. Both values are set in the constructor and can be changed
 * through setters.
 */
package com.huawei.hwdetectrepair.config;

public class ConfigUpdateResult {
    private boolean mIsSuccess;
    private String mExtra;

    public ConfigUpdateResult(boolean isSuccess, String extra) {
        this.mIsSuccess = isSuccess;
        this.mExtra = extra;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public void setIsSuccess(boolean success) {
        this.mIsSuccess = success;
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        this.mExtra = extra;
    }
}
