/*
 * Holds shared constants for the audio detections: byte sizes of int and short, small device
 * numbers, and two parameter string prefixes that end with "=" so an input or output device value
 * can follow.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio;

/**
 * AudioConstants
 *
 */
public class AudioConstants {
    /**
     * INTEGER BYTE NUM
     */
    public static final int SIZE_OF_INTEGER = 4;

    /**
     * SHORT BYTE NUM
     */
    public static final int SIZE_OF_SHORT = 2;

    /**
     * VALUE_TWENTY
     */
    public static final short VALUE_TWENTY = 20;

    /**
     * VALUE_TWO
     */
    public static final short VALUE_TWO = 2;

    /**
     * DEVICE_NUM_ONE
     */
    public static final int DEVICE_NUM_ONE = 1;

    /**
     * DEVICE_NUM_TWO
     */
    public static final int DEVICE_NUM_TWO = 2;

    /**
     * DEVICE_NUM_THREE
     */
    public static final int DEVICE_NUM_THREE = 3;

    /**
     * DEVICE_NUM_FOUR
     */
    public static final int DEVICE_NUM_FOUR = 4;

    /**
     * AUDIO_INPUT_PARAM
     */
    public static final String AUDIO_INPUT_PARAM = "mmi_test=on;input_device=";

    /**
     * AUDIO_OUTPUT_PARAM
     */
    public static final String AUDIO_OUTPUT_PARAM = "mmi_test=on;output_device=";

    /**
     * The private constructor keeps the class from being instantiated, so it only serves its
     * static fields.
     */
    private AudioConstants() {
    }
}
