package com.huawei.systemmanager.netassistant;

import android.os.RemoteException;

/**
 * Stand-in for the system-manager SDK's client of the vendor's own per-app network policies.
 */
public interface IHwNetworkPolicyManager {
    int getHwUidPolicy(int uid) throws RemoteException;

    void setHwUidPolicy(int uid, int policy) throws RemoteException;

    void addHwUidPolicy(int uid, int policy) throws RemoteException;

    void removeHwUidPolicy(int uid, int policy) throws RemoteException;
}
