package com.huawei.systemmanager.netassistant;

import android.os.RemoteException;

/**
 * Stand-in for the system-manager SDK's client of the framework's network policy service.
 */
public interface INetworkPolicyManager {
    int getUidPolicy(int uid) throws RemoteException;

    void setUidPolicy(int uid, int policy) throws RemoteException;

    boolean getRestrictBackground() throws RemoteException;

    void setRestrictBackground(boolean isRestrict) throws RemoteException;
}
