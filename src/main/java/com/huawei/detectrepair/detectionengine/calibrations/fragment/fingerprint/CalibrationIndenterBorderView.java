/*
 * Draws a stroked square outline whose side is about twice the radius given at construction, in a
 * view sized just large enough to hold it. The constructor stores the radius and color, derives
 * the side length and builds the paint. onMeasure reports that side plus the one-pixel start
 * offset. onDraw strokes the square, and setColor recolors the shared paint and requests a redraw.
 */
package com.huawei.detectrepair.detectionengine.calibrations.fragment.fingerprint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * The calibration recess border view
 *
 */
public class CalibrationIndenterBorderView extends View {
    private static final String TAG = "CalibrationIndenterBorderView";
    private static final int START_X = 1;
    private static final int START_Y = 1;
    private Paint mPaint;
    private float mRadius = 0;
    private float mLength = 0;
    private int mColor = 0;

    /**
     * CalibrationIndenterBorderView 的 构造函数
     *
     * @param context context
     */
    public CalibrationIndenterBorderView(Context context, float radius, int color) {
        super(context);
        // A zero radius or color is only logged and construction goes on, so a zero radius still
        // yields a 1-by-1 view.
        if (radius == 0 || color == 0) {
            Log.w(TAG, "radius or color init error");
        }
        mColor = color;
        mRadius = radius;
        // mLength is the diameter; for example, a radius of 20.5 gives 41.
        mLength = mRadius + mRadius;

        init();
    }

    private void init() {
        mPaint = new Paint();
        // 描边
        mPaint.setStyle(Paint.Style.STROKE);
        // 抗锯齿
        mPaint.setAntiAlias(true);
        // 设置颜色
        mPaint.setColor(mColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This replaces whatever size super chose, so the parent's specs never limit the view. A
        // length of 41 reports 42 by 42 pixels.
        setMeasuredDimension((int) mLength + START_X, (int) mLength + START_Y);
    }

    /**
     * 重写onDraw方法
     *
     * @param canvas canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBorder(canvas);
    }

    private void drawBorder(Canvas canvas) {
        if (canvas == null) {
            Log.e(TAG, "drawBorder failed, canvas is null");
            return;
        }
        // The square runs from (1,1) to (mLength, mLength), so it stays inside the measured size
        // of mLength + 1.
        canvas.drawRect(START_X, START_Y, mLength, mLength, mPaint);
    }

    /**
     * Set view color
     *
     * @param color color
     */
    public void setColor(int color) {
        mColor = color;

        // drawBorder reads mPaint, not mColor, so the paint must be updated for the new color to
        // appear; invalidate schedules onDraw.
        mPaint.setColor(color);
        invalidate();
    }
}
