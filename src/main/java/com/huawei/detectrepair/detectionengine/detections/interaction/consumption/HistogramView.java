/*
 * Draws a bar chart of HourData values, either 24 hourly bars or 7 daily bars, with dashed side
 * borders, horizontal gridlines and percent labels on the right. updateChartData stores the list,
 * mode and listener, then invalidates. onDraw picks a gridline step from the capped maximum value,
 * draws the grid and then each bar, rebuilding mPoleGapList with one PoleGap per bar in data
 * order. touchEvent hit-tests taps against that list, so taps only register after a draw; the
 * selected index it stores makes the next draw grey out every other bar. onSizeChanged must have
 * run first, since it sets the plot width and height used for all geometry.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.consumption;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.PoleGap;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.ViewInterface;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class HistogramView extends View {
    private static final int X_TEXT_TOP = 10;
    private static final int TEXT_MARGIN_LEFT = 32;
    private static final int TEXT_SIZE = 12;
    private static final int TABLE_LABEL_MARGIN = 4;
    private static final int INIT_SIZE = 10;
    private static final float Y_STROKE_WIDTH = 0.5f;
    private static final float X_STROKE_WIDTH = 0.25f;
    private static final int SHOW_ALL = -1;
    private static final int MAX_HEIGHT_DP = 147;
    private static final int LAST_X_HEIGHT_DP = 129;
    /**
     * A bar whose top fraction exceeds this lies in the lowest 5% of the plot, and its square-off
     * rectangle starts 1dp below its top instead of 4dp.
     */
    private static final double LEAST_HISTOGRAM_HEIGHT = 0.95;
    private static final double SIZE_PERCENTAGE_INDEX = 100.0;
    private static final int ONE_DAILY = 23;
    /**
     * Gridline steps in value units, where a value of 100 is labelled 100%; a step of 50 gives
     * labels 0%, 50%, 100% and so on.
     */
    private static final double INTERVAL_DAILY_SIZE = 50.0;
    private static final double INTERVAL_DAILY_SIZE_L = INTERVAL_DAILY_SIZE * 2;
    private static final double INTERVAL_WEEK_SIZE = 100.0;
    private static final double INTERVAL_WEEK_SIZE_L = INTERVAL_WEEK_SIZE * 2;
    /**
     * 42 horizontal units: seven weekly bars, each in a 6-unit slot, with the bar across units 2
     * to 4.
     */
    private static final double WEEK_HORIZONTAL_TOTAL_NUMBER = 6.0 * 7;
    /**
     * 96 horizontal units: 24 hourly bars, each in a 4-unit slot, with the bar across units 1 to
     * 3.
     */
    private static final double DAILY_HORIZONTAL_TOTAL_NUMBER = 24.0 * 4;
    private static final int WEEK_HORIZONTAL_MOVE_DP = 16;
    private static final int DAILY_HORIZONTAL_MOVE_DP = 2;
    private static final float VALUE_HALF = 0.5f;
    private static final int DAILY_ROUND_SIZE = 4;
    private static final int WEEK_ROUND_SIZE = 4;
    private static final String DAILY_EARLY_MORNING = "00:00-01:00";
    /**
     * getMaxNum clamps values to the _MAX constants, and the thresholds choose between the small
     * and the large gridline step.
     */
    private static final int DAILY_MAX = 600;
    private static final int DAILY_THRESHOLD = 400;
    private static final int HOURLY_MAX = 400;
    private static final int HOURLY_THRESHOLD = 200;
    /**
     * Slot indices that a date label's x position is clamped to, so the text stays within the
     * plot.
     */
    private static final int MIN_TIME_INDEX = 2;
    private static final int MAX_TIME_INDEX = 20;
    private static final int WEEK_NUM = 6;
    private static final int DRAW_PORTIONS_NUMBER_TWO = 2;
    private static final int DRAW_PORTIONS_NUMBER_THREE = 3;
    private static final int DRAW_PORTIONS_NUMBER_FOUR = 4;
    private static final int DRAW_PORTIONS_NUMBER_SIX = 6;
    private static final int LENGTH_OF_THE_SOLID_LINE = 5;
    private static final int DASHED_LINE_LENGTH = 5;
    // 2倍
    private static final int DOUBLE = 2;
    // 点击浮层垂直距离
    private static final int OFFSET_PIXEL = 26;
    private final Context mContext;
    private final Paint mXAxisPaint;
    private final Paint mYAxisPaint;
    private final Paint mPolePaint;
    private final Paint mTextPaint;
    /**
     * Hit areas of the bars from the last draw, indexed like mHourDataList; the list is cleared
     * and refilled on each draw.
     */
    private final List<PoleGap> mPoleGapList;
    /**
     * One entry is appended per weekly bar on each weekly draw: true when the bar is at least as
     * tall as its corner radius.
     */
    private final List<Boolean> mTopRStatusList;
    private boolean isDaily = true;
    private ViewInterface mListener;
    private int mWidth; // 图表区域的宽度
    private int mHeight; // 图表区域的高度
    private List<HourData> mHourDataList;
    /**
     * Index of the highlighted bar, or SHOW_ALL (-1) to draw every bar in the normal colour.
     */
    private int mClickIndex = SHOW_ALL;

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mXAxisPaint = new Paint();
        mYAxisPaint = new Paint();
        mPolePaint = new Paint();
        mTextPaint = new Paint();
        mYAxisPaint.setColor(context.getResources().getColor(R.color.emui_control_normal));
        mYAxisPaint.setStrokeWidth(dip2px(Y_STROKE_WIDTH));
        mYAxisPaint.setStrokeWidth(Utils.dip2px(mContext, Y_STROKE_WIDTH));
        // Dashes of 5px on and 5px off, used for the side borders and the midnight divider.
        mYAxisPaint.setPathEffect(new DashPathEffect(new float[]{5f, 5f}, 0));
        mXAxisPaint.setColor(context.getResources().getColor(R.color.emui_control_normal));
        mXAxisPaint.setStrokeWidth(dip2px(X_STROKE_WIDTH));
        mXAxisPaint.setStrokeWidth(Utils.dip2px(mContext, X_STROKE_WIDTH));
        mPolePaint.setAntiAlias(true);
        mPolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mTextPaint.setColor(context.getResources().getColor(R.color.text_color_secondary));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setTextSize(dip2px(TEXT_SIZE));
        mPoleGapList = new ArrayList<>(INIT_SIZE);
        mTopRStatusList = new ArrayList<>(INIT_SIZE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is fully transparent, so when there is no data the view's background shows
        // unchanged.
        canvas.drawARGB(0, 0, 0, 0);
        // With no data, nothing is drawn and the load-complete callback is not fired.
        if (NullUtil.isNull(mHourDataList)) {
            return;
        }
        if (isDaily) {
            drawDaily(canvas, getStep());
        } else {
            drawWeek(canvas, getStep());
        }
        if (mListener != null) {
            // Fires after every completed draw, not only the first one.
            mListener.viewLoadComplete();
        }
    }

    /**
     * Returns the largest value, capped at 400 in hourly mode and 600 in weekly mode, so the scale
     * spans at most 4 large hourly steps or 3 large weekly steps. Collections.max throws on an
     * empty list.
     */
    private int getMaxNum() {
        int maxNum = Collections.max(mHourDataList.stream().map(HourData::getNum).collect(Collectors.toList()));
        if (isDaily) {
            return Math.min(maxNum, HOURLY_MAX);
        }
        return Math.min(maxNum, DAILY_MAX);
    }

    /**
     * Picks the value spacing between gridlines. Hourly mode uses 50 when the capped maximum is at
     * most 200, otherwise 100; weekly mode uses 100 when it is at most 400, otherwise 200.
     * Example: an hourly maximum of 150 gives 50.
     */
    private double getStep() {
        double distance = INTERVAL_WEEK_SIZE_L;
        int maxNum = getMaxNum();
        if (isDaily) {
            distance = INTERVAL_DAILY_SIZE_L;
            if (maxNum <= HOURLY_THRESHOLD) {
                distance = INTERVAL_DAILY_SIZE;
            }
        } else {
            if (maxNum <= DAILY_THRESHOLD) {
                distance = INTERVAL_WEEK_SIZE;
            }
        }
        return distance;
    }

    /**
     * Returns the number of gridline intervals, ceil(max / step), with hourly mode forced to at
     * least 2. Example: max 150 with step 50 gives 3; max 30 gives ceil(0.6) = 1, raised to 2; a
     * weekly max of 0 gives 0, and drawWeek then draws nothing.
     */
    private float getLimitNumber(double dailyStep) {
        int maxNum = getMaxNum();
        double number = Math.ceil(maxNum / dailyStep);
        if (isDaily && number <= 1) {
            number = 2;
        }
        return (float) number;
    }

    public List<Boolean> getTopRStatusList() {
        return mTopRStatusList;
    }

    private void drawDaily(Canvas canvas, double dailyStep) {
        float limitNumber = getLimitNumber(dailyStep);
        if (limitNumber == 0) {
            return;
        }
        // 画出左右两侧的竖向虚线
        canvas.drawLine(mWidth, mHeight + dip2px(1) + dip2px(X_TEXT_TOP - 2), mWidth,
                dip2px(X_TEXT_TOP - 2), mYAxisPaint);
        canvas.drawLine(1, mHeight + dip2px(1) + dip2px(X_TEXT_TOP - 2), 0,
                dip2px(X_TEXT_TOP - 2), mYAxisPaint);
        // 横向刻度线及百分比标签
        mPoleGapList.clear();
        // Each interval stands for step/100 as a fraction; with step 50, line i is labelled i ×
        // 50%.
        double percent = dailyStep / SIZE_PERCENTAGE_INDEX;
        for (int i = 0; i <= limitNumber; i++) {
            // Lines go from the top (i = 0) to the baseline, shifted down 8dp. The label for the
            // same line uses limitNumber − i, so the baseline reads 0%. Labels are right-aligned
            // 32dp past the plot width, inside the margin that onSizeChanged subtracts.
            canvas.drawLine(0, mHeight * i / limitNumber + dip2px(X_TEXT_TOP - 2), mWidth,
                    mHeight * i / limitNumber + dip2px(X_TEXT_TOP - 2), mXAxisPaint);
            // Reset on every pass because drawDailyTime leaves the shared text paint in other
            // alignments.
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(NumberFormat.getPercentInstance().format(i * percent),
                    mWidth + dip2px(TEXT_MARGIN_LEFT),
                    mHeight / limitNumber * (limitNumber - i) + dip2px(TEXT_MARGIN_LEFT - 18), mTextPaint);
        }
        drawDailyCylinder(canvas, limitNumber, dailyStep);
    }

    private void drawDailyCylinder(Canvas canvas, float limitNumber, double dailyStep) {
        double rowSize = mWidth / DAILY_HORIZONTAL_TOTAL_NUMBER;
        // Reads indices 0 to 23, so the hourly list must hold at least 24 entries.
        for (int i = 0; i <= ONE_DAILY; i++) {
            // Gives the bar top as a fraction from the plot top, with the value capped at 400 and
            // divided by the full scale. Example: value 100 with 3 intervals of 50 gives 1 −
            // 100/150 = 0.33.
            float y = (float) (1 - Math.min(mHourDataList.get(i).getNum(), DAILY_THRESHOLD)
                    / (limitNumber * dailyStep));
            // Only a negative value gives y above 1; clamping keeps that bar's top at the
            // baseline.
            if (y > 1) {
                y = 1;
            }
            float top = y * mHeight + dip2px(X_TEXT_TOP - 2);
            float bottom = mHeight + dip2px(X_TEXT_TOP - 2);
            float left = (i * DRAW_PORTIONS_NUMBER_FOUR + 1) * (float) rowSize;
            float right = (i * DRAW_PORTIONS_NUMBER_FOUR + 3) * (float) rowSize;
            // While a bar is selected, every other bar is drawn grey.
            if (mClickIndex != SHOW_ALL) {
                if (i == mClickIndex) {
                    mPolePaint.setColor(getResources().getColor(R.color.consumption_pole_color));
                } else {
                    mPolePaint.setColor(getResources().getColor(R.color.grey_pole));
                }
            } else {
                mPolePaint.setColor(getResources().getColor(R.color.consumption_pole_color));
            }
            // A radius of half the bar width gives a fully rounded top.
            float round = (right - left) * VALUE_HALF;
            // Zero-valued bars are not painted, but they still get a PoleGap below, which keeps
            // list indices equal to data indices.
            if (mHourDataList.get(i).getNum() != 0) {
                RectF poleRect = new RectF(left, top, right, bottom);
                canvas.drawRoundRect(poleRect, round, round, mPolePaint);
                float offset = DAILY_ROUND_SIZE;
                if (y > LEAST_HISTOGRAM_HEIGHT) {
                    offset = 1;
                }
                // Paints over the lower part of the rounded rectangle to square off its bottom
                // corners.
                canvas.drawRect(new RectF(left, top + dip2px(offset), right, bottom), mPolePaint);
            }
            // The hit area spans only the bar's own width; touchEvent widens it.
            PoleGap poleGap = new PoleGap(top, mHeight, left, right);
            poleGap.setFormattedDate(mHourDataList.get(i).getHourLabel());
            poleGap.setClickTop(0);
            mPoleGapList.add(poleGap);
            drawDailyTime(canvas, i, rowSize);
        }
    }

    private void drawDailyTime(Canvas canvas, int i, double rowSize) {
        // The first and last bars get their hour text at the plot's left and right edges, drawn
        // 151dp down, below the plot.
        if (i == 0) {
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            String timeLabel = mHourDataList.get(0).getHour();
            if (!NullUtil.isNull(timeLabel)) {
                canvas.drawText(timeLabel, 0, dip2px(LAST_X_HEIGHT_DP + X_TEXT_TOP + TEXT_SIZE), mTextPaint);
            }
        }
        if (i == ONE_DAILY) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            String timeLabel = mHourDataList.get(i).getHour();
            if (!NullUtil.isNull(timeLabel)) {
                canvas.drawText(timeLabel, mWidth, dip2px(LAST_X_HEIGHT_DP + X_TEXT_TOP + TEXT_SIZE),
                        mTextPaint);
            }
        }
        // The hour whose label contains the midnight range gets a divider at the end of its slot,
        // 4i + 4 units, and the date text.
        if (!NullUtil.isNull(mHourDataList.get(i).getHourLabel()) && mHourDataList.get(i).getHourLabel()
                .contains(DAILY_EARLY_MORNING)) {
            // 在跨天的位置画竖向虚线
            if (i == ONE_DAILY) {
                // The last slot ends at 96 units, which is the right border, so no divider or date
                // is drawn there.
                return;
            }
            canvas.drawLine(((i * DRAW_PORTIONS_NUMBER_FOUR) + 4) * (float) rowSize,
                    mHeight + dip2px(1) + dip2px(X_TEXT_TOP - 2),
                    ((i * DRAW_PORTIONS_NUMBER_FOUR) + 4) * (float) rowSize,
                    dip2px(X_TEXT_TOP - 2), mYAxisPaint);
            if (NullUtil.isNull(mHourDataList.get(i).getData())) {
                return;
            }
            // Example: midnight at i = 1 draws the date left-aligned from slot 2; at i = 22 it is
            // right-aligned at slot 20; otherwise it is left-aligned at slot i. The position is 3
            // units into the slot plus 2dp.
            int x = i;
            // 日期标签的位置限制在MIN_TIME_INDEX与MAX_TIME_INDEX之间
            if (i < MIN_TIME_INDEX) {
                mTextPaint.setTextAlign(Paint.Align.LEFT);
                x = MIN_TIME_INDEX;
            } else if (i > MAX_TIME_INDEX) {
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
                x = MAX_TIME_INDEX;
            } else {
                mTextPaint.setTextAlign(Paint.Align.LEFT);
                x = i;
            }
            canvas.drawText(mHourDataList.get(i).getData(),
                    ((x * DRAW_PORTIONS_NUMBER_FOUR) + 3) * (float) rowSize + dip2px(DAILY_HORIZONTAL_MOVE_DP),
                    dip2px(LAST_X_HEIGHT_DP + X_TEXT_TOP + TEXT_SIZE), mTextPaint);
        }
    }

    /**
     * Draws the same grid as drawDaily with the weekly step; here a count of 0 intervals (all
     * values 0) returns before anything is drawn.
     */
    private void drawWeek(Canvas canvas, double weekStep) {
        float offset = getLimitNumber(weekStep);
        if (offset == 0) {
            return;
        }
        // 画出左右两侧的竖向虚线
        canvas.drawLine(mWidth, mHeight + dip2px(1) + dip2px(X_TEXT_TOP - 2), mWidth,
                dip2px(X_TEXT_TOP - 2), mYAxisPaint);
        canvas.drawLine(1, mHeight + dip2px(1) + dip2px(X_TEXT_TOP - 2), 0,
                dip2px(X_TEXT_TOP - 2), mYAxisPaint);
        // 横向刻度线及百分比标签
        mPoleGapList.clear();
        double verticalPercent = weekStep / SIZE_PERCENTAGE_INDEX;
        for (int i = 0; i < offset + 1; i++) {
            if (offset != 0) {
                canvas.drawLine(0, mHeight * i / offset + dip2px(X_TEXT_TOP - 2), mWidth,
                        mHeight * i / offset + dip2px(X_TEXT_TOP - 2), mXAxisPaint);
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(NumberFormat.getPercentInstance().format(i * verticalPercent),
                        mWidth + dip2px(TEXT_MARGIN_LEFT),
                        mHeight / offset * (offset - i) + dip2px(TEXT_MARGIN_LEFT - 18), mTextPaint);
            }
        }

        drawWeekCylinder(canvas, offset, weekStep);
    }

    private void drawWeekCylinder(Canvas canvas, float offset, double weekStep) {
        // Reads indices 0 to 6, so the list must hold at least 7 entries.
        double rowSize = mWidth / WEEK_HORIZONTAL_TOTAL_NUMBER;
        for (int i = 0; i <= WEEK_NUM; i++) {
            // Values are capped at 600. Example: value 300 with 2 intervals of 200 gives 1 −
            // 300/400 = 0.25.
            float y = (float) (1 - Math.min(mHourDataList.get(i).getNum(), DAILY_MAX)
                    / (offset * weekStep));
            if (y > 1) {
                y = 1;
            }
            float top = y * mHeight + dip2px(X_TEXT_TOP - 2);
            float bottom = mHeight + dip2px(X_TEXT_TOP - 2);
            float left = ((i * DRAW_PORTIONS_NUMBER_SIX) + DRAW_PORTIONS_NUMBER_TWO) * (float) rowSize;
            float right = ((i * DRAW_PORTIONS_NUMBER_SIX) + DRAW_PORTIONS_NUMBER_FOUR) * (float) rowSize;
            if (mClickIndex != SHOW_ALL) {
                if (i == mClickIndex) {
                    mPolePaint.setColor(getResources().getColor(R.color.consumption_pole_color));
                } else {
                    mPolePaint.setColor(getResources().getColor(R.color.grey_pole));
                }
            } else {
                mPolePaint.setColor(getResources().getColor(R.color.consumption_pole_color));
            }
            float round = (right - left) * VALUE_HALF;

            // 柱高是否不小于圆角半径
            boolean isFull = round <= (bottom - top);
            // Appended on every weekly draw and exposed through getTopRStatusList.
            mTopRStatusList.add(isFull);
            if (mHourDataList.get(i).getNum() != 0) {
                // A bar shorter than the radius is drawn as a rounded shape 2px short of one
                // diameter tall, rising from the baseline, so it keeps its rounded cap.
                RectF poleRect = new RectF(left,
                        isFull ? top : bottom - (round * 2) + 2,
                        right, bottom);
                canvas.drawRoundRect(poleRect, dip2px(round), dip2px(round), mPolePaint);
                // Squares off the lower corners: from 4dp below the top for a full bar, or from
                // one radius above the baseline for a short one.
                canvas.drawRect(new RectF(left, isFull ? top + dip2px(WEEK_ROUND_SIZE) : bottom - round,
                        right, bottom), mPolePaint);
            }
            // Dates appear only under the first and last bars. They use the alignment the text
            // paint last had, which is right-aligned after the percent loop, placed 3 units into
            // the slot plus 16dp.
            if (i == 0 || i == WEEK_NUM) {
                canvas.drawText(mHourDataList.get(i).getData(),
                        ((i * DRAW_PORTIONS_NUMBER_SIX) + DRAW_PORTIONS_NUMBER_THREE)
                                * (float) rowSize + dip2px(WEEK_HORIZONTAL_MOVE_DP),
                        dip2px(LAST_X_HEIGHT_DP + X_TEXT_TOP + TEXT_SIZE), mTextPaint);
            }
            PoleGap poleGap = new PoleGap(top, mHeight, left, right);
            // Weekly bars use the date as the label, whereas hourly bars use the hour label.
            poleGap.setFormattedDate(mHourDataList.get(i).getData());
            poleGap.setClickTop(0);
            mPoleGapList.add(poleGap);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Leaves 32dp on the right for the percent labels. The plot height is fixed at 129dp
        // whatever the view's height, with 8dp of space above it.
        mWidth = width - dip2px(TEXT_MARGIN_LEFT);
        mHeight = dip2px(LAST_X_HEIGHT_DP);
    }

    /**
     * Keeps the given list by reference and clears any selection; the drawing happens later,
     * through invalidate.
     */
    public void updateChartData(boolean isDaily, ViewInterface mListener, List<HourData> mConsumptionUtils) {
        this.mClickIndex = SHOW_ALL;
        this.isDaily = isDaily;
        this.mListener = mListener;
        this.mHourDataList = mConsumptionUtils;
        invalidate();
    }

    public List<PoleGap> getPoleGapList() {
        return mPoleGapList;
    }

    private int dip2px(float dpValue) {
        return Utils.dip2px(mContext, dpValue);
    }

    /**
     * Finds the bar under the tap and toggles the selection. A new bar becomes selected; a tap on
     * the selected bar, or on no bar, resets to SHOW_ALL. Example: with bar 3 selected, tapping
     * bar 3 again sends −1.
     */
    private void touchEvent(float x, float y) {
        boolean isTouch = false; // 点击到新的柱子时置为true
        for (int i = 0; i < mPoleGapList.size(); i++) {
            PoleGap item = mPoleGapList.get(i);

            // Each hit area reaches half a bar width beyond each side and 26px above the bar top.
            float daily8 = ((item.getRight() - item.getLeft()) * VALUE_HALF);
            if (item.getLeft() - daily8 < x && item.getRight() + daily8 > x) {
                if (y > item.getTop() - OFFSET_PIXEL && item.getBottom() > y) {
                    if (i != mClickIndex) {
                        mClickIndex = i;
                        isTouch = true;
                    }
                    break;
                }
            }
        }
        if (!isTouch) {
            mClickIndex = SHOW_ALL;
        }
        // Without a listener the selection changes, but the view is not redrawn.
        if (mListener != null) {
            mListener.viewClick(mClickIndex);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only the press is handled, and the return value is left to View.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchEvent(x, y);
        }
        return super.onTouchEvent(event);
    }
}
