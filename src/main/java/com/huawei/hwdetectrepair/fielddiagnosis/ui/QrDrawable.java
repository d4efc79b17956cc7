package com.huawei.hwdetectrepair.fielddiagnosis.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

/**
 * Drawable that draws an inner drawable and erases the area covered by a source path.
 * Note: The mask is drawn with the Canvas API.
 */
public class QrDrawable extends Drawable {
    private Drawable mInnerDrawable;
    /**
     * When the path is null or empty, the inner drawable is drawn unmasked.
     */
    private Path mSrcPath = new Path();
    private Paint mSrcPaint;

    public QrDrawable(Drawable drawable) {
        mInnerDrawable = drawable;
        mSrcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setSrcPath(Path path) {
        mSrcPath = path;
    }

    @Override
    public void draw(Canvas canvas) {
        mInnerDrawable.setBounds(getBounds());
        if (mSrcPath == null || mSrcPath.isEmpty()) {
            mInnerDrawable.draw(canvas);
            return;
        }

        // composition
        int id = canvas.saveLayer(0, 0, getBounds().width(), getBounds().height(), mSrcPaint, Canvas.ALL_SAVE_FLAG);
        // drawable
        mInnerDrawable.draw(canvas);
        // mask
        mSrcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(mSrcPath, mSrcPaint);
        // Resets the paint so the CLEAR mode is not carried into the next draw's saveLayer call.
        mSrcPaint.setXfermode(null);
        canvas.restoreToCount(id);
    }

    @Override
    public void setAlpha(int alpha) {
        mInnerDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mInnerDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return mInnerDrawable.getOpacity();
    }
}
