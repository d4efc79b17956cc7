package com.huawei.hwdetectrepair;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback that receives the Bluetooth discovery broadcasts the privileged service sees.
 */
public interface IBtDiscoverCallback extends IInterface {
    /**
     * Called for each Bluetooth broadcast.
     *
     * @param intent the broadcast
     * @throws RemoteException when the receiver cannot be reached
     */
    void setBtBroadcastData(Intent intent) throws RemoteException;

    /**
     * Local binder a caller hands to the privileged service.
     */
    abstract class Stub extends Binder implements IBtDiscoverCallback {
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.IBtDiscoverCallback";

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
        public static IBtDiscoverCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only a binder in this process answers here; a proxy from another process gives null
            // and is not wrapped.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A local interface of another type under this descriptor also yields null.
            return local instanceof IBtDiscoverCallback ? (IBtDiscoverCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder.
            return this;
        }
    }
}
