package com.huawei.hardwaredetect.ultrasonicmic;

/**
 * Reference pilot that the speaker plays for the ultrasonic mic self-check: a linear chirp sweeping
 * the 18-22 kHz pass band at 48 kHz, two frames (40 ms) long so a whole recorded frame can slide
 * over it. R.raw.signal holds the same sweep.
 */
class OriginalSignal {
    private static final int SAMPLE_RATE = 48000;
    private static final int SIGNAL_LEN = 1920;
    private static final double FREQ_START = 18000.0;
    private static final double FREQ_END = 22000.0;

    /**
     * get original signal
     *
     * @return the pilot samples, amplitude 1
     */
    public double[] getOriginalSignal() {
        double[] signal = new double[SIGNAL_LEN];
        // 1920 / 48000 = 0.04 s, the two 20 ms frames.
        double duration = (double) SIGNAL_LEN / SAMPLE_RATE;
        // 4000 Hz / 0.04 s = 100000 Hz per second.
        double sweepRate = (FREQ_END - FREQ_START) / duration;
        for (int i = 0; i < SIGNAL_LEN; i++) {
            double time = (double) i / SAMPLE_RATE;
            // The phase is the integral of FREQ_START + sweepRate * t. Sample 1919 sits near 21998
            // Hz, below the 24 kHz Nyquist limit.
            signal[i] = Math.sin(2 * Math.PI * (FREQ_START * time + sweepRate * time * time / 2));
        }
        return signal;
    }
}
