package com.huawei.uikit.phone.hwbubblelayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * Stand-in for the vendor UI kit's HwBubbleLayout, which no registry serves: a frame that draws a
 * rounded bubble with a small arrow under it, the arrow centred or at a given x.
 */
public class HwBubbleLayout extends FrameLayout {
    private static final float RADIUS_DP = 8f;
    private static final float ARROW_DP = 6f;
    private static final int HALF = 2;
    private static final int BUBBLE_COLOR = 0xFF3F3F3F;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mBubbleRadius;
    private int mArrowSize;
    private int mArrowPosition;
    private boolean mIsArrowCenter = true;

    public HwBubbleLayout(Context context) {
        this(context, null);
    }

    public HwBubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBubbleRadius = dp(RADIUS_DP);
        mArrowSize = dp(ARROW_DP);
        mPaint.setColor(BUBBLE_COLOR);
        setWillNotDraw(false);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + mArrowSize);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Returns the corner radius of the bubble.
     *
     * @return the radius in pixels
     */
    public int getBubbleRadius() {
        return mBubbleRadius;
    }

    /**
     * Puts the arrow in the middle of the bubble, or at the position last set.
     *
     * @param isCenter true for the middle
     */
    public void setArrowPositionCenter(boolean isCenter) {
        mIsArrowCenter = isCenter;
        invalidate();
    }

    /**
     * Sets the x of the arrow's middle, used when the arrow is not centred.
     *
     * @param position the x in pixels from the bubble's left edge
     */
    public void setArrowPosition(int position) {
        mArrowPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bottom = getHeight() - mArrowSize;
        canvas.drawRoundRect(0, 0, getWidth(), bottom, mBubbleRadius, mBubbleRadius, mPaint);
        float arrowX = mIsArrowCenter ? getWidth() / (float) HALF : mArrowPosition;
        mPath.reset();
        mPath.moveTo(arrowX - mArrowSize, bottom);
        mPath.lineTo(arrowX + mArrowSize, bottom);
        mPath.lineTo(arrowX, getHeight());
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }
}
