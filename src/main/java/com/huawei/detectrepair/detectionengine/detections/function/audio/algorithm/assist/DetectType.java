/*
 * Kinds of audio check; AudioDataGenerator builds frames only for ON_OFF.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.assist;

/**
 * detect type
 */
public enum DetectType {
    ON_OFF,

    LOUD,

    RUB_BUZZ;
}
