package com.huawei.detectrepair.detectionengine.detections.function.audio.dsp;

/**
 * Complex
 *
 */
public final class Complex {
    private final double mRe;
    private final double mIm;

    /**
     * Complex
     *
     * @param re  real part
     * @param im  imaginary part
     */
    public Complex(double re, double im) {
        mRe = re;
        mIm = im;
    }

    /**
     * get Real
     *
     * @return real
     */
    public double getRe() {
        return mRe;
    }

    /**
     * get imaginary part
     *
     * @return imaginary part
     */
    public double getIm() {
        return mIm;
    }

    /**
     * expj
     *
     * @param w w
     * @return complex
     */
    public static Complex expj(double w) {
        // Returns the unit-magnitude point at angle w radians. For example, w = 0 gives (1, 0).
        return new Complex(Math.cos(w), Math.sin(w));
    }

    /**
     * abs
     *
     * @return double complex
     */
    public double abs() {
        return Math.hypot(mRe, mIm);
    }

    /**
     * div
     *
     * @param n n
     * @return complex
     */
    public Complex div(double n) {
        // Any divisor with magnitude below 0.1 returns zero instead of dividing. So div(0.05)
        // yields (0, 0), not a value 20 times larger.
        final double DOUBLE = 0.1;
        if (Math.abs(n) < DOUBLE) {
            return new Complex(0, 0);
        }
        return new Complex(mRe / n, mIm / n);
    }

}
