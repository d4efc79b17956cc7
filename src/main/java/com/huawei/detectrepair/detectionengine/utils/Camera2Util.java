package com.huawei.detectrepair.detectionengine.utils;

import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;
import android.view.Surface;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera2 Util
 */
public class Camera2Util {
    private static final String TAG = "Camera2Util";
    private static final int SENSOR_ORIENTATION_0 = 0;
    private static final int SENSOR_ORIENTATION_90 = 90;
    private static final int SENSOR_ORIENTATION_180 = 180;
    private static final int SENSOR_ORIENTATION_270 = 270;

    private Camera2Util() {
    }

    /**
     * is SwappedDimensions
     *
     * @param context activity context
     * @param characteristics characteristics
     * @return result true : is SwappedDimensions, false : not SwappedDimensions
     */
    public static boolean isSwappedDimensions(Activity context, CameraCharacteristics characteristics) {
        // Missing inputs report "not swapped", so the caller keeps the unswapped dimensions.
        if (context == null || characteristics == null) {
            Log.e(TAG, "isSwappedDimensions init error");
            return false;
        }
        int displayRotation = context.getWindowManager().getDefaultDisplay().getRotation();
        Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        if (sensorOrientation == null) {
            Log.e(TAG, "sensorOrientation null error");
            return false;
        }
        return checkSwappedDimensions(displayRotation, sensorOrientation);
    }

    /**
     * displayOrientation is a Surface.ROTATION_* constant, while sensorOrientation is in degrees.
     * Swapping is needed when the two are a quarter turn apart. For example, ROTATION_0 with a
     * sensor at 90 returns true, so preview width and height must be exchanged.
     */
    private static boolean checkSwappedDimensions(int displayOrientation, int sensorOrientation) {
        switch (displayOrientation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                return sensorOrientation == SENSOR_ORIENTATION_90 || sensorOrientation == SENSOR_ORIENTATION_270;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                return sensorOrientation == SENSOR_ORIENTATION_0 || sensorOrientation == SENSOR_ORIENTATION_180;
            default:
                Log.e(TAG, "Display rotation is invalid: " + displayOrientation);
        }
        return false;
    }

    /**
     * chooseOptimalSize
     *
     * @param choices choices
     * @param width width
     * @param height height
     * @param aspectRatio aspectRatio
     * @return Size
     */
    public static Size chooseOptimalSize(Size[] choices, Size width, Size height, Size aspectRatio) {
        // Collect the supported resolutions that are at least as big as the preview Surface
        List<Size> bigEnough = new ArrayList<>();
        // Collect the supported resolutions that are smaller than the preview Surface
        List<Size> notBigEnough = new ArrayList<>();
        // width is the minimum size and height is the maximum size. The aspect check uses integer
        // division and must hold exactly. For a 4:3 ratio, 1440x1080 passes because 1440*3/4 =
        // 1080, but 1920x1080 is rejected.
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            if (option.getWidth() <= height.getWidth() && option.getHeight() <= height.getHeight()
                    && option.getHeight() == option.getWidth() * h / w) {
                if (option.getWidth() >= width.getWidth() && option.getHeight() >= width.getHeight()) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }

        // Pick the smallest of those big enough. If there is no one big enough, pick the
        // largest of those not big enough.
        if (bigEnough.size() > 0) {
            Size selectSize = Collections.min(bigEnough, new CompareSizesByArea());
            Log.i(TAG, "preview size min:getHeight" + selectSize.getHeight() + ",getWidth" + selectSize.getWidth());
            return selectSize;
        } else if (notBigEnough.size() > 0) {
            Size selectSize = Collections.max(notBigEnough, new CompareSizesByArea());
            Log.i(TAG, "preview size max:getHeight" + selectSize.getHeight() + ",getWidth" + selectSize.getWidth());
            return selectSize;
        } else {
            Log.e(TAG, "Can not find any suitable preview size");
            // This fallback ignores both the aspect ratio and the size bounds.
            return choices[0];
        }
    }

    /**
     * Compares two {@code Size}s based on their areas.
     */
    public static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // The areas are multiplied in long so large sizes cannot overflow int. signum turns
            // the long difference into -1, 0 or 1, so truncating it to int cannot flip its sign.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight()
                    - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * isLenFacingMatched
     *
     * @param characteristics characteristics
     * @param lenFace lenFacing
     * @return value
     */
    public static boolean isLenFacingMatched(CameraCharacteristics characteristics, int lenFace) {
        // A camera that does not report LENS_FACING never matches.
        Integer faceId = characteristics.get(CameraCharacteristics.LENS_FACING);
        if (NullUtil.isNull(faceId)) {
            return false;
        }
        return lenFace == faceId;
    }
}
