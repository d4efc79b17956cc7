package com.huawei.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Stand-in for the vendor support library's HwTextView, which no registry serves: a framework
 * TextView whose text shrinks to fit through the framework's uniform auto-size.
 */
public class HwTextView extends TextView {
    public HwTextView(Context context) {
        super(context);
    }

    public HwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lets the text shrink from its current size down to a minimum, in steps, to fit the view.
     *
     * @param minTextSize the smallest size
     * @param stepGranularity the step between sizes
     * @param unit the unit of both, a TypedValue.COMPLEX_UNIT_* value
     */
    public void setAutoTextInfo(int minTextSize, int stepGranularity, int unit) {
        float minPx = TypedValue.applyDimension(unit, minTextSize, getResources().getDisplayMetrics());
        float stepPx = TypedValue.applyDimension(unit, stepGranularity, getResources().getDisplayMetrics());
        int maxPx = (int) Math.max(getTextSize(), minPx + stepPx);
        setAutoSizeTextTypeUniformWithConfiguration((int) minPx, maxPx, Math.max(1, (int) stepPx),
                TypedValue.COMPLEX_UNIT_PX);
    }
}
