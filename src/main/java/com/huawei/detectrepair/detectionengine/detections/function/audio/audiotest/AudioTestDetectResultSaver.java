/*
 * Turns per-route on/off audio results into one verdict per input device and one per output
 * device. setOnOffResult makes two passes over the route map given to the constructor. The first
 * pass scores each route with DetectOnOff, writes that verdict back to its RouteResult, and marks
 * both devices of a passing route PASS. The second pass blames one device of a failing route only
 * when its partner has passed. A device that is never resolved keeps INSUFFICIENT, and callers
 * read both device maps through the getters once setOnOffResult has run.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest;

import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectRoute;
import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DeviceFaultResultType;
import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.core.DetectOnOff;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.EnumMap;
import java.util.Map;

/**
 * Save.
 *
 */
public class AudioTestDetectResultSaver {
    private static final String TAG = "AudioTestDetectResultSaver";
    /**
     * Held by reference rather than copied, so setPassResult writes each on/off verdict into the
     * caller's own RouteResult objects.
     */
    private EnumMap<DetectRoute, RouteResult> mDetectResults;
    private EnumMap<DetectRoute.InputDevice, DeviceFaultResultType> mInputDeviceResultMap =
            new EnumMap<>(DetectRoute.InputDevice.class);
    private EnumMap<DetectRoute.OutputDevice, DeviceFaultResultType> mOutputDeviceResultMap =
            new EnumMap<>(DetectRoute.OutputDevice.class);

    public AudioTestDetectResultSaver(EnumMap<DetectRoute, RouteResult> detectResults) {
        mDetectResults = detectResults;
    }

    /**
     * Set the result of test
     */
    public void setOnOffResult() {
        // Order matters because setFaultDevice reads the device maps, so every device must be
        // initialized and every PASS known before any failing route is judged. Example: if route
        // mic A to speaker passes and route mic B to speaker fails, the speaker and mic A end as
        // PASS and mic B as NO_VOICE.
        setPassResult();
        setFailResult();
    }

    private void setPassResult() {
        DetectRoute route;
        RouteResult routeResult;

        for (Map.Entry<DetectRoute, RouteResult> entry : mDetectResults.entrySet()) {
            route = entry.getKey();
            routeResult = entry.getValue();

            DetectRoute.InputDevice inputDevice = route.getInputDevice();
            DetectRoute.OutputDevice outputDevice = route.getOutputDevice();

            // Initialize result
            initResultMap(inputDevice, outputDevice);

            boolean isResultPass = DetectOnOff.getOnOffResultOfEachLoop(route.isSpeaker(),
                    routeResult.getOnOffData());

            Log.i(TAG, "route:" + route + ", isResultPass:" + isResultPass);

            routeResult.setOnOffResult(isResultPass);

            // Set pass result
            if (routeResult.isOnOffResultPass()) {
                mInputDeviceResultMap.put(inputDevice, DeviceFaultResultType.PASS);
                mOutputDeviceResultMap.put(outputDevice, DeviceFaultResultType.PASS);
            }
        }
    }

    /**
     * Fills only absent keys, so a device already marked PASS by an earlier route, or by an
     * earlier call to setOnOffResult, keeps that value.
     */
    private void initResultMap(DetectRoute.InputDevice inputDevice,
            DetectRoute.OutputDevice outputDevice) {
        if (!mInputDeviceResultMap.containsKey(inputDevice)) {
            mInputDeviceResultMap.put(inputDevice, DeviceFaultResultType.INSUFFICIENT);
        }
        if (!mOutputDeviceResultMap.containsKey(outputDevice)) {
            mOutputDeviceResultMap.put(outputDevice, DeviceFaultResultType.INSUFFICIENT);
        }
    }

    private void setFailResult() {
        DetectRoute route;
        RouteResult routeResult;
        for (Map.Entry<DetectRoute, RouteResult> entry : mDetectResults.entrySet()) {
            route = entry.getKey();
            routeResult = entry.getValue();
            // Only failing routes are examined; a device shared by a passing route and a failing
            // route stays PASS.
            if (!routeResult.isOnOffResultPass()) {
                setFaultDevice(route.getInputDevice(), route.getOutputDevice());
            }
        }
    }

    private void setFaultDevice(DetectRoute.InputDevice inputDevice,
            DetectRoute.OutputDevice outputDevice) {
        // Both lookups are non-null because setPassResult initialized every device of every route.
        // A device becomes NO_VOICE only when its partner passed and it is still INSUFFICIENT. If
        // both passed, both are INSUFFICIENT, or one is already NO_VOICE, the maps stay unchanged.
        DeviceFaultResultType inputDeviceFaultResultType =
                mInputDeviceResultMap.get(inputDevice);
        DeviceFaultResultType outputDeviceFaultResultType =
                mOutputDeviceResultMap.get(outputDevice);

        // Input device has problem.
        if (outputDeviceFaultResultType.equals(DeviceFaultResultType.PASS) &&
                inputDeviceFaultResultType.equals(DeviceFaultResultType.INSUFFICIENT)) {
            mInputDeviceResultMap.put(inputDevice, DeviceFaultResultType.NO_VOICE);
            // Output device has problem.
        } else if (inputDeviceFaultResultType.equals(DeviceFaultResultType.PASS) &&
                outputDeviceFaultResultType.equals(DeviceFaultResultType.INSUFFICIENT)) {
            mOutputDeviceResultMap.put(outputDevice, DeviceFaultResultType.NO_VOICE);
        } else {
            Log.i(TAG, "Both input and output device not pass, no need set result.");
        }
    }

    /**
     * Returns the live map, so a later setOnOffResult call changes what callers already hold.
     */
    public EnumMap<DetectRoute.InputDevice, DeviceFaultResultType> getInputDeviceResultMap() {
        return mInputDeviceResultMap;
    }

    public EnumMap<DetectRoute.OutputDevice, DeviceFaultResultType> getOutputDeviceResultMap() {
        return mOutputDeviceResultMap;
    }
}
