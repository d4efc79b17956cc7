package com.huawei.detectrepair.detectionengine.detections.function.audio.dsp;

/**
 * Discrete Fourier transform implementation based on Goertzel algorithm
 *
 */
public class Dft {
    /**
     * Only the shared 2π angle constant is referenced by this class; PARAMETER_PI_DOUBLE is not.
     */
    private static final double PARAMETER_PI_DOUBLE = 6.283185307179586;


    private static final double PARAMETER_TWO = 2.0;
    private static final int VALUE_TWO = 2;

    private Dft() {
    }

    private static Complex goertzelSingle(double[] x, int off, int len, int fi, boolean scale) {
        Complex expkw;
        double q0;
        double s = 0.0D;
        double q1 = 0.0D;
        // The phase step per sample for bin fi is 2π·fi/len. For example, len 8 and fi 2 give π/2.
        expkw = Complex.expj(6.283185307179586D / len * fi);
        // The Goertzel recurrence is q0 = x + 2cos(w)·q1 − s, where s holds the state from two
        // samples back.
        double hretwo = expkw.getRe() * PARAMETER_TWO;
        for (int i = 0; i < len; ++i) {
            q0 = x[off + i] + hretwo * q1 - s;
            s = q1;
            q1 = q0;
        }
        // This is true only for bins strictly between 0 and len/2. For len 8, bins 1..3 are
        // divided by 4, while bins 0 and 4 are divided by 8.
        boolean isTwiceFrequencyGreaterThanLength = fi > 0 && fi * 2 < len;
        // These are the final Goertzel terms: real part cos(w)·q1 − s2 and imaginary part
        // sin(w)·q1.
        q0 = expkw.getRe() * q1 - s;
        s = expkw.getIm() * q1;
        Complex X = new Complex(q0, s);
        return scale ? X.div(isTwiceFrequencyGreaterThanLength ? len / PARAMETER_TWO : len) : X;
    }

    /**
     * Calculates frequency spectrum with progressive calculation of a single point using Goertzel algorithm.
     * The spectrum is defined as X[k] = sum(x[t] * WN^{-k*t}), k = 0..N/2, WN = exp(j*2*pi/N), scaled with 1/N
     *
     * @param x Real values array. Its length must be even.
     * @return complex spectrum with scaled values
     */
    public static Complex[] goertzelSpectrum(double[] x) {
        // Null or empty input yields an empty array rather than throwing.
        if (x == null || x.length == 0) {
            return new Complex[0];
        }
        // An odd length is truncated. Length 9 gives n = 4, so 5 bins are computed, each over all
        // 9 samples.
        int n = x.length / VALUE_TWO;

        Complex[] res = new Complex[n + 1];
        for (int k = 0; k <= n; ++k) {
            res[k] = goertzelSingle(x, 0, x.length, k, true);
        }
        return res;
    }
}
