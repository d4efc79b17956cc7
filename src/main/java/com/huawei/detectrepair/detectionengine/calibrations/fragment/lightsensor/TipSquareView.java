/*
 * Draws a calibration target once setRectXy has supplied coordinates: a filled square over the
 * given rectangle, and on top of it a stroked square whose side is twice PRESSHEAD_MM converted to
 * pixels through the horizontal dpi. The stroked square is centred horizontally on the filled one
 * and its top sits OFFSET_HEIGHT above the filled square's top. Before drawing, every coordinate
 * is mapped by the two scale helpers from a reference resolution read from Settings.Global into
 * the current display pixels. Each constructor runs initDrawParams before initPaint, because
 * initPaint reads colours through the mContext that initDrawParams stores.
 */
package com.huawei.detectrepair.detectionengine.calibrations.fragment.lightsensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;

/**
 * TipSquareView
 *
 */
public class TipSquareView extends View {
    private static final String TAG = "TipSquareView";

    /**
     * pressure head size in millimeters.
     */
    private static final float PRESSHEAD_MM = 10f;

    private static final float INCHES_TO_MM = 25.4f;

    /**
     * height offset.
     */
    private static final int OFFSET_HEIGHT = 50;

    /**
     * the value 2.
     */
    private static final int DOUBLE_VALUE = 2;

    private static final String APS_INIT_WIDTH = "aps_init_width";
    private static final String APS_INIT_HEIGHT = "aps_init_height";
    /**
     * DEFAULT_SCREEN_SIZE is both the fallback when an aps_init setting is absent and the marker
     * that turns scaling off, so a stored value of 1 also leaves coordinates unscaled.
     */
    private static final int DEFAULT_SCREEN_SIZE = 1;

    /**
     * These defaults are replaced by resource colours in initPaint before any drawing happens.
     */
    private int mSquareColor = Color.WHITE;
    private int mLineColor = Color.GREEN;

    private Paint mPaint;
    private DisplayMetrics mDisplayMetrics;
    private float mLeftTopX;
    private float mLeftTopY;
    private float mRightBottomX;
    private float mRightBottomY;
    private int mApsInitWidth = DEFAULT_SCREEN_SIZE;
    private int mApsInitHeight = DEFAULT_SCREEN_SIZE;

    /**
     * Stays false until setRectXy runs, and onDraw draws nothing before then.
     */
    private boolean mIsSetRectXy = false;
    private Context mContext;

    public TipSquareView(Context context) {
        super(context);
        initDrawParams(context);
        initPaint();
    }

    public TipSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawParams(context);
        initPaint();
    }

    public TipSquareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawParams(context);
        initPaint();
    }

    private void initPaint() {
        mSquareColor = mContext.getColor(R.color.light_calibration_square);
        mLineColor = mContext.getColor(R.color.calibration_border_black);
        mPaint = new Paint();
        mPaint.setStrokeWidth(1.0f);
        mPaint.setColor(mSquareColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private void initDrawParams(Context context) {
        mContext = context;
        Context applicationContext = context.getApplicationContext();
        mDisplayMetrics = applicationContext.getResources().getDisplayMetrics();
        // Both reference sizes are read once, at construction, so an existing view does not see
        // later changes to these settings.
        mApsInitWidth = Settings.Global.getInt(context.getContentResolver(),
                APS_INIT_WIDTH, DEFAULT_SCREEN_SIZE);
        mApsInitHeight = Settings.Global.getInt(context.getContentResolver(),
                APS_INIT_HEIGHT, DEFAULT_SCREEN_SIZE);
        Log.i(TAG, "mApsInitWidth:" + mApsInitWidth
                + "mApsInitHeight:" + mApsInitHeight);
    }

    /**
     * set square left top coordinate and right bottom coordinate.
     *
     * @param leftTopX     left top x
     * @param leftTopY     left top y
     * @param rightBottomX right bottom x
     * @param rightBottomY right bottom y
     */
    public void setRectXy(float leftTopX, float leftTopY,
                          float rightBottomX, float rightBottomY) {
        // Coordinates are stored in reference units and scaled only at draw time; this method does
        // not itself request a redraw.
        mLeftTopX = leftTopX;
        mLeftTopY = leftTopY;
        mRightBottomX = rightBottomX;
        mRightBottomY = rightBottomY;
        mIsSetRectXy = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsSetRectXy) {
            return;
        }
        // draw the filled square
        mPaint.setColor(mSquareColor);
        // Both passes share mPaint, so each pass sets its own colour and style first.
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        float showLeftTopX = scaleWidthPixels(mLeftTopX);
        float showLeftTopY = scaleHeightPixels(mLeftTopY);
        float showRightBottomX = scaleWidthPixels(mRightBottomX);
        float showRightBottomY = scaleHeightPixels(mRightBottomY);
        RectF rectF = new RectF(showLeftTopX, showLeftTopY,
                showRightBottomX, showRightBottomY);
        Log.i(TAG, "showLeftTopX:" + showLeftTopX
                + ",showLeftTopY:" + showLeftTopY
                + ",showRightBottomX:" + showRightBottomX
                + ",showRightBottomY:" + showRightBottomY);
        canvas.drawRect(rectF, mPaint);

        // draw the outlined test rectangle sized by the pressure head
        mPaint.setColor(mLineColor);
        mPaint.setStyle(Paint.Style.STROKE);
        // Example: with xdpi 400, pressHeadPx is 400 / 25.4 * 10, about 157.5, so the stroked
        // square spans about 315 units each way before scaling; the vertical size uses xdpi too.
        float pressHeadPx = (mDisplayMetrics.xdpi / INCHES_TO_MM) * PRESSHEAD_MM;
        // The right edge below, mRightBottomX minus half the width plus pressHeadPx, equals
        // centerX + pressHeadPx, so the outline is symmetric about this midpoint.
        float centerX = mLeftTopX + (mRightBottomX - mLeftTopX) / DOUBLE_VALUE;
        float showTestLeft = scaleWidthPixels(centerX - pressHeadPx);
        float showTestTop = scaleHeightPixels(mLeftTopY - OFFSET_HEIGHT);
        float showTestRight = scaleWidthPixels(mRightBottomX - (mRightBottomX - mLeftTopX) / DOUBLE_VALUE + pressHeadPx);
        // The bottom lies 2 * pressHeadPx below the top, matching the width, and both edges are
        // shifted up by OFFSET_HEIGHT from mLeftTopY.
        float showTestBottom = scaleHeightPixels(mLeftTopY + pressHeadPx * DOUBLE_VALUE - OFFSET_HEIGHT);
        RectF testRect = new RectF(showTestLeft, showTestTop, showTestRight, showTestBottom);
        Log.i(TAG, "showTestLeft:" + showTestLeft
                + ",showTestTop:" + showTestTop
                + ",showTestRight:" + showTestRight
                + ",showTestBottom:" + showTestBottom);
        canvas.drawRect(testRect, mPaint);
    }

    private float scaleWidthPixels(float size) {
        // A zero reference size returns 0 instead of dividing by zero, which places that edge at
        // the view's origin.
        if (mDisplayMetrics == null || mApsInitWidth == 0) {
            return 0f;
        }
        // On foldable devices, coordinates are used as given, whatever the reference size.
        if (FoldScreenUtils.isFoldable()) {
            return size;
        }
        // Example: with a reference width of 1080 and widthPixels of 1440, 540 becomes 540 * 1440
        // / 1080 = 720; scaleHeightPixels applies the same rule using heightPixels.
        return mApsInitWidth == DEFAULT_SCREEN_SIZE ? size : size * mDisplayMetrics.widthPixels / mApsInitWidth;
    }

    private float scaleHeightPixels(float size) {
        if (mDisplayMetrics == null || mApsInitHeight == 0) {
            return 0f;
        }
        if (FoldScreenUtils.isFoldable()) {
            return size;
        }
        return mApsInitHeight == DEFAULT_SCREEN_SIZE ? size : size * mDisplayMetrics.heightPixels / mApsInitHeight;
    }
}
