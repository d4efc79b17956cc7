/*
 * Image button that keeps a title string, taken from the fab_title attribute or from setTitle, and
 * forwards it to an HwTextView label stored in the button's tag under R.id.hwfab_label.
 */
package com.huawei.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

import com.huawei.support.widget.hwfloatingactionbutton.R;

public class HwFloatingActionButton extends ImageButton {
    private static final int AUTO_MIN_TEXT_SIZE = 9;
    private static final int AUTO_SIZE_STEP_GRANULARITY = 1;
    private String mFabTitle;

    public HwFloatingActionButton(Context context) {
        this(context, null);
    }

    public HwFloatingActionButton(Context context, AttributeSet attrs) {
        // The two-argument constructor applies hwFloatingActionButtonStyle as the default style
        // attribute.
        this(context, attrs, R.attr.hwFloatingActionButtonStyle);
    }

    public HwFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HwFloatingActionButton, 0, 0);
        mFabTitle = a.getString(R.styleable.HwFloatingActionButton_fab_title);
        a.recycle();
    }

    /**
     * set the text of HwFloatingActionButton.
     *
     * @param title which the text of fab to be set
     */
    public void setTitle(String title) {
        mFabTitle = title;
        // If the tag holds no label, only the stored title changes. A tag that is not an
        // HwTextView would throw ClassCastException from the cast in getLabelView.
        final HwTextView labelView = getLabelView();
        if (labelView != null) {
            labelView.setText(mFabTitle);
            // Auto-size info is applied again each time the title changes, with the values 9 and 1
            // given in sp units.
            labelView.setAutoTextInfo(AUTO_MIN_TEXT_SIZE, AUTO_SIZE_STEP_GRANULARITY, TypedValue.COMPLEX_UNIT_SP);
        }
    }

    private HwTextView getLabelView() {
        return (HwTextView) getTag(R.id.hwfab_label);
    }

    /**
     * get the text of HwFloatingActionButton.
     *
     * @return fab text.
     */
    public String getTitle() {
        // Returns the stored title even when no label view exists. It is null if neither the
        // attribute nor setTitle supplied one.
        return mFabTitle;
    }
}
