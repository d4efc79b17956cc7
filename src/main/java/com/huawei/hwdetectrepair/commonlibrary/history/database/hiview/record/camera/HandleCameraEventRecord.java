/*
 * Loads CAMERA module events from HiView once and splits them into a dump list and an ANR list.
 * The private constructor fetches all events, asks ObtainCameraEventRecord for the records of two
 * event ids, and copies them into its own lists. getInstance keeps one shared object, so only the
 * first call's context and maxLevel are used. When the fetch yields nothing the lists stay empty,
 * never null.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.camera;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.HiViewModuleType;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainDataFromHiView;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * get Camera dump and Camera ANR data from hiview
 *
 */
public class HandleCameraEventRecord {
    /**
     * Volatile so that double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile HandleCameraEventRecord sHandleCameraEventRecord;

    private List<CameraEventRecord> mCameraDumpEventRecordList = new ArrayList<>(
            30);

    private List<CameraEventRecord> mCameraAnrEventRecordList = new ArrayList<>(
            30);

    private HandleCameraEventRecord(Context context, int maxLevel) {
        ObtainDataFromHiView obtainDataFromHiView = ObtainDataFromHiView.getInstance(context,
                HiViewModuleType.CAMERA.ordinal(),
                maxLevel);
        if (NullUtil.isNull(obtainDataFromHiView)) {
            return;
        }
        Map<Integer, List<Event>> eventMap = obtainDataFromHiView.getListEvents();
        // Records for event id 901001001 fill the dump list and those for 901001000 fill the ANR
        // list; swapping the ids swaps what the getters report.
        List<CameraEventRecord> cameraDumpEventRecordList = ObtainCameraEventRecord
                .getCameraEventRecord(eventMap, 901001001);
        List<CameraEventRecord> cameraAnrEventRecordList = ObtainCameraEventRecord
                .getCameraEventRecord(eventMap, 901001000);
        // Copying rather than assigning keeps the fields non-null even when a lookup returns null.
        if (!NullUtil.isNull(cameraDumpEventRecordList)) {
            mCameraDumpEventRecordList.addAll(cameraDumpEventRecordList);
        }
        if (!NullUtil.isNull(cameraAnrEventRecordList)) {
            mCameraAnrEventRecordList.addAll(cameraAnrEventRecordList);
        }
    }

    /**
     * Obtain HandleCameraEventRecord object
     *
     * @param context the context
     * @param maxLevel max level of the hiview events
     * @return the object of HandleCameraEventRecord
     */
    public static HandleCameraEventRecord getInstance(Context context, int maxLevel) {
        if (sHandleCameraEventRecord == null) {
            synchronized (HandleCameraEventRecord.class) {
                if (sHandleCameraEventRecord == null) {
                    sHandleCameraEventRecord = new HandleCameraEventRecord(context, maxLevel);
                }
            }
        }
        return sHandleCameraEventRecord;
    }

    public List<CameraEventRecord> getCameraDumpEventRecordList() {
        return mCameraDumpEventRecordList;
    }

    public List<CameraEventRecord> getCameraAnrEventRecordList() {
        return mCameraAnrEventRecordList;
    }
}
