/*
 * Draws one rounded rectangle that changes from the untouched to the touched colour once an
 * outside point lands inside it. The inset is 2 dp and the corner radius 4 dp, both converted to
 * pixels through Utils.dip2px. The first point inside the stored bounds latches the touched state,
 * repaints the view and calls touchFinish. touchFinish passes the event on to the Context only
 * when that Context implements TouchViewListener.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

public class TouchView extends View implements TouchViewListener {
    private static final int STROKE_WIDTH = 20;
    private static final float RECT_GAP_DP = 2;
    private static final float RADIUS_DP = 4;

    private Context mContext;

    private float mRightDownX;
    private float mRightDownY;
    private float mLeftUpX;
    private float mLeftUpY;
    /**
     * Set once and never cleared, so the colour change and the callback happen at most once for
     * each view.
     */
    private boolean mIsTouchFinish = false;
    private boolean mIsSetRectXy = false;

    private int mColorTouch;
    private int mColorUntouch;
    private float mRectGapPx;
    private float mRadiusPx;

    private Paint mPaint;

    public TouchView(Context context) {
        super(context);
        mContext = context;
        initPaint();
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mColorUntouch = mContext.getColor(R.color.tp_untouch_color);
        mColorTouch = mContext.getColor(R.color.tp_touch_color);
        // Both sizes are converted once at construction, and onDraw reuses the stored pixel
        // values.
        mRectGapPx = Utils.dip2px(mContext, RECT_GAP_DP);
        mRadiusPx = Utils.dip2px(mContext, RADIUS_DP);
    }

    private void setTouchFinishPaint() {
        mPaint.setColor(mColorTouch);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(STROKE_WIDTH);
    }

    private void setUntouchPaint() {
        mPaint.setColor(mColorUntouch);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(STROKE_WIDTH);
    }

    /**
     * set rect position ,make sure attach to align the right position of view
     *
     * @param leftUpX    leftUpX
     * @param leftUpY    leftUpY
     * @param rightDownX rightDownX
     * @param rightDownY rightDownY
     */
    public void setRectXy(float leftUpX, float leftUpY, float rightDownX, float rightDownY) {
        mLeftUpX = leftUpX;
        mLeftUpY = leftUpY;
        mRightDownX = rightDownX;
        mRightDownY = rightDownY;
        mIsSetRectXy = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsSetRectXy) {
            return;
        }
        if (mIsTouchFinish) {
            setTouchFinishPaint();
        } else {
            setUntouchPaint();
        }
        // The rectangle is drawn inset by mRectGapPx on every side, while setTouchFinishState
        // tests the stored bounds, so a touch in the inset margin still counts.
        RectF rectF = new RectF(mLeftUpX + mRectGapPx, mLeftUpY + mRectGapPx, mRightDownX
                - mRectGapPx,
                mRightDownY - mRectGapPx);
        canvas.drawRoundRect(rectF, mRadiusPx, mRadiusPx, mPaint);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void setTouchFinishState(float x, float y) {
        if (mIsTouchFinish) {
            return;
        }
        // Edges are inclusive: with bounds (0, 0) to (200, 100), a touch at (200, 100) counts and
        // one at (200.5, 100) does not. Before setRectXy every bound is 0, so only (0, 0) hits.
        if (x >= mLeftUpX && x <= mRightDownX && y >= mLeftUpY && y <= mRightDownY) {
            mIsTouchFinish = true;
            // invalidate schedules onDraw, which then picks the touched paint.
            invalidate();
            touchFinish();
        }
    }

    @Override
    public void touchFinish() {
        // A Context that does not implement TouchViewListener gets no notice, though the touched
        // state is still kept.
        if (mContext instanceof TouchViewListener) {
            ((TouchViewListener) mContext).touchFinish();
        }
    }

    @Override
    public void touchRawXy(float x, float y) {
        setTouchFinishState(x, y);
    }
}
