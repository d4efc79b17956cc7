/*
 * Serves the ICalibrationManager binder calls as a thin layer. Camera serial, position, status and
 * oeminfo calls go to CamNativeUtil, and scene, RGB, screen and effect calls go to
 * CalibrationUtils. Preview depth sizes go to PreviewDepthSizesUtil together with the stored
 * application context. Unlike the other managers it is not a singleton, so each instance keeps its
 * own context. Several methods are kept only to satisfy the interface and throw RemoteException,
 * which callers must expect.
 */
package com.huawei.hwdetectrepair.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.RemoteException;

import com.huawei.hwdetectrepair.ICalibrationManager;
import com.huawei.hwdetectrepair.ILightCalibrationResultCallBack;
import com.huawei.hwdetectrepair.utils.calibration.CalibrationUtils;
import com.huawei.hwdetectrepair.utils.hidl.CamNativeUtil;

/**
 * CalibrationManagerImpl
 *
 */
public class CalibrationManagerImpl extends ICalibrationManager.Stub {
    private Context mContext;
    /**
     * A null context leaves mContext null, and only getPreviewDepthSizesData reads it.
     */
    public CalibrationManagerImpl(Context context) {
        if (context != null) {
            this.mContext = context.getApplicationContext();
        }
    }

    @Override
    public String getCameraSn(int cameraId, int id) throws RemoteException {
        // An empty Optional from the native lookup becomes an empty string, so a missing serial
        // reaches the caller as "".
        return CamNativeUtil.getCameraSn(cameraId, id).orElse("");
    }

    @Override
    public int[] getCameraPositionIds() throws RemoteException {
        // The Integer list from CamNativeUtil is unboxed element by element into the int[] that
        // the binder method returns; an empty list gives an empty array.
        return CamNativeUtil.getCameraPositionIds().stream().mapToInt(Integer::valueOf).toArray();
    }

    @Override
    public int getCameraStatus(int cameraId, int positionId) throws RemoteException {
        return CamNativeUtil.getCameraStatus(cameraId, positionId);
    }

    @Override
    public int writeCameraOeminfo(int cameraId, int positionId, String fileName,
            String info) throws RemoteException {
        return CamNativeUtil.writeCameraOeminfo(cameraId, positionId, fileName, info);
    }

    @Override
    public int setScene(String scene, String cameraData) throws RemoteException {
        return CalibrationUtils.setScene(scene, cameraData);
    }

    @Override
    public boolean setRgbLevel(int level, String rgb) throws RemoteException {
        return CalibrationUtils.setRgbLevel(level, rgb);
    }

    @Override
    public boolean switchScreenActivate(String screenActivate) throws RemoteException {
        return CalibrationUtils.switchScreenActivate(screenActivate);
    }

    @Override
    public int[] getRangeArray(String rangeArray) throws RemoteException {
        return CalibrationUtils.getRangeArray(rangeArray);
    }

    @Override
    public String getPreviewDepthSizesData(String data) throws RemoteException {
        return PreviewDepthSizesUtil.getPreviewDepthSizes(data, mContext);
    }

    @Override
    public void registerLightCalibrationCallBack(
            ILightCalibrationResultCallBack callBack) throws RemoteException {
        // Callers of this method and the other methods that throw here get the RemoteException
        // message instead of a result, and no state is changed.
        throw new RemoteException("function has been deprecated");
    }


    @Override
    public void setHideBackgroundLightVersions(int versions) throws RemoteException {
        CalibrationUtils.setHideBackgroundLightVersions(versions);
    }

    @Override
    public void setProductType(int id, String type) throws RemoteException {
        throw new RemoteException("function has been deprecated");
    }

    @Override
    public String copyCSVData2Sdcard(String copyData) throws RemoteException {
        throw new RemoteException("function has been deprecated");
    }

    @Override
    public void start(String name, int id) throws RemoteException {
        throw new RemoteException("function has been deprecated");
    }

    @Override
    public void releaseResource() throws RemoteException {
        throw new RemoteException("function has been deprecated");
    }

    @Override
    public int getEffect(String pkg, String cls, Bundle param) throws RemoteException {
        // The effect calls pass the package, class and bundle through unchanged and return the int
        // result of CalibrationUtils as it is.
        return CalibrationUtils.getEffect(pkg, cls, param);
    }

    @Override
    public int setEffect(String pkg, String cls, PersistableBundle param)
            throws RemoteException {
        return CalibrationUtils.setEffect(pkg, cls, param);
    }
}
