/*
 * Resolves string resource ids by name through reflection on a generated R.string class. It
 * searches the app's own R first and then the detection engine's R, and returns -1 when neither
 * defines the name.
 */
package com.huawei.hwdetectrepair.utils;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 资源查找工具类
 *
 */
public class ResourceUtils {
    private static final String TAG = "ResourceUtils";

    private static final int INVALID_RESULT_ID = -1;

    private ResourceUtils() {
    }

    /**
     * 查找string资源
     *
     * 注意这里找不到resource id时，会再到引擎资源中查找，仍找不到则返回-1
     * @param resourceName: 资源ID 字段名称
     * @return 资源ID
     */
    public static int findStringRes(String resourceName) {
        int resourceId = INVALID_RESULT_ID;
        try {
            // getField reads the public static int constant; getInt ignores its object argument
            // for static fields.
            resourceId = R.string.class.getField(resourceName).getInt(R.string.class);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e(TAG, "cannot found field");
            // The engine lookup runs only when the app's own R has no such field.
            resourceId = findEngineStringRes(resourceName);
        }
        return resourceId;
    }

    /**
     * Same lookup on the engine's R.string class; if that also fails, INVALID_RESULT_ID (-1) is
     * returned and the failure logged.
     */
    private static int findEngineStringRes(String resourceName) {
        int resourceId = INVALID_RESULT_ID;
        try {
            resourceId = com.huawei.detectrepair.detectionengine.R.string.class.getField(resourceName)
                    .getInt(com.huawei.detectrepair.detectionengine.R.string.class);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e(TAG, "cannot engine found field");
        }
        return resourceId;
    }
}
