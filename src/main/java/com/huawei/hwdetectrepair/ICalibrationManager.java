package com.huawei.hwdetectrepair;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.PersistableBundle;
import android.os.RemoteException;

import com.huawei.hwdetectrepair.ILightCalibrationResultCallBack;

/**
 * Binder interface handed out by the privileged service, implemented by utils.CalibrationManagerImpl.
 */
public interface ICalibrationManager extends IInterface {
    String getCameraSn(int cameraId, int id) throws RemoteException;

    int[] getCameraPositionIds() throws RemoteException;

    int getCameraStatus(int cameraId, int positionId) throws RemoteException;

    int writeCameraOeminfo(int cameraId, int positionId, String fileName, String info) throws RemoteException;

    int setScene(String scene, String cameraData) throws RemoteException;

    boolean setRgbLevel(int level, String rgb) throws RemoteException;

    boolean switchScreenActivate(String screenActivate) throws RemoteException;

    int[] getRangeArray(String rangeArray) throws RemoteException;

    String getPreviewDepthSizesData(String data) throws RemoteException;

    /**
     * The callback is a binder the caller builds from ILightCalibrationResultCallBack.Stub.
     */
    void registerLightCalibrationCallBack(ILightCalibrationResultCallBack callBack) throws RemoteException;

    void setHideBackgroundLightVersions(int versions) throws RemoteException;

    void setProductType(int id, String type) throws RemoteException;

    String copyCSVData2Sdcard(String copyData) throws RemoteException;

    void start(String name, int id) throws RemoteException;

    void releaseResource() throws RemoteException;

    int getEffect(String pkg, String cls, Bundle param) throws RemoteException;

    int setEffect(String pkg, String cls, PersistableBundle param) throws RemoteException;

    /**
     * Local binder: a service returns a subclass of it, and a caller in the same process gets it back
     * through asInterface.
     */
    abstract class Stub extends Binder implements ICalibrationManager {
        /**
         * The constructor and asInterface both use this constant, so the attached and queried
         * descriptors always match.
         */
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.ICalibrationManager";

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
        public static ICalibrationManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only a binder in this process answers here; a proxy from another process gives null
            // and is not wrapped.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A local interface of another type under this descriptor also yields null.
            return local instanceof ICalibrationManager ? (ICalibrationManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder.
            return this;
        }
    }
}
