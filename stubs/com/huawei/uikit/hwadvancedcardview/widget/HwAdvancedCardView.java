package com.huawei.uikit.hwadvancedcardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * Stand-in for the vendor UI kit's HwAdvancedCardView, which no registry serves: a FrameLayout
 * card with rounded corners.
 */
public class HwAdvancedCardView extends FrameLayout {
    private static final float CORNER_RADIUS_DP = 16f;

    public HwAdvancedCardView(Context context) {
        super(context);
    }

    public HwAdvancedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwAdvancedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns the press animation on or off; the stand-in has none, so nothing changes.
     *
     * @param isEnable whether the card animates when pressed
     */
    public void setClickAnimationEnable(boolean isEnable) {
    }

    /**
     * Fills the card with a colour, keeping its rounded corners.
     *
     * @param color the colour
     */
    public void setCardBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS_DP,
                getResources().getDisplayMetrics()));
        background.setColor(color);
        setBackground(background);
    }
}
