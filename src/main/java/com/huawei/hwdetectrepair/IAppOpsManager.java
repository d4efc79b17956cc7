package com.huawei.hwdetectrepair;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface handed out by the privileged service, implemented by utils.AppOpsManagerImpl.
 */
public interface IAppOpsManager extends IInterface {
    void setAppOpsManagerExMode(int uid, String packageName, int mode) throws RemoteException;

    boolean getDrawOnTopStatus(int uid, String pkg) throws RemoteException;

    /**
     * Local binder: a service returns a subclass of it, and a caller in the same process gets it back
     * through asInterface.
     */
    abstract class Stub extends Binder implements IAppOpsManager {
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.IAppOpsManager";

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
        public static IAppOpsManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only a binder in this process answers here; a proxy from another process gives null
            // and is not wrapped.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAppOpsManager ? (IAppOpsManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder.
            return this;
        }
    }
}
