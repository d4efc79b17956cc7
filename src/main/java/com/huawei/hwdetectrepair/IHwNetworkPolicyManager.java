package com.huawei.hwdetectrepair;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface handed out by the privileged service, implemented by utils.HwNetworkPolicyManagerImpl.
 */
public interface IHwNetworkPolicyManager extends IInterface {
    int getHwUidPolicy(int uid) throws RemoteException;

    void setHwUidPolicy(int uid, int policy) throws RemoteException;

    void addHwUidPolicy(int uid, int policy) throws RemoteException;

    void removeHwUidPolicy(int uid, int policy) throws RemoteException;

    /**
     * Local binder: a service returns a subclass of it, and a caller in the same process gets it back
     * through asInterface.
     */
    abstract class Stub extends Binder implements IHwNetworkPolicyManager {
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.IHwNetworkPolicyManager";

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
        public static IHwNetworkPolicyManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only a binder in this process answers here; a proxy from another process gives null
            // and is not wrapped.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A local interface of another type under this descriptor also yields null.
            return local instanceof IHwNetworkPolicyManager ? (IHwNetworkPolicyManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder.
            return this;
        }
    }
}
