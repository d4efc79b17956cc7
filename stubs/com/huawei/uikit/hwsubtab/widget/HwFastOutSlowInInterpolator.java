package com.huawei.uikit.hwsubtab.widget;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * Stand-in for the vendor UI kit's HwFastOutSlowInInterpolator, which no registry serves: the
 * AndroidX fast-out-slow-in curve.
 */
public class HwFastOutSlowInInterpolator extends FastOutSlowInInterpolator {
}
