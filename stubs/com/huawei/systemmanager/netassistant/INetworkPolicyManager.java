package com.huawei.systemmanager.netassistant;

/**
 * Stand-in for the system-manager SDK's client of the framework's network policy service.
 */
public interface INetworkPolicyManager {
    int getUidPolicy(int uid);

    void setUidPolicy(int uid, int policy);

    boolean getRestrictBackground();

    void setRestrictBackground(boolean isRestrict);
}
