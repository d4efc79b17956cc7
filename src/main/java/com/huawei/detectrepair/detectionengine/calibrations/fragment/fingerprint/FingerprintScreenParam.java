/*
 * Holds screen and highlight parameters that a caller fills through setters and that
 * FingerprintCalibrationAreaView reads once in its constructor. Every field starts at 0, and some
 * zeros change what the view draws: a zero physical width hides the outline, and a zero X scale
 * shrinks the highlight radius to 0. Physical height and Y scale have setters but no getters in
 * this class. The center Y value is stored by setCenterY and read by getFpDisplayCenterY.
 */
package com.huawei.detectrepair.detectionengine.calibrations.fragment.fingerprint;

/**
 * the param of screen
 *
 */
public class FingerprintScreenParam {
    /**
     * The view divides by this when sizing the outline; 0 makes it skip the outline.
     */
    private int mPhysicalScreenWidth = 0;
    private int mPhysicalScreenHeight = 0;
    private int mDisplayScreenWidth = 0;
    private int mDisplayScreenHeight = 0;
    /**
     * The view multiplies the raw highlight size by this; the default of 0 gives a zero radius.
     */
    private float mScreenScaleX = 0;
    private float mScreenScaleY = 0;
    /**
     * These are the view's drawing coordinates for the highlight, cover and outline centers.
     */
    private float mFpDisplayCenterX = 0;
    private float mFpDisplayCenterY = 0;
    /**
     * Both colors go straight to Paint.setColor as ARGB ints, so their alpha byte counts; the
     * default of 0 is fully transparent.
     */
    private int mBackLightColor = 0;
    private int mHighLightColor = 0;
    /**
     * This is the radius before X scaling; the view adds 3 pixels to the scaled value for the
     * cover.
     */
    private int mHighLightSize = 0;

    public int getPhysicalScreenWidth() {
        return mPhysicalScreenWidth;
    }

    public void setPhysicalScreenWidth(int physicalScreenWidth) {
        this.mPhysicalScreenWidth = physicalScreenWidth;
    }

    public void setPhysicalScreenHeight(int physicalScreenHeight) {
        this.mPhysicalScreenHeight = physicalScreenHeight;
    }

    public int getDisplayScreenWidth() {
        return mDisplayScreenWidth;
    }

    public void setDisplayScreenWidth(int displayScreenWidth) {
        this.mDisplayScreenWidth = displayScreenWidth;
    }

    public int getDisplayScreenHeight() {
        return mDisplayScreenHeight;
    }

    public void setDisplayScreenHeight(int displayScreenHeight) {
        this.mDisplayScreenHeight = displayScreenHeight;
    }

    public float getScreenScaleX() {
        return mScreenScaleX;
    }

    public void setScreenScaleX(float screenScaleX) {
        this.mScreenScaleX = screenScaleX;
    }

    public void setScreenScaleY(float screenScaleY) {
        this.mScreenScaleY = screenScaleY;
    }

    public float getFpDisplayCenterX() {
        return mFpDisplayCenterX;
    }

    public void setFpDisplayCenterX(float fpDisplayCenterX) {
        this.mFpDisplayCenterX = fpDisplayCenterX;
    }

    public float getFpDisplayCenterY() {
        return mFpDisplayCenterY;
    }

    public void setCenterY(float fpDisplayCenterY) {
        this.mFpDisplayCenterY = fpDisplayCenterY;
    }

    public int getBackLightColor() {
        return mBackLightColor;
    }

    public void setBackLightColor(int backLightColor) {
        this.mBackLightColor = backLightColor;
    }

    public int getHighLightSize() {
        return mHighLightSize;
    }

    public void setHighLightSize(int highLightSize) {
        this.mHighLightSize = highLightSize;
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setHighLightColor(int lightColor) {
        this.mHighLightColor = lightColor;
    }
}
