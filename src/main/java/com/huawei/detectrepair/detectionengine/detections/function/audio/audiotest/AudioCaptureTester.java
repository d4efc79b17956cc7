/*
 * Records from the route's input device and stores each captured frame in the shared RouteResult.
 * startTesting builds an AudioCapture for the route's input parameter and detect type, and
 * registers this object as its frame listener. stopTesting stops that capture and tells
 * AutoAudioDetection that recording has ended. It must come after startTesting, which creates
 * mAudioCapture.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest;

import com.huawei.detectrepair.detectionengine.detections.function.audio.AutoAudioDetection;
import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectRoute;
import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectType;
import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.core.SignalProcessing;

import java.util.ArrayList;

/**
 * Audio tester; record voice while testing.
 *
 */

public class AudioCaptureTester implements AudioCapture.OnAudioFrameCapturedListener {
    private RouteResult mRouteResult;
    private DetectRoute mRoute;
    private String mInputDeviceParameter;
    private DetectType mDetectType;
    private AudioCapture mAudioCapture;

    public AudioCaptureTester(DetectRoute route, RouteResult routeResult, DetectType detectType) {
        mRoute = route;
        mRouteResult = routeResult;
        mInputDeviceParameter = route.getInputDeviceParameter();
        mDetectType = detectType;
    }

    public boolean startTesting() {
        mAudioCapture = new AudioCapture(mInputDeviceParameter, mDetectType);
        mAudioCapture.setOnAudioFrameCapturedListener(this);
        return mAudioCapture.startCapture();
    }

    public boolean stopTesting() {
        mAudioCapture.stopCapture();
        AutoAudioDetection.setRecordingStop();
        return true;
    }

    @Override
    public void onAudioFrameCaptured(byte[] audioData) {
        // Frames are converted from little-endian 16-bit bytes to floats in [-1, 1) before they
        // are stored.
        float[] dataArray = SignalProcessing.normalizeAudioDataToFloat(audioData);
        // An empty frame returns here without touching mRouteResult.
        if (dataArray == null || dataArray.length == 0) {
            return;
        }
        ArrayList<Float> list = new ArrayList<>(16);
        int index;
        for (index = 0; index < dataArray.length; index++) {
            // Only the ON_OFF detect type copies samples. Any other type stores an empty list,
            // though the raw bytes are still saved below.
            switch (mDetectType) {
                case ON_OFF:
                    list.add(dataArray[index]);
                    break;
                default:
                    break;
            }
        }
        mRouteResult.setOnOffData(list);
        mRouteResult.setOriginAudioData(audioData);
    }
}
