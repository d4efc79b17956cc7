/*
 * Runs one-off 400 ms view animations. Two of them measure the view at its unconstrained natural
 * size and then rewrite its layout height, and also its width in one case, on every frame of a
 * ValueAnimator. The third shrinks the view's drawing to nothing with ObjectAnimators. Every
 * method ignores a null view, starts its animator, returns at once and keeps no state between
 * calls.
 */
package com.huawei.hwdetectrepair.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * Animation helpers for views.
 *
 */
public class AnimationUtil {
    private static final String TAG = "AnimationUtil";

    /**
     * Start factor of the scroll-up animation
     */
    private static final int OF_FLOAT = 5;

    /**
     * Animation time is set to 0.4 seconds.
     */
    private static final int ANIMATION_DURATION = 400;

    /**
     * Floating-point constants
     */
    private static final double ANIMATED_VALUE = 0.01;

    private AnimationUtil() {
    }

    /**
     * Animates the view height from five times its measured height down to its measured height.
     *
     * @param view view
     */
    public static void makeScrollupAnimation(final View view) {
        if (view == null) {
            return;
        }
        // Measuring with UNSPECIFIED on both axes gives the content's natural size whatever the
        // current layout params are, so the target size is right even when the view is currently
        // collapsed.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int height = view.getMeasuredHeight();
        // The factor runs from 5 down to 1, so a view measured at 100 px tall starts at 500 px and
        // settles at exactly 100 px on the last frame.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(OF_FLOAT, 1);
        valueAnimator.setDuration(ANIMATION_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (valueAnimator.getAnimatedValue() == null) {
                    return;
                }
                float value = (Float) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = (int) (height * value);
                Log.i(TAG, "height:" + layoutParams.height);
                view.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();
    }

    /**
     * Grows the view from zero to its measured size, making an invisible view visible.
     *
     * @param view       the view object
     * @param resourceId resourceId; for R.id.count_problem the width factor is -1
     */
    public static void makeScaleUpAnimation(final View view, int resourceId) {
        if (view == null) {
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(ANIMATION_DURATION);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int height = view.getMeasuredHeight();
        // For R.id.count_problem the width is -1, the value of MATCH_PARENT. Because (int) (-1 *
        // value) is 0 for every value below 1, the width stays 0 during the run and becomes
        // MATCH_PARENT only when the value reaches 1.
        final int width = (resourceId == R.id.count_problem) ? -1 : view.getMeasuredWidth();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (valueAnimator.getAnimatedValue() == null) {
                    return;
                }
                float value = (Float) valueAnimator.getAnimatedValue();
                // Only an update whose value is under 0.01, at the very start of the run, switches
                // an INVISIBLE view to VISIBLE; a GONE view is left as it is.
                if (value < ANIMATED_VALUE) {
                    if (view.getVisibility() == View.INVISIBLE) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = (int) (height * value);
                layoutParams.width = (int) (width * value);
                view.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();
    }

    /**
     * Shrinks the view with a scale animation.
     *
     * @param view view
     */
    public static void makeScaleDownAnimation(final View view) {
        if (view == null) {
            return;
        }
        Log.i(TAG, "mTopImage:" + view);
        AnimatorSet scaleAnimSet = new AnimatorSet();
        // Both animators change the render scale, not the layout params, so the view keeps its
        // layout space and stays drawn at scale 0 after the run.
        ObjectAnimator scaleZ = ObjectAnimator.ofFloat(view, "scaleY",
                1.0f, 0.0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX",
                1.0f, 0.0f);
        scaleAnimSet.play(scaleX).with(scaleZ);
        scaleAnimSet.setDuration(ANIMATION_DURATION);
        scaleAnimSet.start();
    }
}
