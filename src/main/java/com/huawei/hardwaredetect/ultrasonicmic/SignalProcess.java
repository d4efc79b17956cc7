/*
 * Decides whether a recorded pad-microphone stream passes a self check. The bytes become scaled
 * samples and are cut into 960-sample frames. Each frame is filtered through an IirFilter set to
 * two frequency bands. The first band's output is cross-correlated with the OriginalSignal
 * reference through PilotClass, and the strongest peak is tested against the caller's thresholds,
 * while the second band gives a noise level to compare with. The first frame that passes every
 * test ends the scan with true.
 */
package com.huawei.hardwaredetect.ultrasonicmic;

/**
 * signal process
 */
public class SignalProcess {
    private static final int FILTER_ORDER = 6;

    // single-frame length: 960
    private static final int FRAME_LEN = 960;

    private static final int SAMPLE_RATE = 48000;
    private static final int FREQ_LOW = 18000;
    private static final int FREQ_HIGH = 22000;
    private static final int FREQ_NOISE_LOW = 13500;
    private static final int FREQ_NOISE_HIGH = 17500;
    private static final int NORM_FF = 255;
    private static final int NORM8 = 8;
    private static final int NORM2 = 2;

    private SignalProcess() {
    }

    /**
     * pad mic self check
     *
     * @param padMicList padMicList
     * @param norm norm
     * @param corrThreshold corrThreshold
     * @param normalizedThreshold normalizedThreshold
     * @return pad mic self check result
     */
    public static boolean padMicSelfCheck(byte[] padMicList, double norm, double corrThreshold,
            double normalizedThreshold) {
        double[] data = byteArray2DoubleArray(padMicList, norm);
        final double[] curFrame = new double[FRAME_LEN];

        boolean selfCheckResult = false;
        // Only whole frames are scanned, so a trailing partial frame is ignored, and input shorter
        // than 1920 bytes returns false without filtering anything.
        for (int i = 0; i < (data.length / FRAME_LEN); i++) {
            System.arraycopy(data, i * FRAME_LEN, curFrame, 0, FRAME_LEN);
            // filter
            final IirFilter iirFilter = new IirFilter();
            iirFilter.setFilterPara(FILTER_ORDER, SAMPLE_RATE, FREQ_LOW, FREQ_HIGH, true);
            final double[] filterResp1 = filter(iirFilter.getParaB(), iirFilter.getParaA(), curFrame);

            PilotClass pilotClass = PilotClass.pilotLocateLargest(PilotClass.pilotXcorrFunc(
                    filterResp1, new OriginalSignal().getOriginalSignal()));

            iirFilter.setFilterPara(FILTER_ORDER, SAMPLE_RATE,
                    FREQ_NOISE_LOW, FREQ_NOISE_HIGH, true);
            final double[] filterResp2 = filter(iirFilter.getParaB(), iirFilter.getParaA(), curFrame);

            final double freRespNoiseAvg = arrAbsAverage(filterResp2);
            final double freRespNormalAvg = arrAbsAverage(filterResp1);
            // A frame counts as normal only when the signal band's mean magnitude exceeds 1.0 and
            // the noise band's mean is lower. For example, means of 3.0 and 0.4 pass, while a
            // signal mean of 0.8 fails whatever the noise is.
            final boolean isNormal = (freRespNormalAvg > 1.0) && (freRespNoiseAvg < freRespNormalAvg);

            if ((pilotClass.getCorrResult() > corrThreshold)
                    && (pilotClass.getNormalizedCorrResult() > normalizedThreshold) && isNormal) {
                selfCheckResult = true;
            }

            if (selfCheckResult) {
                break;
            }
        }
        return selfCheckResult;
    }

    /**
     * filter
     *
     * @param paraB paraB
     * @param paraA paraA
     * @param x x
     * @return y
     */
    private static double[] filter(double[] paraB, double[] paraA, double[] x) {
        final int lengthB = paraB.length;
        final int lengthA = paraA.length;
        final int lengthX = x.length;
        final int lengthBLess = lengthB - 1;
        final int lengthALess = lengthA - 1;
        final double[] y = new double[lengthX];
        // Applies y[n] = (sum b[k]x[n-k] - sum a[f]y[n-f]) / a[0] with zero initial state,
        // skipping terms that reach before index 0. For b={1}, a={1,-0.5} and x={1,0}, this gives
        // y={1,0.5}.
        for (int n = 0; n < lengthX; n++) {
            double y0 = 0.0;
            double y1 = 0.0;
            for (int k = 0; ((k <= lengthBLess) && (k <= n)); k++) {
                y0 = y0 + paraB[k] * x[n - k];
            }
            for (int f = 1; ((f <= lengthALess) && (f <= n)); f++) {
                y1 = y1 + paraA[f] * y[n - f];
            }
            y[n] = (y0 - y1) / paraA[0];
        }
        return y;
    }

    /**
     * byte array to double array
     *
     * @param data data
     * @param norm norm
     * @return doubleArray
     */
    private static double[] byteArray2DoubleArray(byte[] data, double norm) {
        final int bytes = 2;
        short s;
        final int highByteShift = 8;
        final double[] dataBuffer = new double[data.length / bytes];
        for (int i = 0; i < dataBuffer.length; i++) {
            // Each sample is two bytes, low byte first, read as a signed short, so 0x34,0x12 gives
            // 4660 and 0xFF,0xFF gives -1 before dividing by norm. An odd final byte is dropped.
            s = (short) ((data[i * bytes] & 0xff) | ((data[i * bytes + 1] & 0xff) << highByteShift));
            dataBuffer[i] = s / norm;
        }
        return dataBuffer;
    }

    /**
     * Calculation array Absolute Average Value
     *
     * @param array array
     * @return Absolute average
     */
    private static double arrAbsAverage(double[] array) {
        double sum = 0.0;
        for (int i = 0; i < array.length; i++) {
            sum += Math.abs(array[i]);
        }
        // An empty array gives 0/0, which is NaN, but the frames passed here always hold 960
        // values.
        return sum / array.length;
    }
}
