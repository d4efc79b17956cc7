package com.huawei.detectrepair.detectionengine.calibrations.fragment.camera;

/**
 * Width and height of one depth image size that the ToF camera offers.
 */
public class CameraPreviewSize {
    private final int mWidth;

    private final int mHeight;

    /**
     * Width and height are stored as given, with no check for zero or negative values.
     */
    public CameraPreviewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
