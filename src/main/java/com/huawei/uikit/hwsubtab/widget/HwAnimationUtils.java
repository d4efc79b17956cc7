/*
 * Static animation helpers: linear interpolation for ints and floats, one shared interpolator
 * instance, and a factory for a cubic Bezier path interpolator.
 */
package com.huawei.uikit.hwsubtab.widget;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

/**
 * HwAnimationUtils
 *
 * @hide
 */
public class HwAnimationUtils {
    static final Interpolator fastOutSlowInInterpolator = new HwFastOutSlowInInterpolator();
    private static final float controlX1 = 0.2f;
    private static final float controlY1 = 0.0f;
    private static final float controlX2 = 0.2f;
    private static final float controlY2 = 1.0f;

    private HwAnimationUtils() {
    }

    static int lerp(int startValue, int endValue, float fraction) {
        // Rounds the scaled distance, so lerp(10, 20, 0.25f) gives 10 + round(2.5) = 13; fractions
        // outside 0..1 extrapolate past the endpoints.
        return startValue + Math.round(fraction * (endValue - startValue));
    }

    static Interpolator createPathInterpolator() {
        // Control points (0.2, 0) and (0.2, 1) define the easing curve; each call builds a new
        // interpolator.
        return PathInterpolatorCompat.create(controlX1, controlY1, controlX2, controlY2);
    }

    static float lerp(float startValue, float endValue, float fraction) {
        // Same formula without rounding.
        return startValue + fraction * (endValue - startValue);
    }
}
