/*
 * Holds the a (output) and b (input) coefficient arrays that IirFilter reads; the setters keep the
 * given array references and the getters return them.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.dsp;

/**
 * IirFilterCoefficients
 *
 */
public class IirFilterCoefficients {
    private double[] mAcomplexors;
    private double[] mBcomplexors;

    public double[] getAcomplexors() {
        return mAcomplexors;
    }

    public void setAcomplexors(double[] acomplexors) {
        mAcomplexors = acomplexors;
    }

    public double[] getBcomplexors() {
        return mBcomplexors;
    }

    public void setBcomplexors(double[] bcomplexors) {
        mBcomplexors = bcomplexors;
    }

}
