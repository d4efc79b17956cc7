package com.huawei.detectrepair.detectionengine.listener;

import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;

/**
 * listener of camera
 *
 */
public interface CameraStateListener
{
    /**
     * camera preview success callback
     */
    void cameraPreviewSucc();

    /**
     * callback for the time when the session completes the camera configuration callback
     *
     * @param previewRequestBuilder previewRequestBuilder
     */
    void cameraSessionOnConfigured(CaptureRequest.Builder previewRequestBuilder);

    /**
     * camera preview fail callback
     */
    void cameraPreviewFail();

    /**
     * camera capture ImgAvailable callback
     *
     * @param reader Image Reader
     */
    void cameraCaptureImgAvailable(ImageReader reader);

    /**
     * camera preview disConnected
     */
    void cameraPreviewDisconnected();
}
