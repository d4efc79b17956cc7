/*
 * Holds the pixel bounds of one chart pole, plus the top of its touch area, the free width between
 * poles and the pole's parsed date parts. HistogramView builds one per pole on each draw and
 * hit-tests taps against left and right widened by half the gap, from clickTop to bottom.
 * coordinateReplacement derives a shifted copy from per-edge dp offsets and leaves its input
 * untouched.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Map;

public class PoleGap {
    private static final float DEFAULT_VALUE = 0.0F;
    /**
     * Keys of the offset map read by coordinateReplacement.
     */
    public static final String TOP = "top";
    public static final String BOTTOM = "bottom";
    public static final String LEFT = "left";
    public static final String RIGHT = "right";
    private float top;
    private float bottom;
    private float left;
    private float right;
    /**
     * Top of the touch area, kept apart from the drawn top so taps above a short pole can still
     * hit it; HistogramView sets it to 0.
     */
    private float clickTop;
    /**
     * Free width between neighbouring poles, used to widen the touch area by half of it on each
     * side.
     */
    private float gap;
    private String[] dates;
    /**
     * Set only through setFormattedDate; no constructor fills it.
     */
    private String mFormattedDate;

    public PoleGap() {
        this(DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE);
    }

    public PoleGap(float top, float bottom, float left, float right) {
        this(top, bottom, left, right, null);
    }

    public PoleGap(float top, float bottom, float left, float right, String[] dates) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
        this.dates = dates;
    }

    /**
     * replaced
     *
     * @param context     context
     * @param poleGap     instance PoleGap
     * @param replacement offsets in dp keyed by edge
     * @return poleGap replaced PoleGap
     */
    public PoleGap coordinateReplacement(Context context, PoleGap poleGap, Map<String, Float> replacement) {
        // A null map returns the same instance, not a copy.
        if (NullUtil.isNull(replacement)) {
            return poleGap;
        }
        // Missing keys count as 0 dp, so an edge without an entry stays where it is.
        float top = replacement.getOrDefault(TOP, DEFAULT_VALUE),
            bottom = replacement.getOrDefault(BOTTOM, DEFAULT_VALUE),
            left = replacement.getOrDefault(LEFT, DEFAULT_VALUE),
            right = replacement.getOrDefault(RIGHT, DEFAULT_VALUE);
        // Offsets are in dp and are converted per edge; clickTop moves by the same amount as top.
        // At 2 px per dp, a top offset of -4 moves top and clickTop up 8 px.
        float newTop = poleGap.getTop() + Utils.dip2px(context, top),
            newClickTop = poleGap.getClickTop() + Utils.dip2px(context, top),
            newBottom = poleGap.getBottom() + Utils.dip2px(context, bottom),
            newLeft = poleGap.getLeft() + Utils.dip2px(context, left),
            newRight = poleGap.getRight() + Utils.dip2px(context, right);

        // The copy keeps gap but gets no dates and no formatted date; the method reads only the
        // poleGap argument, never this instance.
        PoleGap newPoleGap = new PoleGap(newTop, newBottom, newLeft, newRight);
        newPoleGap.setClickTop(newClickTop);
        newPoleGap.setGap(poleGap.getGap());
        return newPoleGap;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getClickTop() {
        return clickTop;
    }

    public void setClickTop(float clickTop) {
        this.clickTop = clickTop;
    }

    public String[] getDates() {
        return dates;
    }

    public void setDates(String[] dates) {
        this.dates = dates;
    }

    public float getGap() {
        return gap;
    }

    public void setGap(float gap) {
        this.gap = gap;
    }

    public String getFormattedDate() {
        return mFormattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.mFormattedDate = formattedDate;
    }
}
