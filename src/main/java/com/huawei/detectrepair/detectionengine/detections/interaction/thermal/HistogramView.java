/*
 * Draws a bar chart of integer temperature readings, one rounded pole per entry of an
 * insertion-ordered map, over four coloured horizontal grid lines labelled with the thermal
 * statuses. updateThisData copies the map into the parallel mDates and mThermals lists and
 * schedules a redraw. onDraw then lays out the poles and rebuilds mPoleGapList with each pole's
 * bounds, and drawTime adds date labels and dashed dividers at midnight entries. A touch-down is
 * hit-tested against the bounds from the last draw. The chosen index toggles which pole keeps its
 * colour while the rest turn grey.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HistogramView extends View {

    /**
     * Each degree above 34 raises a pole by 13.416 dp, so a 43-degree pole is 9 * 13.416 = 120.744
     * dp tall, inside the fixed 129 dp chart height.
     */
    private static final float HEIGHT_PER_DEGREE = 13.416f;
    private static final String TIME_ZERO_SPOT = "00";
    /**
     * Value of mClickIndex meaning no pole is selected, so every pole is drawn in its temperature
     * colour.
     */
    private static final int SHOW_ALL = -1;
    private static final float DEFAULT_VALUE = 0.0F;
    private static final int TWENTY_FOUR_HOUR_TABLE_START_TEMPERATURE = 34;
    private static final int WARMING_TEMPERATURE = 37;
    private static final int HEAT_TEMPERATURE = 40;
    private static final int SCALDING_TEMPERATURE = 43;
    private static final int SCALDING_POLE_HEIGHT = 4;
    private static final int X_MARGIN_TOP = 8;
    private static final int FIRST_X_MARGIN_TOP = 12;
    private static final int DATE_TEXT_MARGIN_TOP = 15;
    private static final int Y_MARGIN_BOTTOM = 1;
    private static final int TEXT_MARGIN_LEFT = 50;
    private static final int LIMIT_LEFT = 2;
    private static final int LIMIT_RIGHT = 21;
    private static final int LIMIT_DRAW_RIGHT = 17;
    private static final int INDEX_YEAR = 0;
    private static final int INDEX_MONTH = 1;
    private static final int INDEX_DAY = 2;
    private static final int INDEX_HOUR = 3;
    private static final int INDEX_MINUTE = 4;
    private static final int INDEX_SECOND = 5;
    private static final int GAP_ROUNDED_RADIAN = 2;
    private static final int POLE_WEIGHT = 6;
    private static final int LAST_X_HEIGHT_DP = 129;
    /**
     * Vertical spacing of the status grid lines: line k sits at 8 + 40.25 * k dp, so the fourth
     * line (k = 3) lands at 128.75 dp, just above the 129 dp baseline.
     */
    private static final float X_GAP = 40.25f;
    private static final float X_STROKE_WIDTH = 0.25f;
    private static final float Y_STROKE_WIDTH = 0.5f;
    private static final int DASHED_LINE_LENGTH = 5;
    private static final int LENGTH_OF_THE_SOLID_LINE = 5;
    private static final int INIT_LIST_SIZE = 10;
    private static final int BOTTOM_TEXT_SIZE = 10;
    private static final int TEXT_SIZE = 12;
    private static final float VALUE_HALF = 0.5f;
    private LinkedHashMap<String, ThermalBean> thermalBeanLinkedHashMap = new LinkedHashMap<>(INIT_LIST_SIZE);
    private final static String TAG = "HistogramView";
    private Paint mPolePaint;
    private Paint mxLinePaint;
    private Paint myLinePaint;
    private Paint mTextPaint;
    /**
     * Parallel to mDates: entry i of each comes from the same map entry, and drawPole and drawTime
     * index both with the same i.
     */
    private List<Integer> mThermals;
    private List<String> mDates;
    /**
     * Screen bounds of each pole from the most recent draw; touchEvent hit-tests against it, so it
     * holds nothing until the first draw after data is set.
     */
    private List<PoleGap> mPoleGapList;
    private Context mContext;
    private int mWidth;
    private int mHeight;
    private TextPaint tp;
    private ViewInterface mListener;
    /**
     * Index of the selected pole, or SHOW_ALL; set by taps or setClickIndex and read on every
     * draw.
     */
    private int mClickIndex = SHOW_ALL;
    private int mSelectedIndex = -1;

    /**
     * Each status carries its label string, its line colour and its row index; index 0 draws at
     * the top of the chart and index 3 at the bottom.
     */
    public enum ThermalStatus {
        SCALDING(R.string.scalding, R.color.thermal_color_red, 0),
        HEATED(R.string.heated, R.color.thermal_color_orange, 1),
        WARMING(R.string.warming, R.color.thermal_color_yellow, 2),
        COZY(R.string.cozy, R.color.thermal_color_green, 3);

        private int name;
        private int color;
        private int index;

        ThermalStatus(int name, int color, int index) {
            this.name = name;
            this.color = color;
            this.index = index;
        }

        public int getName() {
            return name;
        }

        public int getColor() {
            return color;
        }

        public int getIndex() {
            return index;
        }
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mxLinePaint = new Paint();
        myLinePaint = new Paint();
        mPolePaint = new Paint();
        mTextPaint = new Paint();
        myLinePaint.setColor(mContext.getResources().getColor(R.color.emui_control_normal));
        myLinePaint.setStrokeWidth(Utils.dip2px(mContext, Y_STROKE_WIDTH));
        mxLinePaint.setStrokeWidth(Utils.dip2px(mContext, X_STROKE_WIDTH));
        mPolePaint.setAntiAlias(true);
        mxLinePaint.setAntiAlias(true);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(getResources().getColor(R.color.text_color_secondary));
        mTextPaint.setTextSize(Utils.dip2px(mContext, TEXT_SIZE));
        myLinePaint.setPathEffect(new DashPathEffect(new float[]{
                DASHED_LINE_LENGTH, DASHED_LINE_LENGTH}, 0));
        mThermals = new ArrayList<>(INIT_LIST_SIZE);
        mDates = new ArrayList<>(INIT_LIST_SIZE);
        mPoleGapList = new ArrayList<>(INIT_LIST_SIZE);
        tp = new TextPaint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rightmost 50 dp is kept for the status labels, so poles and grid lines span only 0
        // to mWidth; the baseline is fixed at 129 dp whatever the view height.
        mWidth = w - Utils.dip2px(mContext, TEXT_MARGIN_LEFT);
        mHeight = Utils.dip2px(mContext, LAST_X_HEIGHT_DP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dashed vertical line closing the right edge of the plot, from 1 dp below the baseline up
        // to the top grid line at 8 dp; grid lines are drawn before the poles so the poles cover
        // them.
        canvas.drawLine(mWidth, mHeight + Utils.dip2px(mContext, Y_MARGIN_BOTTOM),
                mWidth, Utils.dip2px(mContext, X_MARGIN_TOP), myLinePaint);
        drawTemperatureText(canvas);
        drawPole(canvas);
    }

    private void drawPole(Canvas canvas) {
        if (NullUtil.isNull(mThermals)) {
            return;
        }
        int poleWidth = Utils.dip2px(mContext, POLE_WEIGHT);
        // Equal slots: gap is the free width left after all poles, divided by the pole count. With
        // 24 poles, mWidth 600 px and 1 px per dp, gap = (600 - 144) / 24 = 19, so pole i starts
        // at 25i + 9.5 and the last ends at 590.5, leaving half a gap at each end.
        float allGap = mWidth - Utils.dip2px(mContext, POLE_WEIGHT * (mThermals.size()));
        float gap = allGap / mThermals.size();
        float poleGap = VALUE_HALF * gap;
        mPoleGapList.clear();
        for (int i = 0; i < mThermals.size(); i++) {
            float left = poleWidth * i + gap * i + poleGap;
            float right = left + poleWidth;
            float top, bottom = mHeight;
            // Height scales linearly from 34 degrees: a 37-degree reading gives top = mHeight
            // minus the px of 3 * 13.416 = 40.248 dp.
            if (mThermals.get(i) <= SCALDING_TEMPERATURE) {
                top = mHeight - Utils.dip2px(mContext, HEIGHT_PER_DEGREE * (mThermals.get(i)
                        - TWENTY_FOUR_HOUR_TABLE_START_TEMPERATURE));
            } else {
                // poles above the scalding level are capped a little above the scalding height
                top = mHeight - Utils.dip2px(mContext, HEIGHT_PER_DEGREE
                        * (SCALDING_TEMPERATURE - TWENTY_FOUR_HOUR_TABLE_START_TEMPERATURE))
                        - Utils.dip2px(mContext, SCALDING_POLE_HEIGHT);
            }
            PoleGap poleGap1 = new PoleGap(top, bottom, left, right, Utils.parsesTime(mDates.get(i)));
            // clickTop 0 makes the touch area run from the top of the view down to the pole
            // bottom, whatever the pole's height; the stored gap widens it sideways in touchEvent.
            poleGap1.setClickTop(DEFAULT_VALUE);
            poleGap1.setGap(gap);
            mPoleGapList.add(poleGap1);
            // With a selection, only the selected pole keeps its temperature colour and all others
            // are grey; with SHOW_ALL every pole is coloured.
            int mClickIndex = this.mClickIndex;
            if (mClickIndex != -1) {
                if (i == mClickIndex) {
                    mPolePaint.setColor(getPoleColor(mThermals.get(i)));
                } else {
                    mPolePaint.setColor(getResources().getColor(R.color.grey_pole));
                }
            } else {
                mPolePaint.setColor(getPoleColor(mThermals.get(i)));
            }
            RectF rectF = new RectF(left, top, right, bottom);
            // A corner radius of half the pole width rounds both ends fully.
            float roundedRadian = (right - left) * VALUE_HALF;
            canvas.drawRoundRect(rectF, roundedRadian, roundedRadian, mPolePaint);
            // A plain rectangle over the bottom half-degree squares off the lower rounded corners,
            // so the pole sits flat on the baseline.
            bottom = mHeight - Utils.dip2px(mContext, HEIGHT_PER_DEGREE) * VALUE_HALF;
            rectF = new RectF(left, bottom, right, mHeight);
            canvas.drawRect(rectF, mPolePaint);
            drawTime(canvas, i, poleWidth, left);
        }
        // Reached on every draw that gets past the null check, so the listener is told on each
        // redraw, not just the first.
        if (mListener != null) {
            mListener.viewLoadComplete();
        }
    }

    private void drawTime(Canvas canvas, int i, int poleWidth, float left) {
        // Utils.parsesTime splits a date string into parts read with the INDEX_ constants; only
        // the hour and the month and day parts are used here.
        String[] timeGap = Utils.parsesTime(mDates.get(i));
        String[] timeFirst = Utils.parsesTime(mDates.get(0));
        String[] timeLast = Utils.parsesTime(mDates.get(mDates.size() - 1));
        if (!NullUtil.isNull(timeGap)) {
            float baseY = mHeight + Utils.dip2px(mContext, DATE_TEXT_MARGIN_TOP);
            // Only a pole whose hour part is "00" gets a date label and a dashed divider, so
            // markers appear where a new day starts.
            if (TIME_ZERO_SPOT.equalsIgnoreCase(timeGap[INDEX_HOUR])) {
                // The first entry's hour goes at the left edge only when the midnight pole is past
                // index 2, and at the right edge only when it is before index 21, so an edge label
                // is skipped when the date label is near that edge.
                if (i > LIMIT_LEFT) {
                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(mContext.getString(R.string.common_content_hour_time, timeFirst[INDEX_HOUR]),
                            DEFAULT_VALUE, baseY, mTextPaint);
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                }
                if (i < LIMIT_RIGHT) {
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(mContext.getString(R.string.common_content_hour_time, timeFirst[INDEX_HOUR]),
                            mWidth, baseY, mTextPaint);
                }
                // Date label alignment: left-aligned from the pole below index 17, otherwise still
                // right-aligned from the branches above, so labels of late poles extend leftwards
                // and stay inside the chart.
                if (i < LIMIT_DRAW_RIGHT) {
                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                }
                canvas.drawText(mContext.getString(R.string.common_content_wrapper_multi,
                        timeGap[INDEX_MONTH], timeGap[INDEX_DAY]), left, baseY, mTextPaint);
                // The divider sits half a pole width left of the pole.
                float dateLeft = mPoleGapList.get(i).getLeft() - poleWidth * VALUE_HALF;
                canvas.drawLine(dateLeft, mHeight + Utils.dip2px(mContext, Y_MARGIN_BOTTOM),
                        dateLeft, Utils.dip2px(mContext, X_MARGIN_TOP), myLinePaint);
            }
            // Alignment is reset to LEFT so the next call starts from a known state; the dashed
            // line at x = 0 is drawn again for every pole with a parsable date.
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawLine(DEFAULT_VALUE, mHeight + Utils.dip2px(mContext, Y_MARGIN_BOTTOM),
                    DEFAULT_VALUE, Utils.dip2px(mContext, X_MARGIN_TOP), myLinePaint);
        }
    }

    private void drawTemperatureText(Canvas canvas) {
        float gap = Utils.dip2px(mContext, X_GAP);
        for (ThermalStatus status : ThermalStatus.values()) {
            mxLinePaint.setColor(getResources().getColor(status.getColor()));
            float start = gap * status.getIndex();
            canvas.drawLine(DEFAULT_VALUE, start + Utils.dip2px(mContext, X_MARGIN_TOP),
                    mWidth, gap * status.getIndex() + Utils.dip2px(mContext, X_MARGIN_TOP),
                    mxLinePaint);

            // save and restore confine the translation to this label; the 50 dp wide layout is
            // placed at the view's right edge (mWidth + 50 dp = w) and shifted down by index *
            // 40.25 dp.
            canvas.save();
            canvas.translate(mWidth + Utils.dip2px(mContext, TEXT_MARGIN_LEFT), status.getIndex() * gap);
            tp.setTextAlign(Paint.Align.RIGHT);
            tp.setColor(mContext.getResources().getColor(R.color.text_color_secondary));
            tp.setStyle(Paint.Style.FILL);
            tp.setTextSize(Utils.dip2px(mContext, BOTTOM_TEXT_SIZE));
            StaticLayout statusLayout = new StaticLayout(getResources().getString(status.getName()),
                    tp, Utils.dip2px(mContext, TEXT_MARGIN_LEFT), Layout.Alignment.ALIGN_NORMAL,
                    VALUE_HALF + VALUE_HALF, DEFAULT_VALUE, false);
            statusLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Bands by whole degrees: below 37 green, 37 to 40 yellow, 41 to 43 orange, above 43 red; so
     * 40 is yellow and 41 orange.
     */
    private int getPoleColor(int thermal) {
        if (thermal < WARMING_TEMPERATURE) {
            return getResources().getColor(R.color.thermal_color_green);
        }
        if (thermal <= HEAT_TEMPERATURE) {
            return getResources().getColor(R.color.thermal_color_yellow);
        }
        if (thermal <= SCALDING_TEMPERATURE) {
            return getResources().getColor(R.color.thermal_color_orange);
        }
        return getResources().getColor(R.color.thermal_color_red);
    }

    /**
     * set data
     *
     * @param thermalBeanLinkedHashMap thermal values keyed by date
     * @param listener                 view callback
     */
    public void updateThisData(LinkedHashMap<String, ThermalBean> thermalBeanLinkedHashMap,
                               ViewInterface listener) {
        // A null map leaves the current data and listener unchanged.
        if (NullUtil.isNull(thermalBeanLinkedHashMap)) {
            return;
        }
        this.thermalBeanLinkedHashMap = thermalBeanLinkedHashMap;
        mDates.clear();
        mThermals.clear();
        this.mListener = listener;
        // Iteration follows the map's insertion order, which becomes the left-to-right order of
        // the poles.
        for (Map.Entry<String, ThermalBean> m : this.thermalBeanLinkedHashMap.entrySet()) {
            mDates.add(m.getKey());
            mThermals.add(m.getValue().getThermal());
        }
        // Only schedules a redraw; mPoleGapList is rebuilt in the next drawPole, not here.
        invalidate();
    }

    /**
     * get PoleGapList
     */
    public List<PoleGap> getPoleGapList() {
        // Returns the live list, which drawPole clears and refills on each draw.
        return mPoleGapList;
    }

    /**
     * set clicked position
     *
     * @param mClickIndex clicked pole index, -1 shows all
     */
    public void setClickIndex(int mClickIndex) {
        // Does not invalidate; the new selection shows at the next draw.
        this.mClickIndex = mClickIndex;
    }

    private void touchEvent(float x, float y) {
        boolean haveClick = false;
        for (int i = 0; i < mPoleGapList.size(); i++) {
            PoleGap poleGap = mPoleGapList.get(i);
            // Each touch area reaches half a gap beyond the pole on both sides, so neighbouring
            // areas meet with no dead space; vertically it runs from clickTop to the baseline, so
            // taps on the date labels miss.
            if (poleGap.getLeft() - (poleGap.getGap() * VALUE_HALF) < x
                    && poleGap.getRight() + (poleGap.getGap() * VALUE_HALF) > x
                    && poleGap.getClickTop() < y
                    && poleGap.getBottom() > y) {
                // Tapping the selected pole again leaves haveClick false, which clears the
                // selection: with pole 3 selected, a tap on pole 3 sets mClickIndex back to
                // SHOW_ALL, as does a tap outside every area.
                if (i != mClickIndex) {
                    mClickIndex = i;
                    haveClick = true;
                }
                break;
            }
        }
        if (!haveClick) {
            mClickIndex = SHOW_ALL;
        }
        // The redraw only happens when a listener is set; without one the new selection is stored
        // but not shown until something else redraws.
        if (mListener != null) {
            mListener.viewClick(mClickIndex);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        // Only the press selects; moves and releases go straight to the default View handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchEvent(x, y);
        }
        return super.onTouchEvent(event);
    }
}
