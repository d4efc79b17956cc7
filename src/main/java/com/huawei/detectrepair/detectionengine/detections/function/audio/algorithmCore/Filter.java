/*
 * Holds the pass and stop edges normalised to the Nyquist frequency, and supplies one fixed set of
 * IIR coefficients with 8 feedback and 8 feedforward terms. getFilterValues runs a block through a
 * new IirFilter built from those coefficients.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.algorithmCore;

import com.huawei.detectrepair.detectionengine.detections.function.audio.dsp.IirFilter;
import com.huawei.detectrepair.detectionengine.detections.function.audio.dsp.IirFilterCoefficients;

/**
 *  Signal filter to get the coefficients.
 */
public class Filter {
    private double[] wp;
    private double[] ws;

    /**
     * Each edge is divided by Fs / 2, e.g. 400 Hz at Fs = 48000 gives about 0.0167.
     */
    public Filter(double[] fp, double[] fs, double ft, double Fs) {
        wp = new double[fp.length];
        ws = new double[fs.length];
        for (int i = 0; i < fp.length; i++) {
            wp[i] = fp[i] / (Fs / 2);
        }
        for (int i = 0; i < fs.length; i++) {
            ws[i] = fs[i] / (Fs / 2);
        }
    }

    /**
     * A new coefficient object is returned on each call, with a[0] = 1.
     */
    public IirFilterCoefficients getCheby1Coefficients() {
        IirFilterCoefficients coeffs = new IirFilterCoefficients();
        coeffs.a = new double[]{1.000000000000000, -5.588982139935037, 13.504744699803798, -18.270852517801746, 14.936521932451946, -7.3738011768792635, 2.0343997965247618, -0.24187319897888215};
        coeffs.b = new double[]{0.491806058299808, -3.442642408098656, 10.327927224295967, -17.213212040493280, 17.213212040493280, -10.327927224295967, 3.442642408098656, -0.491806058299808};
        return coeffs;
    }

    /**
     * The output has the same length as the input, and the filter state starts fresh on every
     * call.
     */
    public double[] getFilterValues(double[] x, IirFilterCoefficients coeffs) {
        final int dataLen = x.length;
        double[] y = new double[dataLen];
        IirFilter iirFilter = new IirFilter(coeffs);
        for (int i = 0; i < dataLen; i++) {
            y[i] = iirFilter.step(x[i]);
        }
        return y;
    }
}
