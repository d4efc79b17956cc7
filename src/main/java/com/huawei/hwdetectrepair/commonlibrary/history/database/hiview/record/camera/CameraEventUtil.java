/*
 * Holds the camera JSON key and process name constants, plus a helper that drops records sharing
 * an occurrence time.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.camera;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera Event Utils
 *
 */
public class CameraEventUtil {
    private static final String TAG = "CameraEventUtil";

    public static final String APP_NAME = "PNAME";

    public static final String CAMERA_PROCESS = "com.huawei.camera";

    private CameraEventUtil() {
    }

    /**
     * Clean the repeat data event
     *
     * @param cameraEventPrivateRecords Camera ANR Event or dump Event list
     */
    public static void cleanRepeatData(List<CameraEventRecord> cameraEventPrivateRecords) {
        if (NullUtil.isNull(cameraEventPrivateRecords)) {
            return;
        }
        List<CameraEventRecord> tempEventPrivateRecords = new ArrayList<>(30);
        int size = cameraEventPrivateRecords.size();
        // Each record is marked for removal when a later record has the same happen time, so among
        // equal times only the last record survives; for example, times A, B, A leave B, A.
        for (int index = 0; index < size; index++) {
            CameraEventRecord first = cameraEventPrivateRecords.get(index);
            for (int index1 = index + 1; index1 < size; index1++) {
                CameraEventRecord second = cameraEventPrivateRecords.get(index1);
                if (TextUtils.equals(first.getHappenTime(), second.getHappenTime())) {
                    tempEventPrivateRecords.add(first);
                    break;
                }
            }
        }
        // CameraEventRecord does not override equals, so removeAll matches by identity and removes
        // only the marked objects.
        cameraEventPrivateRecords.removeAll(tempEventPrivateRecords);
    }
}
