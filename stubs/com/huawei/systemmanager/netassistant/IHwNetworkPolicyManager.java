package com.huawei.systemmanager.netassistant;

/**
 * Stand-in for the system-manager SDK's client of the vendor's own per-app network policies.
 */
public interface IHwNetworkPolicyManager {
    int getHwUidPolicy(int uid);

    void setHwUidPolicy(int uid, int policy);

    void addHwUidPolicy(int uid, int policy);

    void removeHwUidPolicy(int uid, int policy);
}
