package com.huawei.hwdetectrepair.remotediagnosis.view;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * wireless animator
 *
 */
public class AnimaRoller {
    // The animation interpolator
    private static final Interpolator ACCELER_DECELER_POLATRO = new AccelerateDecelerateInterpolator();
    private Interpolator mInterpolator = ACCELER_DECELER_POLATRO;

    // Start point
    private float mStartPonit;

    // End point
    private float mEndPonit;

    // Current point
    private float mCurrentPoint;

    // time
    private long mStartTime;
    private int mDuration;

    // Whether to pause
    private boolean mIsRestore;
    private long mPauseTime;

    /**
     * recover Roll
     *
     */
    public void restoreRoll() {
        // Shifts the start time forward by the paused span so progress resumes where it stopped;
        // e.g. paused at 1000 ms and resumed at 1400 ms moves the start 400 ms later.
        if (mIsRestore) {
            long nowTime = AnimationUtils.currentAnimationTimeMillis();
            mStartTime += nowTime - mPauseTime;
            mIsRestore = false;
        }
    }

    /**
     * pause Roll
     *
     */
    public void pauseRoll() {
        // A second pause before a restore overwrites the pause time, so only the last pause is
        // measured.
        mPauseTime = AnimationUtils.currentAnimationTimeMillis();
        mIsRestore = true;
    }

    /**
     * roller start moving
     *
     * @param startPonit startPonit
     * @param endPonit endPonit
     * @param duration duration
     */
    public void startRoll(float startPonit, float endPonit, int duration) {
        // A zero or negative duration stores the new points and jumps straight to the new end
        // point.
        if (duration <= 0) {
            mStartPonit = startPonit;
            mEndPonit = endPonit;
            mDuration = duration;
            finish();
            return;
        }
        mStartPonit = startPonit;
        mEndPonit = endPonit;
        mDuration = duration;
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * continue Roll from the current point to a new end point
     *
     * @param endPoint endPoint
     * @param duration duration
     */
    public void continueRoll(float endPoint, int duration) {
        // Refreshes the current point first so the new roll starts from where the old one is now,
        // without a jump.
        computeRoll();
        startRoll(mCurrentPoint, endPoint, duration);
    }

    /**
     * computer Roll
     *
     * @return whether the animation is still running
     */
    public boolean computeRoll() {
        // The animation is suspended
        if (mIsRestore) {
            // While paused the current value is frozen but the roll still reports as running.
            return true;
        }
        long nowTime = AnimationUtils.currentAnimationTimeMillis();
        long timePassed = nowTime - mStartTime;
        if (timePassed < mDuration) {
            // Fraction of elapsed time, eased; e.g. 250 ms of 500 ms gives 0.5, which maps to 0.5
            // for this interpolator.
            float sc = mInterpolator.getInterpolation(timePassed * 1f / mDuration);
            mCurrentPoint = mStartPonit + (mEndPonit - mStartPonit) * sc;
            return true;
        } else {
            // Once time is up the value snaps exactly to the end point, so float drift cannot
            // leave it short.
            mCurrentPoint = mEndPonit;
            return false;
        }
    }

    /**
     * Returns the current value
     *
     * @return currentValue
     */
    public float value() {
        return mCurrentPoint;
    }

    /**
     * Animation end treatment
     *
     */
    public void finish() {
        // Ends immediately at the end point; the start time is unchanged, so a later computeRoll
        // may still report running until the duration passes.
        mCurrentPoint = mEndPonit;
    }
}
