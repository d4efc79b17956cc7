/*
 * Runs an IIR filter one sample at a time. IirFilterCoefficients supplies the b (input) and a
 * (output) coefficient arrays, and the constructor checks them and sizes two ring buffers. Each
 * step call then combines the new input with earlier inputs and earlier outputs, so samples must
 * be fed in time order.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.dsp;

/**
 * IirFilter
 *
 */
public class IirFilter {
    private int mN1;
    private int mN2;
    private int mPos1;
    private int mPos2;
    private double[] mAcomplexorsArray;
    private double[] mBuf1Array;
    private double[] mBcomplexorsArray;
    private double[] mBuf2Array;

    /**
     * Creates an IIR filter with given coefficients
     *
     * @param ab filter coefficients object
     */
    public IirFilter(IirFilterCoefficients ab) {
        if (ab == null) {
            return;
        }
        mAcomplexorsArray = ab.getAcomplexors();
        mBcomplexorsArray = ab.getBcomplexors();
        // a[0] must be exactly 1 because step never divides by it, and both arrays need at least
        // one entry.
        if (mAcomplexorsArray.length < 1
                || mBcomplexorsArray.length < 1
                || mAcomplexorsArray[0] != 1) {
            throw new IllegalArgumentException("Invalid coefficients.");
        }
        mN1 = mBcomplexorsArray.length - 1;
        mN2 = mAcomplexorsArray.length - 1;
        // Buffer lengths equal the filter orders, so a filter with only b[0] or only a[0] gets a
        // zero-length buffer, and step skips that loop, which also avoids a modulus by zero.
        mBuf1Array = new double[mN1];
        mBuf2Array = new double[mN2];
    }

    /**
     * Filter one value
     *
     * @param x input value
     * @return filtered value
     */
    public double step(double x) {
        double y = 0;
        if (mBcomplexorsArray.length > 0) {
            y = mBcomplexorsArray[0] * x;
        }
        int lengthB = mBcomplexorsArray.length;

        if (mN1 > 0) {
            int size = mBuf1Array.length;
            for (int idx = 1; idx <= mN1; ++idx) {
                // mPos1 is the slot to overwrite next, so stepping back idx from it reaches the
                // input from idx samples ago; with mN1 = 3 and mPos1 = 1, idx 1, 2 and 3 read
                // slots 0, 2 and 1.
                int k = (mPos1 + mN1 - idx) % mN1;
                if (idx < lengthB && k >= 0 && k < size) {
                    y += mBcomplexorsArray[idx] * mBuf1Array[k];
                }
            }

            if (mPos1 >= 0 && mPos1 < size) {
                mBuf1Array[mPos1] = x;
            }
            mPos1 = (mPos1 + 1) % mN1;
        }

        if (mN2 > 0) {
            int size = mBuf2Array.length;

            for (int idx = 1; idx <= mN2; ++idx) {
                int k = (mPos2 + mN2 - idx) % mN2;
                if (idx < mAcomplexorsArray.length && k >= 0 && k < size) {
                    y -= mAcomplexorsArray[idx] * mBuf2Array[k];
                }
            }

            if (mPos2 >= 0 && mPos2 < size) {
                // The stored y already includes both the feedforward and the feedback sums, so the
                // next call feeds back the final output.
                mBuf2Array[mPos2] = y;
            }
            mPos2 = (mPos2 + 1) % mN2;
        }
        return y;
    }

}
