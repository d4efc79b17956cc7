package com.huawei.hwdetectrepair;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface handed out by the privileged service, implemented by utils.calibration.MmiTestManagerImpl.
 */
public interface IMmiTestManager extends IInterface {
    int setLightBrightness(int ligtId, int brightness) throws RemoteException;

    String getDisplayInfo(int indexId) throws RemoteException;

    String getBatteryInfo(int indexId, String name) throws RemoteException;

    int writeDisplayOemInfo() throws RemoteException;

    String getIsbnOrSn(int index) throws RemoteException;

    String getTpCapacitanceResult() throws RemoteException;

    /**
     * Local binder: a service returns a subclass of it, and a caller in the same process gets it back
     * through asInterface.
     */
    abstract class Stub extends Binder implements IMmiTestManager {
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.IMmiTestManager";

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
        public static IMmiTestManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only a binder in this process answers here; a proxy from another process gives null
            // and is not wrapped.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A local interface of another type under this descriptor also yields null.
            return local instanceof IMmiTestManager ? (IMmiTestManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder.
            return this;
        }
    }
}
