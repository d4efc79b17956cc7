package com.huawei.hwdetectrepair.start;

import android.media.AudioRecord;
import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's speaker and microphone for the start: as on a device, a track plays what is written to it and a
 * recorder hands on what it records at their sample rates, in real time; the host has no sound, so it records
 * silence.
 */
public final class HostAudio {
    private static final long SECOND_MS = 1000L;
    private static final int PCM_16_BYTES = 2;

    private HostAudio() {
    }

    /** Makes the microphone record in real time. */
    public static void install() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Bytes are turned into 16-bit samples and paced at samples per second across all
                // channels. 3200 bytes at 16000 Hz mono is 1600 samples, so 100 ms.
                pause(sizeInBytes / PCM_16_BYTES, record.getSampleRate() * record.getChannelCount());
                // The whole request is reported as read without writing into audioData, so the app
                // gets the buffer as it passed it in.
                return sizeInBytes;
            }
        });
    }

    private static void pause(int samples, int samplesPerSecond) {
        try {
            // Multiplying before dividing keeps whole milliseconds: 1600 * 1000 / 16000 = 100. The
            // max avoids a division by zero when the rate or channel count is 0.
            Thread.sleep(samples * SECOND_MS / Math.max(samplesPerSecond, 1));
        } catch (InterruptedException e) {
            // The interrupt flag is restored, so the thread can still see that it was asked to
            // stop.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The device's audio track: writing samples takes the time they play.
     */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        @RealObject
        private AudioTrack mTrack;

        /**
         * Plays the samples.
         *
         * @return the number of samples written
         */
        @Implementation
        protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
                boolean isBlocking) {
            // Each short is one sample of one channel. 8820 shorts at 44100 Hz stereo take 100 ms.
            pause(sizeInShorts, mTrack.getSampleRate() * mTrack.getChannelCount());
            return sizeInShorts;
        }
    }
}
