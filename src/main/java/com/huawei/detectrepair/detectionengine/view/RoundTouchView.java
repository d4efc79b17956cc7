/*
 * Runs a touch test on a round target at screen centre: an inner disc, a middle ring and an outer
 * ring, with each ring split into 16 equal sectors. Touch samples go from onTouchEvent through
 * processRoundValidAction to drawArc. drawArc sorts each point by its distance from the centre and
 * paints a newly touched region onto an offscreen bitmap. onDraw shows that bitmap and redraws the
 * grid lines over it. The test passes once all 32 sectors and the inner disc have been touched;
 * touchFinish is then called once on the listener, if one is set.
 */
package com.huawei.detectrepair.detectionengine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.TouchViewListener;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

import java.math.BigDecimal;

/**
 * Round touch view class.
 */
public class RoundTouchView extends View {
    private static final String TAG = "LocusView";
    private TouchViewListener mTouchViewListener;

    private static final int PROPORTIONS_THREE = 3;
    /**
     * Scale for the BigDecimal divisions, which round up at the sixth decimal.
     */
    private static final int KEEP_DECIMAL_PLACES = 6;
    /**
     * The angle of one round turn.
     */
    private static final int ONE_CIRCLE_ANGLE = 360;

    /**
     * The arc of one turn.
     */
    private static final double ONE_CIRCLE_ARC = new BigDecimal(Math.PI).add(new BigDecimal(Math.PI)).doubleValue();

    /**
     * One round angle is divide into AREA_COUNT pieces.
     */
    private static final int AREA_COUNT = 16;

    /**
     * Number of columns the screen width is divided into.
     */
    private static final int TOUCH_TEST_COLUMNS = 12;

    /**
     * Stroke width of the paints.
     */
    private static final float STROKE_WIDTH = 1f;

    /**
     * The half coefficient.
     */
    private static final int HALF_COEFFICIENT = 2;
    /**
     * Offscreen screen-sized bitmap; touched sectors and the inner disc are painted on it through
     * mCanvas and stay there across onDraw calls.
     */
    private Bitmap mBitmap = null;

    private Canvas mCanvas;
    private Paint mBitmapPaint;
    private RectF mOutsideRect;
    private RectF mMiddleRect;

    private Paint mRoundPaint;
    private Paint mInnerPaintArea;
    private Paint mInnerPaintLine;
    private Paint mUiPaint;

    /**
     * One flag per sector, indexed by drawOtherCircle. A flag is never cleared once set, so each
     * sector adds to mRoundTouchAreaCount only once.
     */
    private boolean[] mIsOutsideRoundAreaTouched;
    private boolean[] mIsMiddleRoundAreaTouched;

    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * The centre sits one pixel left of and above the exact midpoint. mScreenCenterX also serves
     * as the outer circle's radius.
     */
    private int mScreenCenterX;
    private int mScreenCenterY;

    /**
     * Width of one of the 12 screen columns; ring widths and rect insets are multiples of it.
     */
    private int mRoundColumn;
    private int mRoundColumnThree;

    /**
     * Two columns, which is the radial width of each ring.
     */
    private int mCircularSpacingWidth;

    /**
     * The angle of one area.
     */
    private double mPerAngle;

    /**
     * The arc of one area.
     */
    private BigDecimal mPerAreaArc;

    /**
     * Number of touched ring areas.
     */
    private int mRoundTouchAreaCount;

    /**
     * Whether to touch an inner circle.
     */
    private boolean isTouchInnnerCircle;

    /**
     * Both flags gate the touchFinish callback in onTouchEvent; mIsShowResultLayout turns false
     * once the callback has fired.
     */
    private boolean mIsShouldStopTest = false;
    private boolean mIsShowResultLayout = true;

    /**
     * A value of 2 gives green fill paints in initRoundPaint; any other value uses the
     * tp_touch_color resource.
     */
    private int mDetectFlag;

    /**
     * Creates the view and computes the ring geometry from the screen size.
     */
    public RoundTouchView(Context context, int detectFlag) {
        super(context);
        mDetectFlag = detectFlag;
        mScreenWidth = Utils.getScreenWidth(context);
        mScreenHeight = Utils.getScreenHeight(context);
        // Worked example for a 1080 x 2340 screen: centre (539, 1169), column 90, ring width 180,
        // three columns 270.
        mScreenCenterX = mScreenWidth / HALF_COEFFICIENT - 1;
        mScreenCenterY = mScreenHeight / HALF_COEFFICIENT - 1;
        mRoundColumn = mScreenWidth / TOUCH_TEST_COLUMNS;
        mCircularSpacingWidth = mRoundColumn * 2;
        mRoundColumnThree = mRoundColumn * PROPORTIONS_THREE;
        // A new bitmap starts transparent; onDraw paints white beneath it.
        mBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);

        // Square with a side of the screen width minus 2, centred on the centre point. With the
        // example numbers it is (0, 630, 1078, 1708), so its radius is 539.
        mOutsideRect = new RectF(0, mScreenCenterY - mScreenCenterX,
                mScreenWidth - 2f, mScreenCenterY + mScreenCenterX);
        // The same square inset by three columns on each side: (270, 900, 808, 1438), radius 269.
        // That radius lies midway between 179 and 359, the middle ring's edges.
        mMiddleRect = new RectF(
                mRoundColumnThree,
                mScreenCenterY - mScreenCenterX + mRoundColumnThree,
                mScreenWidth - mRoundColumnThree - 2,
                mScreenCenterY + mScreenCenterX - mRoundColumnThree);

        mIsOutsideRoundAreaTouched = new boolean[AREA_COUNT];
        mIsMiddleRoundAreaTouched = new boolean[AREA_COUNT];

        // 360 / 16 = 22.5 degrees per sector, used as the start and sweep angles in drawArc.
        mPerAngle = new BigDecimal(ONE_CIRCLE_ANGLE)
                .divide(new BigDecimal(AREA_COUNT),
                        KEEP_DECIMAL_PLACES,
                        BigDecimal.ROUND_CEILING)
                .doubleValue();

        // 2π / 16 rounded up at six decimals gives 0.392700 radians per sector. Dividing a touch
        // angle by it gives the sector index.
        mPerAreaArc = new BigDecimal(Math.PI).add(new BigDecimal(Math.PI))
                .divide(
                        new BigDecimal(AREA_COUNT),
                        KEEP_DECIMAL_PLACES,
                        BigDecimal.ROUND_CEILING);

        initRoundPaint();
    }

    /**
     * Registers the callback that receives touchFinish when the test passes. Without a listener
     * nothing fires, and the pass is checked again on later events.
     */
    public void setOnTouchFinish(TouchViewListener touch) {
        mTouchViewListener = touch;
    }

    private void initRoundPaint() {
        mRoundPaint = new Paint();
        // The stroke width set on this paint below is replaced in drawArc before each sector is
        // drawn.
        if (mDetectFlag == 2) {
            mRoundPaint.setColor(Color.GREEN);
        } else {
            mRoundPaint.setColor(getResources().getColor(R.color.tp_touch_color));
        }
        mRoundPaint.setAntiAlias(true);
        mRoundPaint.setStrokeWidth(mRoundColumnThree);
        mRoundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mInnerPaintArea = new Paint();
        mInnerPaintArea.setColor(getResources().getColor(R.color.tp_touch_color));
        if (mDetectFlag == 2) {
            mInnerPaintArea.setColor(Color.GREEN);
        } else {
            mInnerPaintArea.setColor(getResources().getColor(R.color.tp_touch_color));
        }
        mInnerPaintArea.setAntiAlias(true);
        mInnerPaintArea.setStrokeWidth(STROKE_WIDTH);
        mInnerPaintArea.setStyle(Paint.Style.FILL_AND_STROKE);

        // Outline paint for the two inner grid circles and the 16 spokes.
        mInnerPaintLine = new Paint();
        mInnerPaintLine.setColor(getResources().getColor(R.color.tp_round_line_bg_color));
        mInnerPaintLine.setStrokeWidth(STROKE_WIDTH);
        mInnerPaintLine.setStyle(Paint.Style.STROKE);
        mInnerPaintLine.setAntiAlias(true);

        // Black outline for the outermost circle.
        mUiPaint = new Paint();
        mUiPaint.setColor(Color.BLACK);
        mUiPaint.setStrokeWidth(STROKE_WIDTH);
        mUiPaint.setStyle(Paint.Style.STROKE);

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null || mCanvas == null || mUiPaint == null) {
            return;
        }

        mCanvas.save();
        // Order per frame: white background, then the bitmap of touched regions, then the grid, so
        // the lines stay visible over painted sectors.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        drawRoundTouchPath(canvas);
        mCanvas.restore();
    }

    private void drawRoundTouchPath(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // Three circles, using the example numbers: radius 539 (outer edge), 359 (outer/middle
        // boundary) and 179 (edge of the inner disc).
        float roundRadius = mScreenCenterX;
        canvas.drawCircle(mScreenCenterX, mScreenCenterY, roundRadius, mUiPaint);
        roundRadius = roundRadius - mCircularSpacingWidth;
        canvas.drawCircle(mScreenCenterX, mScreenCenterY, roundRadius, mInnerPaintLine);
        roundRadius = mScreenCenterX - mCircularSpacingWidth * HALF_COEFFICIENT;
        canvas.drawCircle(mScreenCenterX, mScreenCenterY, roundRadius, mInnerPaintLine);

        // This equals one sector arc, so the first spoke is at 22.5 degrees and the sixteenth at
        // 360. That gives one spoke per sector boundary.
        double beginAngle = (mPerAreaArc.doubleValue() + mPerAreaArc.doubleValue()) / HALF_COEFFICIENT;
        for (int i = 0; i < AREA_COUNT; ++i) {
            // Each spoke runs from a radius equal to the ring width (180) out to the outer circle
            // (539), crossing both rings.
            float startOutsideX = (float) (mCircularSpacingWidth
                    * Math.cos(beginAngle) + mScreenCenterX);
            float startOutsideY = (float) (mCircularSpacingWidth
                    * Math.sin(beginAngle) + mScreenCenterY);
            float stopOutsideX = (float) (mScreenCenterX
                    * Math.cos(beginAngle) + mScreenCenterX);
            float stopOutsideY = (float) (mScreenCenterX
                    * Math.sin(beginAngle) + mScreenCenterY);
            canvas.drawLine(startOutsideX, startOutsideY, stopOutsideX, stopOutsideY, mInnerPaintLine);
            beginAngle += mPerAreaArc.doubleValue();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps this view receiving the rest of the gesture.
        if (event == null) {
            return true;
        }
        int action = event.getActionMasked();
        switch (action) {
            // DOWN, MOVE and UP all carry touch positions and are handled alike; CANCEL positions
            // are not used.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                processRoundValidAction(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.i(TAG, "onTouchEvent ignore, action: MotionEvent.ACTION_CANCEL");
                break;
            case MotionEvent.ACTION_UP:
                processRoundValidAction(event);
                break;
            default:
                Log.i(TAG, "onTouchEvent, not support this action");
                break;
        }

        // A pass needs all 32 sectors plus the inner disc. It is checked after every event, even
        // one that touched nothing new.
        boolean testResult = isRoundTestPass() && isTouchInnnerCircle;
        if (testResult && !mIsShouldStopTest && mIsShowResultLayout) {
            if (mTouchViewListener != null) {
                // Cleared before the listener call so later events cannot fire touchFinish again.
                // It stays true when no listener is set.
                mIsShowResultLayout = false;
                mTouchViewListener.touchFinish();
            }
        }
        return true;
    }

    private boolean isRoundTestPass() {
        // 16 sectors in each of the two rings make 32. The counter grows only on a sector's first
        // touch, so it cannot go past this.
        return mRoundTouchAreaCount == AREA_COUNT * HALF_COEFFICIENT;
    }

    private void processRoundValidAction(MotionEvent event) {
        if (event == null) {
            Log.i(TAG, "processRoundValidAction, event is null.");
            return;
        }
        int pointCount = event.getPointerCount();
        // Historical samples hold positions batched into one MOVE between frames. Reading them
        // lets a fast swipe mark sectors it crossed without a current sample landing on them.
        int historySize = event.getHistorySize();
        // The historical samples are read first, then the event's current coordinates.
        for (int iter = 0; iter < historySize; iter++) {
            for (int pointIter = 0; pointIter < pointCount; ++pointIter) {
                int eventX = (int) event.getHistoricalX(pointIter, iter);
                int eventY = (int) event.getHistoricalY(pointIter, iter);
                if (shouldDrawArc(event.getToolType(pointIter))) {
                    drawArc(eventX, eventY);
                }
            }
        }
        for (int pointIter = 0; pointIter < pointCount; ++pointIter) {
            if (shouldDrawArc(event.getToolType(pointIter))) {
                drawArc((int) event.getX(pointIter), (int) event.getY(pointIter));
            }
        }
    }

    private void drawArc(int eventX, int eventY) {
        // Points farther from the centre than the outer radius (539 in the example) are ignored.
        if (isTouchPointInValid(eventX, eventY, mScreenCenterX)) {
            return;
        }

        // The region is chosen by distance from the centre. With the example numbers, 100 px falls
        // in the inner disc, 250 px in the middle ring and 450 px in the outer ring; 600 px was
        // dropped above.
        float outsideRoundRadius = mScreenCenterX - mCircularSpacingWidth;
        float innerRoundRadius = mScreenCenterX - mCircularSpacingWidth * HALF_COEFFICIENT;

        if (!isTouchPointInValid(eventX, eventY, innerRoundRadius)) {
            // draw inner circle
            drawInnerCircle(innerRoundRadius);
        } else if (!isTouchPointInValid(eventX, eventY, outsideRoundRadius)) {
            // draw middle ring
            mRoundPaint.setStrokeWidth(mRoundColumn * HALF_COEFFICIENT);
            // A two-column stroke centred on middleRect's radius of 269 covers radii 179 to 359,
            // exactly the middle ring.
            drawOtherCircle(eventX, eventY, mMiddleRect, mIsMiddleRoundAreaTouched);
        } else {
            // draw outer circle
            mRoundPaint.setStrokeWidth(mRoundColumn * HALF_COEFFICIENT * HALF_COEFFICIENT);
            // The outer ring stroke is 4 columns wide, for example 360 px, drawn on the outer
            // circle's square rect.
            drawOtherCircle(eventX, eventY, mOutsideRect, mIsOutsideRoundAreaTouched);
        }
    }

    private void drawOtherCircle(int eventX, int eventY, RectF rect, boolean[] isTouchedRoundAreaArray) {
        // With screen y growing downward, atan2 gives an angle that grows clockwise from the
        // positive x axis. Canvas.drawArc uses the same direction, so index * 22.5 degrees lands
        // on the touched sector.
        double arc = Math.atan2(
                eventY - mScreenCenterY,
                eventX - mScreenCenterX);
        // atan2 returns values from -π to π; adding 2π moves points above the centre into the
        // upper part of the turn. Example: offset (260, -150) gives -0.5232, which becomes 5.7600.
        if (arc < 0) {
            arc += ONE_CIRCLE_ARC;
        }
        BigDecimal preArc = new BigDecimal(arc);
        // The quotient is rounded up at six decimals, then truncated to int. Offset (260, 150)
        // gives 0.5232 / 0.3927 = 1.33, which is sector 1 (22.5 to 45 degrees). 5.7600 gives
        // 14.67, which is sector 14 (315 to 337.5 degrees).
        int index = (int) preArc.divide(
                mPerAreaArc,
                KEEP_DECIMAL_PLACES,
                BigDecimal.ROUND_CEILING).doubleValue();
        // Keeps the index within the 16 flag slots if the quotient reaches 16.
        if (index >= isTouchedRoundAreaArray.length) {
            return;
        }
        // A sector already marked is neither counted again nor redrawn.
        if (isTouchedRoundAreaArray[index]) {
            return;
        }
        isTouchedRoundAreaArray[index] = true;
        mRoundTouchAreaCount++;

        mCanvas.save();
        // Painted on the bitmap, not on the screen canvas; invalidate then schedules onDraw to
        // show it.
        mCanvas.drawArc(rect, (float) (index * mPerAngle),
                (float) mPerAngle, false, mRoundPaint);
        mCanvas.restore();
        invalidate();
    }

    private void drawInnerCircle(float innerRoundRadius) {
        // The inner disc is filled and flagged only on its first touch.
        if (isTouchInnnerCircle) {
            return;
        }
        mCanvas.save();
        mCanvas.drawCircle(mScreenCenterX, mScreenCenterY, innerRoundRadius, mInnerPaintArea);
        mCanvas.restore();
        invalidate();
        isTouchInnnerCircle = true;
    }

    private boolean isTouchPointInValid(int x, int y, float outsideRoundRadius) {
        // Get the distance from the circle center to the touch point.
        int xLength = Math.abs(mScreenCenterX - x);
        int yLength = Math.abs(mScreenCenterY - y);
        // The distance is truncated to int before the comparison, so a point 179.9 px away counts
        // as inside a 179 px radius.
        int hoverDistance = (int) Math.sqrt(Math.pow(xLength, HALF_COEFFICIENT)
                + Math.pow(yLength, HALF_COEFFICIENT));
        // Determine if the effective area has been touched.
        return hoverDistance > outsideRoundRadius;
    }

    /**
     * Determine if you have touched here or slipped here.
     */
    public boolean isTouchView() {
        // True after the first sector or the inner disc has been touched, even if the test has not
        // passed.
        return mRoundTouchAreaCount > 0 || isTouchInnnerCircle;
    }

    /**
     * Determine whether to draw arc.
     * @param toolType is touch toolType
     */
    private boolean shouldDrawArc(int toolType) {
        boolean result = true;
        // Stylus samples never mark regions; fingers and other tool types do.
        if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
            result = false;
        }
        return result;
    }
}
