package com.huawei.android.content.pm;

import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the vendor framework's PackageManagerEx: hands every call on to the framework's
 * PackageManager, bridging the observers to the framework's binder observers.
 */
public class PackageManagerEx {
    private PackageManagerEx() {
    }

    public static void deletePackageAsUser(PackageManager packageManager, String packageName,
        IPackageDeleteObserverEx observer, int userId, int flags) {
        // A null observer stays null, so no callback comes; otherwise each framework callback goes
        // straight on to the Ex observer.
        IPackageDeleteObserver.Stub bridge = observer == null ? null : new IPackageDeleteObserver.Stub() {
            @Override
            public void packageDeleted(String name, int returnCode) throws RemoteException {
                observer.packageDeleted(name, returnCode);
            }
        };
        // The framework takes flags before userId, the reverse of this method's parameters.
        packageManager.deletePackageAsUser(packageName, bridge, flags, userId);
    }

    public static void deleteApplicationCacheFiles(PackageManager packageManager, String packageName,
        IPackageDataObserverEx observer) {
        IPackageDataObserver.Stub bridge = observer == null ? null : new IPackageDataObserver.Stub() {
            @Override
            public void onRemoveCompleted(String name, boolean isSucceeded) throws RemoteException {
                observer.onRemoveCompleted(name, isSucceeded);
            }
        };
        packageManager.deleteApplicationCacheFiles(packageName, bridge);
    }

    public static int installExistingPackageAsUser(PackageManager packageManager, String packageName, int userId)
        throws PackageManager.NameNotFoundException {
        return packageManager.installExistingPackageAsUser(packageName, userId);
    }

    public static List<ResolveInfo> queryIntentActivitiesAsUser(PackageManager packageManager, Intent intent,
        int flags, int userId) {
        return packageManager.queryIntentActivitiesAsUser(intent, flags, userId);
    }
}
