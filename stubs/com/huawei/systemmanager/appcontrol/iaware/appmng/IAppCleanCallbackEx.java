package com.huawei.systemmanager.appcontrol.iaware.appmng;

import android.os.RemoteException;

/**
 * Stand-in for the system-manager SDK's callback of an app clean.
 */
public interface IAppCleanCallbackEx {
    void onCleanFinish(AppCleanParamEx param) throws RemoteException;
}
