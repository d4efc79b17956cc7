/*
 * Lets a stylus draw on screen. Each stylus touch event extends a Path of quadratic segments and
 * marks pen-down and pen-up dots on a fixed 300 by 100 off-screen bitmap. onDraw paints that
 * bitmap first and the path over it. A listener set through setDrawLineListener hears onDown, then
 * the axis 25 reading on every stylus event, then onUp. Events from other tool types draw nothing
 * but are still consumed, and when built with isClearLastLine true each new pen-down wipes both
 * the path and the bitmap first.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.listener.PenDrawLineListener;

/**
 * 画线View
 *
 */
public class DrawLineView extends View {
    private final static float PEN_STROKE_WIDTH = 8F;
    private final static int PAINT_FLAGS = 4;

    private static final int NUM_TWENTY_FIVE = 25;
    private static final int BITMAP_HEIGHT = 100;
    private static final int BITMAP_WITH = 300;
    private static final int NUM_TWO = 2;

    /**
     * Holds the pen-down and pen-up dots across frames; its size is fixed here and does not follow
     * the view's size, so dots outside 300 by 100 are clipped.
     */
    private final Bitmap mCacheBitmap;
    private final Canvas mCacheCanvas;
    private final Paint mPaint;
    private float mLastX = 0;
    private float mLastY = 0;
    /**
     * Keeps growing across strokes and is emptied only on pen-down when mIsClearLastLine is set.
     */
    private final Path mPath;
    private Paint mBmpPaint;
    private boolean mIsClearLastLine;
    private float mStylusAngle = 0f;
    private PenDrawLineListener mDrawLineListener;

    public DrawLineView(Context context, boolean isClearLastLine) {
        super(context);

        this.mIsClearLastLine = isClearLastLine;
        // 缓存的画布
        mCacheBitmap = Bitmap.createBitmap(BITMAP_WITH, BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);
        mCacheCanvas = new Canvas();
        mCacheCanvas.setBitmap(mCacheBitmap);

        mPath = new Path();
        mBmpPaint = new Paint();

        mPaint = new Paint(PAINT_FLAGS);
        mPaint.setColor(context.getColor(R.color.dt_mmi_lcd_touch_text));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(PEN_STROKE_WIDTH);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    /**
     * 清除bitmap
     */
    public void clearBitmap() {
        // CLEAR mode zeroes every pixel including alpha, so the cached dots vanish; the in-memory
        // path is not touched here.
        mCacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // 将前面已经缓存的图片显示出来
        canvas.drawBitmap(mCacheBitmap, 0, 0, mBmpPaint);
        // 绘制当前笔直线路径
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        // Only the first pointer's tool type is checked; finger input skips everything below but
        // still triggers a redraw and returns true.
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
            // The raw reading of axis 25 is stored and sent to the listener on every stylus event,
            // moves included.
            mStylusAngle = event.getAxisValue(NUM_TWENTY_FIVE);
            // Local copy so the null checks and the calls below use the same reference.
            PenDrawLineListener listener = mDrawLineListener;
            if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                listener.onDown();
            }
            if (listener != null) {
                listener.onAngleChanged(mStylusAngle);
            }
            int action = event.getAction();

            // 此处判断是否清除上一次绘制的线
            if (mIsClearLastLine && action == MotionEvent.ACTION_DOWN) {
                // 重置绘制的索引位置
                mPath.reset();
                // 清空画布
                clearBitmap();
            }

            switch (action) {
                // Both pen-down and pen-up leave a dot and start a new sub-path at the touch
                // point, so the next move does not join onto the previous stroke.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    // 缓存的画布开始绘制
                    mCacheCanvas.drawPoint(x, y, mPaint);
                    mLastX = x;
                    mLastY = y;
                    // 移到x,y坐标
                    mPath.moveTo(x, y);
                    break;
                // The previous point is the control point and the new point the end, so each move
                // adds one curve ending under the pen; mLastX and mLastY must be updated after it.
                case MotionEvent.ACTION_MOVE:
                    // 在路径上连续画线
                    mPath.quadTo(mLastX, mLastY, x, y);
                    // x,y坐标赋值给最后的x,y
                    mLastX = x;
                    mLastY = y;
                    break;
                default:
                    break;
            }
            // Fires after the up dot has been drawn and the path moved.
            if (action == MotionEvent.ACTION_UP && mDrawLineListener != null) {
                mDrawLineListener.onUp();
            }
        }

        // Redraws on every event so the path, which lives only in memory, becomes visible.
        invalidate();
        return true;
    }

    public void setDrawLineListener(PenDrawLineListener listener) {
        mDrawLineListener = listener;
    }
}
