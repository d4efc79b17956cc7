/*
 * Holds the capture settings that RecordHelper uses: channel mask, PCM encoding and sample rate,
 * which default to stereo 16-bit at 48000 Hz. It turns the Android constants into the bit depth
 * and channel count that the WAV header needs.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.recording;

import android.media.AudioFormat;

/**
 * RecordConfig
 *
 */
public class RecordConfig {
    private static final int CHANNEL_OUT_TWO = 2;
    private static final int ERROR_NUM = 0;
    private int mChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private int mEncodingConfig = AudioFormat.ENCODING_PCM_16BIT;
    private int mSampleRate = SAMPLING_FREQUENCY_DEFAULT_SOURCE;
    public static final int SAMPLING_FREQUENCY_DEFAULT_SOURCE = 48000;
    public static final int SAMPLING_FREQUENCY_LOW_SOURCE = 8000;

    /**
     * Maps the encoding constant to bits per sample; there is no encoding setter, so it stays 16,
     * and any other value gives 0.
     */
    public int getEncoding() {
        if (mEncodingConfig == AudioFormat.ENCODING_PCM_8BIT) {
            return 8;
        } else {
            if (mEncodingConfig == AudioFormat.ENCODING_PCM_16BIT) {
                return 16;
            } else {
                return ERROR_NUM;
            }
        }
    }

    /**
     * Only the mono and stereo input masks are known; any other mask gives 0 channels.
     */
    public int getChannelCount() {
        if (mChannelConfig == AudioFormat.CHANNEL_IN_MONO) {
            return 1;
        } else {
            if (mChannelConfig == AudioFormat.CHANNEL_IN_STEREO) {
                return CHANNEL_OUT_TWO;
            } else {
                return ERROR_NUM;
            }
        }

    }

    public int getChannelConfig() {
        return mChannelConfig;
    }

    public int getEncodingConfig() {
        return mEncodingConfig;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * Setters return this so calls can chain, as in new
     * RecordConfig().setSampleRate(8000).setChannelConfig(CHANNEL_IN_MONO).
     */
    public RecordConfig setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
        return this;
    }

    public RecordConfig setChannelConfig(int channelConfig) {
        mChannelConfig = channelConfig;
        return this;
    }

}
