package com.huawei.android.content.pm;

import android.os.RemoteException;

/**
 * Stand-in for the vendor framework's observer of a package's removal.
 */
public class IPackageDeleteObserverEx {
    /**
     * A package was removed; the framework class does nothing more here.
     *
     * @param packageName the package
     * @param returnCode the result
     * @throws RemoteException never here
     */
    public void packageDeleted(String packageName, int returnCode) throws RemoteException {
    }
}
