/*
 * Shows a time label in a bubble over a chart pole. show() sets the text from a PoleGap and
 * registers a draw listener; on each draw pass that listener moves the whole view so the bubble
 * sits above the pole, and it picks the arrow's placement. setRequiredParameters supplies a weekly
 * flag and a per-index flag list, which the listener reads to pick the vertical position. Only the
 * most recent listener is kept, because each show removes the previous one before adding its own.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.uikit.phone.hwbubblelayout.widget.HwBubbleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前气泡所在的时间段
 *
 */
public class TimeBubbleView extends LinearLayout {
    private static final String TAG = "TimeBubbleView";

    private static final int DEFAULT_SIZE = 8;
    private static final int HOUR_INDEX = 3;
    private static final int HALF_ARROW_WIDTH = 11;
    private static final int MAX_HOUR = 24;
    private static final int DISTANCE_CORRECT = 45;
    private static final int BUBBLE_TOP_DISTANCE = 8;
    // 需要修正的距离
    private static final float PIXEL_CORRECT = 2.4f;
    private static final float HALF_OPERATOR = 0.5f;
    private static final float TWENTY_PERCENT_OPERATOR = 0.2f;
    private static final int BUBBLE_DISTANCE = 24;
    private static final int DEFAULT_TIME = 0;
    private static final int CRITICAL_INDEX = 21;
    private static final String SEPARATOR = "-";

    private static final String TIME_SUFFIX = ":00";

    private final TextView mBubbleTip;
    private final HwBubbleLayout mBubbleLayout;
    private OnTextViewDrawListener mViewDrawListener;
    private boolean isWeeklyData = false;
    /**
     * With isWeeklyData true, the listener indexes this list by the bar index, so
     * setRequiredParameters must supply an entry for every index shown.
     */
    private List<Boolean> topRStatusList = new ArrayList<>(DEFAULT_SIZE);

    public TimeBubbleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(context, R.layout.time_bubble_view, this);
        mBubbleTip = findViewById(R.id.bubble_tip);
        mBubbleLayout = findViewById(R.id.bubble);
        ViewUtils.updateTextScale(getContext(), mBubbleTip);
    }

    /**
     * 设置bubble内容，位置，内容，大小
     *
     * @param topOffset  top offset
     * @param leftOffset left offset
     * @param index      index
     * @param poleGap    gap
     */
    public void show(int topOffset, int leftOffset, int index, PoleGap poleGap) {
        this.setVisibility(View.VISIBLE);
        if (mViewDrawListener != null) {
            // Removing the old listener stops earlier offsets and indexes from repositioning the
            // bubble.
            mBubbleTip.getViewTreeObserver().removeOnDrawListener(mViewDrawListener);
        }
        mViewDrawListener = new OnTextViewDrawListener(topOffset, leftOffset, index, poleGap);
        mBubbleTip.getViewTreeObserver().addOnDrawListener(mViewDrawListener);
        // Setting the text causes a redraw, and that draw pass runs the new listener against the
        // bubble's updated size.
        mBubbleTip.setText(getTimeContent(poleGap));
    }

    /**
     * 判断是传递日级还是周级标志位
     *
     * @param isWeeklyData   周级标志位
     * @param topRStatusList 日级标志位
     */
    public void setRequiredParameters(boolean isWeeklyData, List<Boolean> topRStatusList) {
        this.isWeeklyData = isWeeklyData;
        this.topRStatusList = topRStatusList;
    }

    /**
     * @param poleGap 接收的气泡参数
     * @return 根据气泡内容显示不同内容
     */
    private String getTimeContent(PoleGap poleGap) {
        // A non-empty formatted date is shown as is; otherwise an hour range is built. For
        // example, hour "9" gives "9:00-10:00", and hour "23" gives "23:00-0:00" because 24 wraps
        // to 0.
        if (!TextUtils.isEmpty(poleGap.getFormattedDate())) {
            return poleGap.getFormattedDate();
        }

        int nextTime = getTime(poleGap) + 1;
        if (nextTime >= MAX_HOUR) {
            nextTime = DEFAULT_TIME;
        }
        return getTime(poleGap) + TIME_SUFFIX + SEPARATOR + nextTime + TIME_SUFFIX;
    }

    private int getTime(PoleGap poleGap) {
        int time;
        try {
            // Reads the hour from the fourth element of the dates array; a non-numeric value or a
            // shorter array is logged and treated as hour 0.
            time = Integer.parseInt(poleGap.getDates()[HOUR_INDEX]);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            Log.e(TAG, "data conversion error");
            time = DEFAULT_TIME;
        }
        return time;
    }

    /**
     * Runs on every draw pass of mBubbleTip. Inside it, getHeight and getWidth refer to the
     * enclosing TimeBubbleView, so positions use the bubble's current size.
     */
    private class OnTextViewDrawListener implements ViewTreeObserver.OnDrawListener {
        private final int mTopOffset;
        private final int mLeftOffset;
        private final PoleGap mPoleGap;
        private final int mIndex;

        public OnTextViewDrawListener(int topOffset, int leftOffset, int index, PoleGap poleGap) {
            mTopOffset = topOffset;
            mLeftOffset = leftOffset;
            mPoleGap = poleGap;
            mIndex = index;
        }

        @Override
        public void onDraw() {
            // 根据bubble宽度和控件间的距离重新赋值坐标
            float bubbleTop = isWeeklyData ? (topRStatusList.get(mIndex)
                    ? mPoleGap.getTop() - DISTANCE_CORRECT
                    : PIXEL_CORRECT * getHeight()) : mPoleGap.getTop();
            // For daily data the vertical anchor is the pole's top; for weekly data it is the pole
            // top minus 45 px when the index's flag is true, else 2.4 times the view height. The
            // result is mTopOffset minus the view height plus that anchor minus 8 dp, and it is
            // applied through setY.
            float bubbleX = mTopOffset - getHeight() + (bubbleTop)
                    - Utils.dip2px(getContext(), BUBBLE_TOP_DISTANCE);
            float bubbleY = bubbleX;
            // Centres the view on the pole's left edge shifted by mLeftOffset. For example, with
            // width 200, offset 10 and pole left 50, this gives 60 - 100 = -40.
            float arrowY = mLeftOffset + mPoleGap.getLeft()
                    - HALF_OPERATOR * getWidth();
            float minLimit = getResources().getDimensionPixelOffset(R.dimen.six_dp);
            boolean isCenter = true;
            int arrowX = 0;
            // A value below six_dp, such as the -40 above, is clamped to six_dp, and the arrow is
            // moved off centre by the computed arrowX so it still points at the pole.
            if (arrowY < minLimit) {
                arrowY = minLimit;
                arrowX = (int) (mLeftOffset + mPoleGap.getLeft()
                        - mBubbleLayout.getBubbleRadius() - minLimit - Utils.dip2px(getContext(), HALF_ARROW_WIDTH)
                        - HALF_OPERATOR * (mPoleGap.getRight() - mPoleGap.getLeft()));
                isCenter = false;
            } else {
                // For indexes above 21, the view shifts left by 24 dp, and the arrow offset adds
                // back those 24 dp, minus the bubble radius, half the arrow width and 20% of the
                // pole width.
                if (mIndex > CRITICAL_INDEX) {
                    arrowY = arrowY - Utils.dip2px(getContext(), BUBBLE_DISTANCE);
                    arrowX = (int) (HALF_OPERATOR * getWidth() - mBubbleLayout.getBubbleRadius()
                            + Utils.dip2px(getContext(), BUBBLE_DISTANCE)
                            - Utils.dip2px(getContext(), HALF_ARROW_WIDTH)
                            - TWENTY_PERCENT_OPERATOR * (mPoleGap.getRight() - mPoleGap.getLeft()));
                    isCenter = false;
                }
            }
            setY(bubbleY);
            // arrowY is the horizontal coordinate and is applied through setX.
            setX(arrowY);
            invalidate();
            // The arrow stays centred unless one of the two branches above computed an explicit
            // arrow position.
            mBubbleLayout.setArrowPositionCenter(isCenter);
            if (!isCenter) {
                mBubbleLayout.setArrowPosition(arrowX);
            }
        }
    }
}
