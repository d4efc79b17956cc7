package com.huawei.uikit.widget;

import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Stand-in for the vendor UI kit's HwWidgetSafeInsets, which no registry serves: keeps a view's
 * own padding and adds the display cutout's left and right safe insets to it.
 */
public class HwWidgetSafeInsets {
    private final View mView;
    private int mOriginLeft;
    private int mOriginTop;
    private int mOriginRight;
    private int mOriginBottom;
    private int mSafeLeft;
    private int mSafeRight;
    private boolean mIsApplying;

    public HwWidgetSafeInsets(View view) {
        mView = view;
    }

    /**
     * Records the view's own padding, on which the safe insets are added.
     *
     * @param left left padding
     * @param top top padding
     * @param right right padding
     * @param bottom bottom padding
     */
    public void updateOriginPadding(int left, int top, int right, int bottom) {
        if (mIsApplying) {
            return;
        }
        mOriginLeft = left;
        mOriginTop = top;
        mOriginRight = right;
        mOriginBottom = bottom;
    }

    /**
     * Reads the cutout's safe insets from the window insets.
     *
     * @param insets the window insets the view was given
     */
    public void updateWindowInsets(WindowInsets insets) {
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        mSafeLeft = cutout == null ? 0 : cutout.getSafeInsetLeft();
        mSafeRight = cutout == null ? 0 : cutout.getSafeInsetRight();
    }

    /**
     * Sets the view's padding to its own padding plus the safe insets, or back to its own.
     *
     * @param isApply true to add the safe insets
     */
    public void applyDisplaySafeInsets(boolean isApply) {
        int left = mOriginLeft + (isApply ? mSafeLeft : 0);
        int right = mOriginRight + (isApply ? mSafeRight : 0);
        if (left == mView.getPaddingLeft() && right == mView.getPaddingRight()
                && mOriginTop == mView.getPaddingTop() && mOriginBottom == mView.getPaddingBottom()) {
            return;
        }
        mIsApplying = true;
        mView.setPadding(left, mOriginTop, right, mOriginBottom);
        mIsApplying = false;
    }
}
