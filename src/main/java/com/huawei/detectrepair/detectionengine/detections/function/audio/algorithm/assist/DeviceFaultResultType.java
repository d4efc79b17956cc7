package com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.assist;

/**
 * detect result
 */
public enum DeviceFaultResultType {
    /**
     * The parameters are insufficient to decide whether an OnOff fault occurs.
     */
    INSUFFICIENT,
    /**
     * No faults are detected.
     */
    PASS,
    /**
     * The hardware has no audio input.
     */
    NO_VOICE,
    /**
     * Noise occurs in the input signal.
     */
    NOISE,
    /**
     * The volume of the input audio signal is low.
     */
    LOW_VOICE,
    /**
     * other faults occurred.
     */
    FAIL;
}
