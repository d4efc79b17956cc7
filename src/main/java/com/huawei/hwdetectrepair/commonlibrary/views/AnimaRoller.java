package com.huawei.hwdetectrepair.commonlibrary.views;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * a roll class, after calling startRoll, only call value() to get the current value.
 */
public class AnimaRoller {
    private static final Interpolator ACCELER_DECELER_POLATRO = new AccelerateDecelerateInterpolator();
    private Interpolator mInterpolator;
    /**
     * The time when the animation was paused
     */
    private long mPauseTime;
    /**
     * It is the flag of whether animation was paused
     */
    private boolean mIsRestore;
    /**
     * The animation start time
     */
    private long mStartTime;
    /**
     * The animation cost time
     */
    private int mDuration;
    /**
     * The animation current value
     */
    private float mCurrentPoint;
    /**
     * The animation start value
     */
    private float mStartPoint;
    /**
     * The animation end value
     */
    private float mEndPoint;

    /**
     * The constructor
     */
    public AnimaRoller() {
        mInterpolator = ACCELER_DECELER_POLATRO;
    }

    /**
     * If animation was paused, ensure resume from pause and reset the start animation time
     */
    public void restoreRoll() {
        if (mIsRestore) {
            long curTime = AnimationUtils.currentAnimationTimeMillis();
            // Shift the start forward by the paused span so the paused time doesn't count as
            // elapsed. Example: start 500, paused at 1000, resumed at 1300 gives start 800, so 500
            // ms have still elapsed.
            mStartTime += curTime - mPauseTime;
            mIsRestore = false;
        }
    }

    /**
     * roll suspends, after pause call restoreRoll to continue
     */
    public void pauseRoll() {
        // A second pause before restoreRoll moves the pause time later, so the pause is counted
        // only from the latest call.
        mPauseTime = AnimationUtils.currentAnimationTimeMillis();
        mIsRestore = true;
    }

    /**
     * set animation value range and duration, get the current value by call value() function.
     *
     * @param startPoint the animation start point
     * @param endPoint   the animation end poit
     * @param defer      the animation cost time
     */
    public void startRoll(float startPoint, float endPoint, int defer) {
        // A duration of zero or less stores the new points and the value jumps straight to the
        // new end point.
        if (defer <= 0) {
            mStartPoint = startPoint;
            mEndPoint = endPoint;
            mDuration = defer;
            finish();
            return;
        }
        mStartPoint = startPoint;
        mEndPoint = endPoint;
        mDuration = defer;
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * animation continue rolling from current value
     *
     * @param endPoint the animation end poit
     * @param defer    the animation cost time
     */
    public void continueRoll(float endPoint, int defer) {
        // Refresh mCurrentPoint to the current time first, so the new roll starts from the value
        // shown now and not from a stale one.
        isComputeRoll();
        startRoll(mCurrentPoint, endPoint, defer);
    }

    /**
     * Compute current rolling offset, return true if it is not over, else move to the end point and return false.
     */
    public boolean isComputeRoll() {
        // While paused, the value stays frozen and the roll still counts as running.
        if (mIsRestore) {
            return true;
        }
        long curTime = AnimationUtils.currentAnimationTimeMillis();
        long defer = curTime - mStartTime;
        if (defer < mDuration) {
            // The fraction stays in [0, 1) here. Example: 150 ms into 300 ms gives 0.5, which
            // accelerate-decelerate maps to 0.5, so the value is halfway between start and end.
            float dealPoint = mInterpolator.getInterpolation(defer / (float) mDuration);
            mCurrentPoint = mStartPoint + dealPoint * (mEndPoint - mStartPoint);
            return true;
        } else {
            mCurrentPoint = mEndPoint;
            return false;
        }
    }

    /**
     * Get the current animation value.
     *
     * @return the current value
     */
    public float value() {
        return mCurrentPoint;
    }

    /**
     * go to the end point immediately
     */
    public void finish() {
        mCurrentPoint = mEndPoint;
    }
}
