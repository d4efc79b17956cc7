package com.huawei.hwdetectrepair.remotediagnosis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A number that rolls from its current value to a target over a given time, showing each step
 * and telling a listener about it. Built on {@link AnimaRoller}.
 */
public class RollingView extends TextView {
    private final AnimaRoller mRoller = new AnimaRoller();

    private OnNumberChangedListener mListener;

    private boolean mIsPaused = false;

    private int mNumber = 0;

    /**
     * One step per frame: it advances the roller, shows the rounded value, and posts itself again
     * until the roll ends.
     */
    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            // A step already queued when the view is paused or stopped returns without drawing.
            if (mIsPaused) {
                return;
            }
            boolean isRolling = mRoller.computeRoll();
            // The value is rounded half up; for example, 42.5 shows as 43.
            setNumber(Math.round(mRoller.value()));
            if (isRolling) {
                postOnAnimation(this);
            }
        }
    };

    public RollingView(Context context) {
        super(context);
    }

    public RollingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RollingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets who hears each new number.
     *
     * @param listener the listener
     */
    public void setOnNumberChangedListener(OnNumberChangedListener listener) {
        mListener = listener;
    }

    /**
     * Rolls from the current number to the target.
     *
     * @param target the number to reach
     * @param duration the time in milliseconds
     */
    public void setNumberByDuration(int target, int duration) {
        mIsPaused = false;
        // A pending step is removed first so that only one chain of steps runs. Two chains would
        // advance the roller twice per frame.
        removeCallbacks(mStep);
        // The roll starts from the number shown, so a new target continues from where the view
        // stands.
        mRoller.startRoll(mNumber, target, duration);
        postOnAnimation(mStep);
    }

    /**
     * Holds the number where it is.
     */
    public void pauseRoller() {
        mIsPaused = true;
        mRoller.pauseRoll();
        removeCallbacks(mStep);
    }

    /**
     * Goes on rolling after a pause.
     */
    public void reStartRoller() {
        if (mIsPaused) {
            mIsPaused = false;
            mRoller.restoreRoll();
            postOnAnimation(mStep);
        }
    }

    /**
     * Stops rolling and shows the given number.
     *
     * @param number the number to show
     */
    public void stopRoller(int number) {
        // The flag is set before finishing so that no queued step draws over the given number.
        mIsPaused = true;
        removeCallbacks(mStep);
        mRoller.finish();
        setNumber(number);
    }

    private void setNumber(int number) {
        // mNumber is where the next roll starts.
        mNumber = number;
        setText(String.valueOf(number));
        if (mListener != null) {
            mListener.onNumberChanged(number);
        }
    }

    /**
     * Hears each number the view shows.
     */
    public interface OnNumberChangedListener {
        /**
         * A new number is shown.
         *
         * @param number the number
         */
        void onNumberChanged(int number);
    }
}
