/*
 * Draws one rounded rectangle at the corners given by setRectXy. It uses the untouched colour
 * until a point passed to touchRawXy falls inside that rectangle, then the touched colour from
 * then on. Points come in from outside rather than from this view's own touch events. The first
 * hit repaints the view and calls onItemTouchFinish on the listener set through setTouchListen.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;

public class SliderView extends View {
    private static final float RECT_GAP_DP = 1;
    private static final int STROKE_WIDTH = 1;
    private static final float RADIUS_DP = 1;

    private Context mContext;

    private float mRightDownX;
    private float mRightDownY;
    private float mLeftUpX;
    private float mLeftUpY;
    /**
     * Latches true on the first hit and is never reset, so later touches return early and the
     * listener fires at most once.
     */
    private boolean mIsTouchFinish = false;
    /**
     * Stays false until setRectXy runs; onDraw draws nothing before then.
     */
    private boolean mIsSetRectXy = false;

    private int mColorTouch;
    private int mColorUntouch;
    private float mRectGapPx;
    private float mRadiusPx;

    private Paint mPaint;

    private TouchStatusListener mTouchStatusListener;

    public SliderView(Context context) {
        super(context);
        mContext = context;
        initPaint();
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mColorUntouch = mContext.getColor(R.color.tp_untouch_color);
        mColorTouch = mContext.getColor(R.color.tp_touch_color);
        // The constants are used as pixel values as they stand, so the drawn rectangle sits 1
        // pixel inside each stored edge and has 1-pixel corner radii.
        mRectGapPx = RECT_GAP_DP;
        mRadiusPx = RADIUS_DP;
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
        // For stored corners (10, 20) and (110, 60), the drawn rectangle runs from (11, 21) to
        // (109, 59).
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
        // The hit test uses the stored bounds without the inset and includes the edges, so (110,
        // 60) in the example above still counts; before setRectXy every bound is 0 and only (0, 0)
        // matches.
        if (x >= mLeftUpX && x <= mRightDownX && y >= mLeftUpY && y <= mRightDownY) {
            mIsTouchFinish = true;
            invalidate();
            touchFinish();
        }
    }

    private void touchFinish() {
        // With no listener set, the state still latches and the view repaints, but nothing is
        // notified.
        if (mTouchStatusListener != null) {
            mTouchStatusListener.onItemTouchFinish();
        }
    }

    public void touchRawXy(float x, float y) {
        setTouchFinishState(x, y);
    }

    public void setTouchListen(TouchStatusListener mChoiceChangeListen) {
        mTouchStatusListener = mChoiceChangeListen;
    }
}
