package com.huawei.detectrepair.detectionengine.detections.function.audio.algorithmAssist;

/**
 * Class for detection type。
 */
public enum DetectType {
    /**
     * Only OnOff has a signal generator in AudioDataGenerator.
     */
    OnOff,
    Loud,
    Rub_Buzz,
}
