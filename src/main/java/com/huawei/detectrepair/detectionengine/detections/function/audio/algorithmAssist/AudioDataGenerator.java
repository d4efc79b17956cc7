package com.huawei.detectrepair.detectionengine.detections.function.audio.algorithmAssist;

/**
 * Signal data generator
 */
public class AudioDataGenerator {
    public static final double T_SYNC_RB = 0.5; //Duration of synchronization in rub/buzz test
    public static final double T_PRE_RB = 0.4; //Duration of settling in rub/buzz test
    public static final double T_FRE_RB = 0.3; //Duration of sending signal for each frequency in rub/buzz test
    public static final double T_POST_RB = 0.3; //Duration of settling in rub/buzz test
    public static final double T_AFTER_SYNC_RB = 0.2; //Control the begin time of signal in rub/buzz test
    public static final double[] FRE_SWEEP = {200, 225, 250, 280,
        315, 355, 400, 450, 500, 560, 630, 700, 800, 900, 1000, 1120, 1250, 1400,
        1600, 1800, 2000}; //The list of signal frequency that will be sent out to detect rub/buzz fault
    /**
     * Sum of the fixed phases plus one slot per sweep frequency: 1.4 + 0.3 * 21 = 7.7 seconds.
     */
    public static final double T_TOTAL_RB = (T_SYNC_RB + T_POST_RB + T_PRE_RB + T_AFTER_SYNC_RB)
        + T_FRE_RB * FRE_SWEEP.length;
    public static final float FREQUENCY_ONOFF = 1000; //The frequency of signal that will be sent out while detecting on-off fault

    /**
     * Static, so every generator shares one time cursor; constructing a new generator resets it
     * for all instances.
     */
    private static double t0 = 0.0;

    // Sample rate , the number of audio data
    private double fs = 0.0;

    // Set signal type
    private DetectType detectType;

    // The length of audio data needed by detection algorithm each time.
    private int samplesPerFrameSource = 0;

    /**
     * Constructor
     *
     * @param Fs sample rate
     * @param samplesPerFrameSource number of samples per frame
     * @param detectType detection type
     */
    public AudioDataGenerator(double Fs, int samplesPerFrameSource, DetectType detectType) {
        t0 = 0.0;
        this.fs = Fs;
        this.samplesPerFrameSource = samplesPerFrameSource;
        this.detectType = detectType;
    }

    /**
     * Generate buffer of signal according to selected type
     *
     * @return next signal frame, or null if none
     */
    public short[] getNextSignalFrame() {
        short[] audioData = null;
        // Only OnOff produces a signal; Loud and Rub_Buzz fall to the default branch and yield
        // null.
        switch (detectType) {
            case OnOff:
                audioData = getNextSignalFrame_OnOff();
                break;
            default:
                break;
        }
        return audioData;
    }

    /**
     * @return Sine wave audio signal.
     * For ONOFF detection.
     */
    private short[] getNextSignalFrame_OnOff() {
        // One second of tone in total; once the running time passes this the frame is dropped and
        // null is returned.
        double T_OnOff = 1.0;
        short[] audioData = new short[samplesPerFrameSource];
        double t = 0.0;
        for (int i = 0; i < samplesPerFrameSource; ++i) {
            t = t0 + i / this.fs;
            // Full-scale sine at 1000 Hz; the phase continues from t0, so consecutive frames join
            // without a jump.
            double d = Short.MAX_VALUE * Math.sin(2 * Math.PI * FREQUENCY_ONOFF * t);
            audioData[i] = (short)d;
        }
        // Advance the cursor one sample past the last one written. With fs 48000 and 4800 samples
        // per frame, t0 moves 0.1 s per call, so the eleventh call returns null.
        t0 = t + 1 / this.fs;
        if (t0 > T_OnOff) {
            audioData = null;
        }
        return audioData;
    }
}
