package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Selectable metering tool.
 *
 */
public class BubblesView extends View {

    /**
     * Triangular weight (based on center limit).
     */
    private static final int TRIANGULAR_WEIGHT = 8;

    /**
     * The height of the triangle.
     */
    private static final int TRIANGULAR_HEIGHT = 6;

    /**
     * Distance between the triangle tip and the pole.
     */
    private static final int TRIANGULAR_MARGIN_DENOTED = 8;

    /**
     * Rectangular radians.
     */
    private static final int RECTANGLE_RADIANS = 24;

    /**
     * Spacing between rectangular border and text boundaries.
     */
    private static final int BUBBLES_MARGIN_POLE = 16;

    /**
     * Rectangular padding (based on centerline).
     */
    private static final int TEXT_MARGIN_BOTTOM = 8;

    /**
     * Marginal distance from the center position of the text.
     */
    private static final int TEXT_MARGIN_LEFT_CURRENT = 11;

    /**
     * Marginal distance from the boundary of the text.
     */
    private static final int TEXT_MARGIN_LEFT = 16;

    /**
     * Font size.
     */
    private static final int TEXT_SIZE = 14;

    /**
     * No pole selected.
     */
    private static final int SHOWDETAIL = -1;

    /**
     * No pole selected.
     */
    private static final int SHOW_ALL = -1;

    /**
     * Minimum number
     */
    private static final int ONE = 1;

    /**
     * Pole weight.
     */
    private static final int POLE_WEIGHT = 6;

    /**
     * Suffix of a whole hour
     */
    private static final String TIME_SUFFIX = ":00";
    /**
     * Hyphen fragment
     */
    private static final String SEPARATOR = "-";
    /**
     * Hour of date
     */
    private static final int HOUR_OF_DATE = 24;
    /**
     * Poles with index below LIMIT_LEFT or at or above LIMIT_RIGHT get edge-aligned bubbles so the
     * bubble stays inside the chart.
     */
    private static final int LIMIT_RIGHT = 21;
    private static final int LIMIT_LEFT = 3;
    private static final float DIFFERENCE_LEFT = 12;
    private static final float DIFFERENCE_HEIGHT = 50;
    /**
     * Initialize the size of the array list.
     */
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Half of a pole gap widens each pole's hit area into the gaps beside it.
     */
    private static final float VALUE_HALF = 0.5f;
    private static final String TAG = "BubblesView";
    private static final int INDEX_HOUR = 3;
    private static final int DEFAULT_TIME = 0;
    private static final float POLE_WEIGHT_HALF = 3f;
    private Paint mPaint;
    private Paint mTextPaint;
    private Context mContext;
    private List<PoleGap> mPoleGapList = new ArrayList<>(INIT_LIST_SIZE);
    private List<String[]> mDates = new ArrayList<>(INIT_LIST_SIZE);
    private ViewInterface mListener;
    /**
     * Starts with nothing selected, so onDraw draws no bubble until a pole is tapped.
     */
    private int mSelectedIndex = SHOW_ALL;

    /**
     * Constructor Methods
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public BubblesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.bubbles_background));
        mPaint.setStyle(Paint.Style.FILL);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(Utils.dip2px(mContext, TEXT_SIZE));
        mTextPaint.setColor(getResources().getColor(R.color.bubbles_text_color));
    }

    /**
     * Set the mSelectedIndex value.
     *
     * @param index int
     */
    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // SHOWDETAIL is -1, the same value as SHOW_ALL, so this also skips drawing before any
        // selection.
        if (mSelectedIndex == SHOWDETAIL) {
            return;
        }
        // Pole and triangle coordinates are in pixels, while the bubble sizes below are in dp and
        // converted with dip2px.
        PoleGap tempPole = getPoleGap();
        drawTriangular(canvas, tempPole);
        drawRect(canvas, tempPole);
    }

    /**
     * draw Triangular
     *
     * @param canvas Canvas
     * @param tempPole PoleGap
     */
    private void drawTriangular(Canvas canvas, PoleGap tempPole) {
        // Draw a triangular line connected to the rectangle.
        Path triangularPath = new Path();
        // Triangle points down, with its tip TRIANGULAR_MARGIN_DENOTED dp above the pole top.
        triangularPath.moveTo(getPoleGap().getLeft() - Utils.dip2px(mContext, 1),
                tempPole.getTop() - Utils.dip2px(mContext, TRIANGULAR_HEIGHT + TRIANGULAR_MARGIN_DENOTED));
        triangularPath.lineTo(getPoleGap().getLeft() + Utils.dip2px(mContext, POLE_WEIGHT_HALF),
                tempPole.getTop() - Utils.dip2px(mContext, TRIANGULAR_MARGIN_DENOTED));
        triangularPath.lineTo(getPoleGap().getLeft() + Utils.dip2px(mContext, TRIANGULAR_WEIGHT - 1),
                tempPole.getTop() - Utils.dip2px(mContext, TRIANGULAR_HEIGHT + TRIANGULAR_MARGIN_DENOTED));
        triangularPath.close();
        canvas.drawPath(triangularPath, mPaint);
    }

    /**
     * get Text Height
     *
     * @param text String
     * @return Rect
     */
    private Rect getTextHeight(String text) {
        Rect rect = new Rect();
        // Text bounds come from mPaint, not mTextPaint, so the measured size does not use the 14
        // dp text size.
        mPaint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * draw Rect
     *
     * @param canvas Canvas
     * @param tempPole PoleGap
     */
    private void drawRect(Canvas canvas, PoleGap tempPole) {
        // Title is the selected hour range
        int minTime = getTime(INDEX_HOUR);
        // The end hour wraps to 0 at 24, so hour 23 gives "23:00-0:00".
        int maxTime = getTime(INDEX_HOUR) + ONE;
        String title = minTime + TIME_SUFFIX + SEPARATOR + (maxTime >= HOUR_OF_DATE ? DEFAULT_TIME : maxTime) + TIME_SUFFIX;
        int textHeight = getTextHeight(title).height();
        int textWidth = getTextHeight(title).width();
        // Sizes here are dp values from pixel text bounds, then passed through dip2px.
        int rectHeight = textHeight + BUBBLES_MARGIN_POLE / 2 + TEXT_MARGIN_BOTTOM;
        int rectWidth = textWidth + BUBBLES_MARGIN_POLE + TEXT_MARGIN_LEFT;
        // Bubble sits above the triangle: pole top minus pole width, bubble height and triangle
        // width.
        float top = tempPole.getTop() - Utils.dip2px(mContext, POLE_WEIGHT + rectHeight + TRIANGULAR_WEIGHT);
        float bottom = top + Utils.dip2px(mContext, rectHeight);
        float left;
        float right;
        if (mSelectedIndex < LIMIT_LEFT) {
            // Exceed the boundary of the chart and not keep a rectangular frame when on the left and the text is aligned to the boundary of the rectangular frame.
            left = getPoleGap().getLeft() - Utils.dip2px(mContext, BUBBLES_MARGIN_POLE);
            right = left + Utils.dip2px(mContext, rectWidth);
        } else if (mSelectedIndex >= LIMIT_RIGHT) {
            // Note that the right side of the rectangular frame exceeds the chart boundary.
            right = getPoleGap().getRight() + Utils.dip2px(mContext, BUBBLES_MARGIN_POLE);
            left = right - Utils.dip2px(mContext, rectWidth);
        } else {
            // Centers the bubble over the pole, offset by half of (width minus 8 dp).
            left = getPoleGap().getLeft() - Utils.dip2px(mContext, (rectWidth - TRIANGULAR_MARGIN_DENOTED) * VALUE_HALF);
            right = left + Utils.dip2px(mContext, rectWidth);
        }

        //Paint rectangular frames
        canvas.drawRoundRect(new RectF(left, top, right, bottom), RECTANGLE_RADIANS, RECTANGLE_RADIANS, mPaint);
        //Draw the title text
        canvas.drawText(title, left + Utils.dip2px(mContext, TEXT_MARGIN_LEFT_CURRENT), bottom -
                Utils.dip2px(mContext, TEXT_MARGIN_BOTTOM), mTextPaint);
    }

    /**
     * Pole touchEvent.
     *
     * @param x The x-axis position of the touch.
     * @param y The y-axis position of the touch.
     */
    private void touchEvent(float x, float y) {
        boolean flag = false;
        for (int i = 0; i < mPoleGapList.size(); i++) {
            PoleGap pole = mPoleGapList.get(i);
            // Hit test uses the pole plus half a gap on each side, from clickTop down to bottom;
            // the first match wins.
            if (pole.getLeft() - pole.getGap() * VALUE_HALF < x && pole.getRight() + pole.getGap() * VALUE_HALF
                    > x && pole.getClickTop() < y && pole.getBottom() > y) {
                // Tapping the selected pole again leaves flag false, which clears the selection
                // below.
                if (i != mSelectedIndex) {
                    mSelectedIndex = i;
                    flag = true;
                }
                break;
            }
        }

        // Clear the selection on a miss or a repeated click.
        if (!flag) {
            mSelectedIndex = SHOWDETAIL;
        }
        // The redraw happens only when a listener is set, so without updateData no tap is drawn.
        if (mListener != null) {
            mListener.viewClick(mSelectedIndex);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only ACTION_DOWN selects, and the event still goes to the base View.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchEvent(x, y);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Update data by replacing new data to trigger page redraw.
     *
     * @param newGapList new data
     * @param viewInterface callback
     */
    public void updateData(List<PoleGap> newGapList, ViewInterface viewInterface) {
        // mPoleGapList and mDates are filled side by side, so an index refers to the same pole in
        // both.
        mPoleGapList.clear();
        mDates.clear();
        mListener = viewInterface;
        for (PoleGap pole : newGapList) {
            Map<String, Float> map = new HashMap<>(INIT_LIST_SIZE);
            // Each pole is shifted by a fixed margin of 50 top and bottom and 12 left and right
            // before drawing and hit testing.
            map.put("top", DIFFERENCE_HEIGHT);
            map.put("bottom", DIFFERENCE_HEIGHT);
            map.put("left", DIFFERENCE_LEFT);
            map.put("right", DIFFERENCE_LEFT);
            PoleGap newPole = pole.coordinateReplacement(mContext, pole, map);
            mPoleGapList.add(newPole);
            mDates.add(pole.getDates());
        }
        invalidate();
    }

    /**
     * An index past the list returns an empty PoleGap; a negative index is not handled here.
     */
    private PoleGap getPoleGap() {
        if (mSelectedIndex < mPoleGapList.size()) {
            return mPoleGapList.get(mSelectedIndex);
        } else {
            return new PoleGap();
        }
    }

    /**
     * Parse failures, a missing field or an out-of-range index fall back to hour 0.
     */
    private int getTime(int index) {
        if (mSelectedIndex < mDates.size()) {
            try {
                return Integer.parseInt(mDates.get(mSelectedIndex)[index]);
            } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                Log.e(TAG, "data conversion error");
            }
        }
        return DEFAULT_TIME;
    }
}
