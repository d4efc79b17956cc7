package com.huawei.hwdetectrepair;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface handed out by the privileged service, implemented by utils.NetworkPolicyManagerImpl.
 */
public interface INetworkPolicyManager extends IInterface {
    int getUidPolicy(int uid) throws RemoteException;

    void setUidPolicy(int uid, int policy) throws RemoteException;

    void setRestrictBackground(boolean restrictBackground) throws RemoteException;

    boolean getRestrictBackground() throws RemoteException;

    /**
     * Local binder: a service returns a subclass of it, and a caller in the same process gets it back
     * through asInterface.
     */
    abstract class Stub extends Binder implements INetworkPolicyManager {
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.INetworkPolicyManager";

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
        public static INetworkPolicyManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only a binder in this process answers here; a proxy from another process gives null
            // and is not wrapped.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A local interface of another type under this descriptor also yields null.
            return local instanceof INetworkPolicyManager ? (INetworkPolicyManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder.
            return this;
        }
    }
}
