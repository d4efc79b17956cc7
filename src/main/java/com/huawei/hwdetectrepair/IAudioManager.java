package com.huawei.hwdetectrepair;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface handed out by the privileged service, implemented by utils.AudioManagerImpl.
 */
public interface IAudioManager extends IInterface {
    void setRingerModeInternal(int ringerMode) throws RemoteException;

    void setStreamVolume(int streamType, int index, int flags) throws RemoteException;

    /**
     * Local binder: a service returns a subclass of it, and a caller in the same process gets it back
     * through asInterface.
     */
    abstract class Stub extends Binder implements IAudioManager {
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.IAudioManager";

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
        public static IAudioManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only a binder in this process answers here; a proxy from another process gives null
            // and is not wrapped.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAudioManager ? (IAudioManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder.
            return this;
        }
    }
}
