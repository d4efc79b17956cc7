package com.huawei.detectrepair.detectionengine.detections.function.audio.algorithmAssist;

/**
 * Enums for fault result type of detection
 */
public enum DeviceFaultResultType {
    /**
     * The trailing comments give the fault each result reports.
     */
    INSUFFICIENT,//disable
    PASS, // no Fault
    NO_VOICE, // unknown Fault
    NOISE, // rub/buzz fault
    LOW_VOICE, // loud fault
    FAIL, // on-off fault
}
