/*
 * A FrameLayout that hands work to a TopCornerHelper created in its constructor. After each normal
 * layout pass the helper's onLayout runs. Window insets go to the helper first, and the
 * FrameLayout handling then returns the result.
 */
package com.huawei.hwdetectrepair.config;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

class RadiusFrameLayout extends FrameLayout {
    private TopCornerHelper mTopCornerHelper;

    public RadiusFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTopCornerHelper = new TopCornerHelper(this, context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mTopCornerHelper.onLayout();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // The helper only reads the insets, and the returned value comes from the superclass.
        mTopCornerHelper.onApplyWindowInsets(insets, getContext());
        return super.onApplyWindowInsets(insets);
    }
}
