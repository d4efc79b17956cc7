/*
 * Produces successive PCM frames of a full-scale 1000 Hz sine for the ON_OFF check. It keeps the
 * phase continuous across calls through a static time cursor, which every constructor resets to
 * zero. Because the cursor is static, all instances share it. Callers pull frames with
 * getNextSignalFrame until it returns null, which happens once about one second of signal has been
 * produced.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.assist;

/**
 * generate audio data
 */
public class AudioDataGenerator {
    /**
     * frequency onoff
     */
    public static final float FREQUENCY_ONOFF = 1000.0f;

    /**
     * total time
     */
    private static final int TOTAL_TIME = 1;

    /**
     * Start time in seconds of the next frame. It is shared by all instances and advanced by each
     * generated frame.
     */
    private static double sTime0 = 0.0;

    private double mFs;

    private int mSamplesPerFrameSource;

    private DetectType mDetectType;

    public AudioDataGenerator(double fs, int samplesPerFrameSource, DetectType detectType) {
        sTime0 = 0.0;
        mFs = fs;
        mSamplesPerFrameSource = samplesPerFrameSource;
        mDetectType = detectType;
    }

    /**
     * get next signal frame
     * @return short[]
     */
    public short[] getNextSignalFrame() {
        short[] sout;
        // Only ON_OFF has a generator. LOUD and RUB_BUZZ get null, the same value that marks the
        // end of the tone.
        switch (mDetectType) {
            case ON_OFF:
                sout = getNextSignalFrameOnOff();
                break;
            default:
                sout = null;
                break;
        }

        return sout;
    }

    private short[] getNextSignalFrameOnOff() {
        double tone = FREQUENCY_ONOFF;
        double fs = mFs;
        int len = mSamplesPerFrameSource;
        short[] signalFrame = new short[len];
        double timep = 0.0;

        // A sample rate near zero would divide by zero below, so an all-zero frame comes back and
        // the time cursor does not move.
        if (Math.abs(fs) < 0.1) {
            return signalFrame;
        }
        for (int i = 0; i < len; i++) {
            timep = sTime0 + i / fs;
            double sinRet = Math.sin(2.0 * Math.PI * tone * timep);
            signalFrame[i] = (short) (sinRet * Short.MAX_VALUE);
        }
        // Moves the cursor one sample past the frame's last sample. With fs 48000 and 480 samples
        // per frame, each call adds 0.01 s, so null comes back after roughly 100 frames. Every
        // later call also returns null until a new instance resets the cursor.
        sTime0 = timep + 1 / fs;

        if (sTime0 > TOTAL_TIME) {
            return null;
        } else {
            return signalFrame;
        }
    }
}
