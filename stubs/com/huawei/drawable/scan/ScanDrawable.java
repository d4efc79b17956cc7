package com.huawei.drawable.scan;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the vendor UI kit's scanning animation: a line that sweeps down the drawable's
 * bounds again and again while it runs.
 */
public class ScanDrawable extends Drawable implements Animatable {
    private static final long SWEEP_MILLIS = 2000L;

    private static final int LINE_COLOR = 0xFF007DFF;

    private static final float LINE_WIDTH_DP = 2f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);

    private float mFraction;

    public ScanDrawable(Resources resources) {
        mPaint.setColor(LINE_COLOR);
        mPaint.setStrokeWidth(LINE_WIDTH_DP * resources.getDisplayMetrics().density);
        mAnimator.setDuration(SWEEP_MILLIS);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(animation -> {
            mFraction = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float y = bounds.top + mFraction * bounds.height();
        canvas.drawLine(bounds.left, y, bounds.right, y, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    public void stop() {
        mAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }
}
