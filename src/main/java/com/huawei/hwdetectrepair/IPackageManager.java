package com.huawei.hwdetectrepair;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hwdetectrepair.IPackageManagerCallback;

import java.util.List;

/**
 * Binder interface handed out by the privileged service, implemented by utils.PackageManagerImpl.
 */
public interface IPackageManager extends IInterface {
    void setAppUseNotchMode(String pkgName, int mode) throws RemoteException;

    boolean setApplicationMaxAspectRatio(String pkgName, float aspectRatio) throws RemoteException;

    boolean setApplicationAspectRatio(String pkgName, String mode, float aspectRatio) throws RemoteException;

    /**
     * The observer is a callback binder whose onResult reports once the operation has finished.
     */
    void deletePackageAsUser(String packageName, IPackageManagerCallback observer, int userId, int flags) throws RemoteException;

    void deleteApplicationCacheFiles(String packageName, IPackageManagerCallback observer) throws RemoteException;

    int installExistingPackageAsUser(String pkgName, int userId) throws RemoteException;

    List<ResolveInfo> queryIntentActivitiesAsUser(Intent intent, int flags, int userId) throws RemoteException;

    /**
     * Local binder: a service returns a subclass of it, and a caller in the same process gets it back
     * through asInterface.
     */
    abstract class Stub extends Binder implements IPackageManager {
        /**
         * The constructor and asInterface both use this constant, so the attached and queried
         * descriptors always match.
         */
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.IPackageManager";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface behind a binder, or null when it is none.
         *
         * @param binder the binder
         * @return the interface
         */
        public static IPackageManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only a binder in this process answers here; a proxy from another process gives null
            // and is not wrapped.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A local interface of another type under this descriptor also yields null.
            return local instanceof IPackageManager ? (IPackageManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder.
            return this;
        }
    }
}
