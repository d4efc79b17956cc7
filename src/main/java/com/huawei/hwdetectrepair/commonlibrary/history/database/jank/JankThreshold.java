/*
 * Holds one jank-frame threshold and one start-app ratio, clamped on construction to [0, 10000]
 * and [0, 1] respectively.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.jank;

public class JankThreshold {
    private static final String TAG = "HandleJankThreshold";

    private int mThresholdJankFrame;

    private double mThresholdStartAppRatio;

    JankThreshold(int thresholdJankFrame, float thresholdStartAppRatio) {
        setJankThreshold(thresholdJankFrame, thresholdStartAppRatio);
    }

    private void setThresholdJankFrame(int thresholdJankFrame) {
        // Clamps the frame count to [0, 10000]. For example, 12000 becomes 10000 and -3 becomes 0.
        if (thresholdJankFrame < 0) {
            mThresholdJankFrame = 0;
        } else if (thresholdJankFrame > 10 * 1000) {
            mThresholdJankFrame = 10 * 1000;
        } else {
            mThresholdJankFrame = thresholdJankFrame;
        }
    }

    public int getThresholdJankFrame() {
        return mThresholdJankFrame;
    }

    public double getThresholdStartAppRatio() {
        return mThresholdStartAppRatio;
    }

    private void setThresholdStartAppRatio(double thresholdStartAppRatio) {
        // Clamps the ratio to [0, 1]. For example, 1.5 becomes 1 and -0.2 becomes 0.
        if (thresholdStartAppRatio < 0) {
            mThresholdStartAppRatio = 0;
        } else if (thresholdStartAppRatio > 1) {
            mThresholdStartAppRatio = 1;
        } else {
            mThresholdStartAppRatio = thresholdStartAppRatio;
        }
    }

    private void setJankThreshold(int thresholdJankFrame, double thresholdStartAppRatio) {
        setThresholdJankFrame(thresholdJankFrame);
        setThresholdStartAppRatio(thresholdStartAppRatio);
    }
}
