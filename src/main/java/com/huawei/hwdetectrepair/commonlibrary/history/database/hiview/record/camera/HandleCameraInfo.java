package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.camera;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.history.model.CameraEventInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

import java.util.List;

/**
 * Set Camera Info From Hi Data
 *
 */
public class HandleCameraInfo {
    private static final String TAG = "HandleCameraInfo";

    private static volatile HandleCameraInfo sHandleCameraInfo;

    private HandleCameraInfo() {
    }

    /**
     * Obtain HandleCameraInfo object
     *
     * @return the object of HandleCameraInfo
     */
    public static HandleCameraInfo getInstance() {
        if (sHandleCameraInfo == null) {
            synchronized (HandleCameraInfo.class) {
                if (sHandleCameraInfo == null) {
                    sHandleCameraInfo = new HandleCameraInfo();
                }
            }
        }
        return sHandleCameraInfo;
    }

    /**
     * Set Camera Info
     *
     * @param context the context
     * @param maxLevel max level of the hiview events
     * @param cameraEventInfo the model need to fill
     */
    public void setCameraInfo(Context context, int maxLevel, CameraEventInfo cameraEventInfo) {
        if (cameraEventInfo == null) {
            return;
        }
        // The model is filled only when the EMUI version is 8.0 or higher. Otherwise its dump and
        // ANR counts are left untouched.
        if (CommonUtils.getEmuiVersion() >= 8.0) {
            handleCameraInfo(context, maxLevel, cameraEventInfo);
        }
    }

    /**
     * Handle the Camera Info, calculate Camera ANR count and Camera dump count only about
     * Camera App
     *
     * @param context the context
     * @param maxLevel max level of the hiview events
     * @param cameraEventInfo the model need to fill
     */
    private void handleCameraInfo(Context context, int maxLevel,
            CameraEventInfo cameraEventInfo) {
        // The shared instance means hiview is read once. Later calls reuse that data even with a
        // different maxLevel.
        HandleCameraEventRecord handleCameraEventRecord = HandleCameraEventRecord
                .getInstance(context, maxLevel);
        List<CameraEventRecord> cameraDumpEventRecordList = handleCameraEventRecord
                .getCameraDumpEventRecordList();
        List<CameraEventRecord> cameraAnrEventRecordList = handleCameraEventRecord
                .getCameraAnrEventRecordList();
        int dumpCount = 0;
        int anrCount = 0;
        for (CameraEventRecord cameraEventRecord : cameraDumpEventRecordList) {
            if (cameraEventRecord == null) {
                continue;
            }
            if (TextUtils.equals(cameraEventRecord.getAppName(), CameraEventUtil.CAMERA_PROCESS)) {
                dumpCount++;
            }
        }
        for (CameraEventRecord cameraEventRecord : cameraAnrEventRecordList) {
            if (cameraEventRecord == null) {
                continue;
            }
            if (TextUtils
                    .equals(cameraEventRecord.getAppName(), CameraEventUtil.CAMERA_PROCESS)) {
                anrCount++;
            }
        }
        // Both counts are always written, including zero, so earlier values in the model are
        // overwritten.
        cameraEventInfo.setErrDumpCount(dumpCount);
        cameraEventInfo.setErrAnrCount(anrCount);
    }
}
