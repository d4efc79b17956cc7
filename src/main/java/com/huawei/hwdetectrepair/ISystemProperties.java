package com.huawei.hwdetectrepair;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface handed out by the privileged service, implemented by utils.SystemPropertiesImpl.
 */
public interface ISystemProperties extends IInterface {
    String get(String key) throws RemoteException;

    int getInt(String key, int def) throws RemoteException;

    boolean getBoolean(String key, boolean def) throws RemoteException;

    long getLong(String key, long def) throws RemoteException;

    int getIntForUser(String key, int def, int userHandle) throws RemoteException;

    /**
     * Local binder: a service returns a subclass of it, and a caller in the same process gets it back
     * through asInterface.
     */
    abstract class Stub extends Binder implements ISystemProperties {
        /**
         * The key under which attachInterface registers this object and asInterface looks it up.
         */
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.ISystemProperties";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface behind a binder, or null when it is none.
         *
         * @param binder the binder
         * @return the interface
         */
        public static ISystemProperties asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // No proxy is built here, so a binder from another process, or one for another
            // interface, gives null.
            return local instanceof ISystemProperties ? (ISystemProperties) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
