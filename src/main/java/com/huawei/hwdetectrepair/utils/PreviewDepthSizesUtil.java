/*
 * Builds a JSON string listing a camera's TOF preview depth sizes. It creates a camera
 * characteristics key for a custom capability name through KeyGenerator, reads that key from the
 * given camera, and copies the Integer values into a JSON array stored under "previewdepthsizes".
 * When the camera service, the camera id or the capability is unavailable, it returns the empty
 * object "{}" and logs the error instead of throwing.
 */
package com.huawei.hwdetectrepair.utils;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PreviewDepthSizesUtil类
 *
 */
public class PreviewDepthSizesUtil {
    private static final String TAG = "CameracharactImpl";

    private static final String PREVIEW_DEPTH_SIZES = "previewdepthsizes";

    private static final String AVAILABLE_TOF_PREVIEW_DEPTH_SIZES = "com.huawei.device.capabilities."
        + "availableTofPreviewDepthSizes";

    /**
     * Static cache of the generated key. Each call that gets a key from KeyGenerator replaces it,
     * and otherwise the earlier key is kept.
     */
    private static CameraCharacteristics.Key<Integer[]> sHwTofPreviewDepthSizes;

    private PreviewDepthSizesUtil() {}

    /**
     * 获取tof相机预览深度分辨率
     *
     * @param cameraId String 相机ID
     * @param context 上下文
     * @return tof相机预览深度分辨率信息
     * @throws RemoteException 远程无法使用
     */
    public static String getPreviewDepthSizes(String cameraId, Context context) throws RemoteException {
        JSONObject previewDepthSizes = new JSONObject();
        // If the system service is not a CameraManager, only a log entry is written and "{}" is
        // returned.
        Object cameraObject = context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraObject instanceof CameraManager) {
            CameraManager cameraManager = (CameraManager) cameraObject;
            try {
                KeyGenerator.generateCharacteristicsKey(AVAILABLE_TOF_PREVIEW_DEPTH_SIZES, Integer[].class)
                    .ifPresent(key -> sHwTofPreviewDepthSizes = key);
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                // A camera without this capability gives "{}", not an entry holding an empty
                // array.
                if (NullUtil.isNull(characteristics) || characteristics.get(sHwTofPreviewDepthSizes) == null) {
                    return previewDepthSizes.toString();
                }
                JSONArray sizes = new JSONArray();
                try {
                    Integer[] data = characteristics.get(sHwTofPreviewDepthSizes);
                    // Values are appended in the order the camera reports them; for example, [640,
                    // 480] produces {"previewdepthsizes":[640,480]}.
                    for (Integer size : data) {
                        sizes.put(size);
                    }
                } catch (NullPointerException e) {
                    Log.e(TAG, "characteristics is null");
                }
                previewDepthSizes.put(PREVIEW_DEPTH_SIZES, sizes);
            } catch (IllegalArgumentException e) {
                // getCameraCharacteristics throws IllegalArgumentException for an unknown camera
                // id; the result is then the empty object.
                Log.e(TAG, "cameraId error");
            } catch (CameraAccessException | JSONException e) {
                Log.e(TAG, "getCameraCharacteristics error");
            }
        } else {
            Log.e(TAG, "CameraManager error");
        }
        return previewDepthSizes.toString();
    }
}
