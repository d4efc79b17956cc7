package com.huawei.hwdetectrepair;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback told when a package deletion or cache clearing has finished.
 */
public interface IPackageManagerCallback extends IInterface {
    /**
     * Called once when the operation has finished.
     *
     * @param packageName the package
     * @param isSucceeded whether it succeeded
     * @throws RemoteException when the receiver cannot be reached
     */
    void onResult(String packageName, boolean isSucceeded) throws RemoteException;

    /**
     * Local binder a caller hands to the privileged service.
     */
    abstract class Stub extends Binder implements IPackageManagerCallback {
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.IPackageManagerCallback";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it finds this
            // callback.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The callback behind a binder, or null when it is none.
         *
         * @param binder the binder
         * @return the callback
         */
        public static IPackageManagerCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only a binder in this process answers here; a proxy from another process gives null
            // and is not wrapped.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A local interface of another type under this descriptor also yields null.
            return local instanceof IPackageManagerCallback ? (IPackageManagerCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder.
            return this;
        }
    }
}
