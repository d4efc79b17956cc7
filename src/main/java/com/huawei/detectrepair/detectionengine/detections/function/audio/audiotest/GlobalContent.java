/*
 * Process-wide audio settings for one detection run: fixed sample rates, channel and encoding
 * constants, plus buffer sizes and device routing parameters captured by initial. The static
 * fields are written only by initial and read through the getters, so initial must run before
 * playback or recording is set up; until then the getters return 0 or null. Because the state is
 * static, each later initial call replaces it for every caller.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectRoute;
import com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectType;

/**
 * Global content.
 *
 */
public class GlobalContent {
    public static final int DEFAULT_PLAY_MODE = AudioTrack.MODE_STREAM;
    public static final int SAMPLING_FREQUENCY_RECORDING_ONOFF = 8000;
    public static final int SAMPLING_FREQUENCY_DEFAULT_SOURCE = 44100;
    public static final int SAMPLING_FREQUENCY_RECORDING_DEFAULT = 44100;
    public static final int DEFAULT_CHANNEL_CONFIG_SOURCE = AudioFormat.CHANNEL_OUT_MONO;
    public static final int DEFAULT_CHANNEL_CONFIG_RECORDING = AudioFormat.CHANNEL_IN_MONO;
    public static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    public static final String OUTPUT_DEVICE_PARAMETER_SPEAKER = "mmi_test=on;output_device=speaker";
    private static String sOutputDeviceParameter;
    private static String sInputDeviceParameter;
    private static int sSamplesPerFrameSource;
    private static int sSamplesPerFrameRecording;

    private GlobalContent() {}

    /**
     * Initial content
     *
     * @param detectType detect type
     * @param detectRoute detect route
     */
    public static void initial(DetectType detectType, DetectRoute detectRoute) {
        // Null arguments return without touching any field, so values from an earlier call stay in
        // place.
        if (detectType == null || detectRoute == null) {
            return;
        }
        // The minimum AudioTrack buffer size the framework reports for 44100 Hz mono 16-bit
        // playback on this device.
        sSamplesPerFrameSource = AudioTrack.getMinBufferSize(SAMPLING_FREQUENCY_DEFAULT_SOURCE,
                GlobalContent.DEFAULT_CHANNEL_CONFIG_SOURCE, GlobalContent.DEFAULT_AUDIO_FORMAT);
        sOutputDeviceParameter = detectRoute.getOutputDeviceParameter();
        sInputDeviceParameter = detectRoute.getInputDeviceParameter();
        // Only ON_OFF sets the recording buffer, using the 8000 Hz rate; other types keep whatever
        // an earlier call stored.
        switch (detectType) {
            case ON_OFF:
                sSamplesPerFrameRecording = AudioRecord.getMinBufferSize(SAMPLING_FREQUENCY_RECORDING_ONOFF,
                    DEFAULT_CHANNEL_CONFIG_RECORDING, DEFAULT_AUDIO_FORMAT);
                break;
            default:
                break;
        }
    }

    public static int getSamplesPerFrameRecording() {
        return sSamplesPerFrameRecording;
    }

    public static int getSamplesPerFrameSource() {
        return sSamplesPerFrameSource;
    }

    public static String getOutputDeviceParameter() {
        return sOutputDeviceParameter;
    }
}
