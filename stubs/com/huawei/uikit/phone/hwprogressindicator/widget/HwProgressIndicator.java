package com.huawei.uikit.phone.hwprogressindicator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.content.res.ColorStateList;
import android.widget.ProgressBar;

/**
 * Stand-in for the vendor UI kit's HwProgressIndicator, which no registry serves: a framework
 * ProgressBar whose waiting animation is the indeterminate mode.
 */
public class HwProgressIndicator extends ProgressBar {
    public HwProgressIndicator(Context context) {
        super(context);
    }

    public HwProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts or stops the waiting (indeterminate) animation.
     *
     * @param isEnabled true shows the waiting animation, false shows the set progress
     */
    public void setWaitingAnimationEnabled(boolean isEnabled) {
        setIndeterminate(isEnabled);
    }

    /**
     * Sets the colour of the track behind the progress.
     *
     * @param color the colour
     */
    public void setBackGroundColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }
}
