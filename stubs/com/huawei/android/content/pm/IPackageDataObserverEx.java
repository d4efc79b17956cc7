package com.huawei.android.content.pm;

import android.os.RemoteException;

/**
 * Stand-in for the vendor framework's observer of a package's data (cache) removal.
 */
public interface IPackageDataObserverEx {
    void onRemoveCompleted(String packageName, boolean isSucceeded) throws RemoteException;
}
