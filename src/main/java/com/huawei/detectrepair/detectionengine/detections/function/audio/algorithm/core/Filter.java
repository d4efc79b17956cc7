/*
 * Holds a high-pass filter for audio windows. The constructor stores band edges divided by the
 * Nyquist frequency fs/2. getCheby1Coefficients hands back two fixed eight-entry coefficient
 * tables that do not depend on those edges. getFilterValues runs the samples through an IirFilter
 * built from the given coefficients and returns one output value per input sample.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.core;

import com.huawei.detectrepair.detectionengine.detections.function.audio.dsp.IirFilter;
import com.huawei.detectrepair.detectionengine.detections.function.audio.dsp.IirFilterCoefficients;

/**
 * class Filter
 */
public class Filter {
    /**
     * Passed to setAcomplexors by getCheby1Coefficients; the table below goes to setBcomplexors.
     */
    private static final double[] ACOMPLEXORS_ARRAY = {
            1, -5.588982139935037, 13.504744699803798, -18.270852517801746,
            14.936521932451946, -7.3738011768792635, 2.0343997965247618,
            -0.24187319897888215
    };

    private static final double[] BCOMPLEXORS_ARRAY = {
            0.491806058299808, -3.442642408098656, 10.327927224295967,
            -17.21321204049328, 17.21321204049328, -10.327927224295967,
            3.442642408098656, -0.491806058299808
    };
    private double[] mWps;
    private double[] mWss;

    public Filter(double[] wps, double[] wss, double passbandRipple, double fs) {
        // With fs near zero the normalisation would divide by zero, so the edge arrays stay null.
        if (Math.abs(fs) < 0.1) {
            return;
        }
        mWps = new double[wps.length];
        mWss = new double[wss.length];
        for (int i = 0; i < wps.length; i++) {
            // Example: 400 Hz at fs 2500 becomes 400/1250 = 0.32.
            mWps[i] = wps[i] / (fs / 2.0);
        }

        for (int i = 0; i < wss.length; i++) {
            mWss[i] = wss[i] / (fs / 2.0);
        }
    }

    /**
     * 滤波系数
     *
     * @return IirFilterCoefficients
     */
    public IirFilterCoefficients getCheby1Coefficients() {
        IirFilterCoefficients iirCoeff = new IirFilterCoefficients();
        iirCoeff.setAcomplexors(ACOMPLEXORS_ARRAY);
        iirCoeff.setBcomplexors(BCOMPLEXORS_ARRAY);
        return iirCoeff;
    }

    /**
     * 滤波
     *
     * @param x     x 输入音频数据
     * @param coeff 滤波系数
     * @return double[]
     */
    public double[] getFilterValues(double[] x, IirFilterCoefficients coeff) {
        // Null input or null coefficients give an empty array rather than an exception.
        if (x == null || coeff == null) {
            return new double[0];
        }
        int n = x.length;
        double[] y = new double[n];

        // A new IirFilter is built on every call, so no filter object is shared between windows.
        IirFilter hpFilter = new IirFilter(coeff);
        for (int i = 0; i < n; i++) {
            y[i] = hpFilter.step(x[i]);
        }
        return y;
    }
}
