/*
 * Covers the screen with a grid of SliderView cells for a touch test and forwards every touch
 * position to all of them. initView sizes the cells from the screen dimensions and a phone or pad
 * grid. It lays out a two-row top band with its own cell shapes, then regular cells below it. Each
 * cell reports back through onItemTouchFinish. When the number of reports equals the number of
 * cells, the hosting context is notified through onTouchFinish if it implements
 * TouchStatusListener.
 */
package com.huawei.detectrepair.detectionengine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.huawei.detectrepair.detectionengine.detections.interaction.view.SliderView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.TouchStatusListener;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Interactive detection Slider Layout.
 */
public class SliderLayout extends RelativeLayout implements TouchStatusListener{
    /**
     * Every cell in creation order; its size is the total that the finish count must reach.
     */
    private List<SliderView> mTouchViewList;
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Incremented on each onItemTouchFinish report.
     */
    private int mTouchFinishCount;
    private Context mContext;
    /**
     * Grid sizes: pad is 40 columns by 60 rows, phone is 20 columns by 40 rows.
     */
    private static final int SPECIAL_PAD_TOUCH_VIEW_ROW = 60;
    private static final int SPECIAL_PAD_TOUCH_VIEW_COLUMN = 40;
    private static final int SPECIAL_PHONE_TOUCH_VIEW_ROW = 40;
    private static final int SPECIAL_PHONE_TOUCH_VIEW_COLUMN = 20;
    /**
     * MIN_TOUCH_VALUE also serves as a plain 1 in the grid arithmetic.
     */
    private static final int MIN_TOUCH_VALUE = 1;
    private static final int INIT_LIST_SIZE = 10;
    private static final int HALF_VALUE = 2;

    /**
     * SliderLayout init.
     *
     * @param context 上下文
     */
    public SliderLayout(Context context) {
        super(context);
        initView(context);
    }

    /**
     * SliderLayout init.
     *
     * @param context 上下文
     * @param attrs 属性
     */
    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    /**
     * SliderLayout init.
     *
     * @param context 上下文
     * @param attrs 属性
     * @param defStyleAttr defStyleAttr
     */
    public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Init template view.
     *
     * @param context 上下文
     */
    private void initView(Context context) {
        mContext = context;
        mScreenWidth = Utils.getScreenWidth(mContext);
        mScreenHeight = Utils.getScreenHeight(mContext);
        mTouchViewList = new ArrayList<>(INIT_LIST_SIZE);

        float width = mScreenWidth;
        float height = mScreenHeight;
        float column = getColumn();
        float row = getRow();
        // Phone example on a 1080 x 2340 screen: each cell is 54 x 58.5, the top band is 117 high,
        // and top-band cells are 108 wide.
        float recWidth = width / column;
        float recHeight = height / row;
        float firstRowHeight = recHeight * HALF_VALUE;
        float specialWidth = recWidth * HALF_VALUE;

        // The top two rows differ by device. A phone uses double-size cells; a pad uses normal
        // cells with one double cell at the right end.
        if (PlatformUtils.isPhone()) {
            generatePhoneFirstTwoRows(column, specialWidth, firstRowHeight);
        } else {
            generatePadFirstTwoRows(column, recWidth, recHeight);
        }
        for (int i = 0; i < column; i++) {
            // The remaining row - 2 rows start below the top band. A phone gets 20 x 38 = 760
            // cells here, plus 10 top cells, 770 in all.
            for (int j = 0; j < row - MIN_TOUCH_VALUE - MIN_TOUCH_VALUE; j++) {
                SliderView touchView = new SliderView(mContext);
                touchView.setTouchListen(this);
                touchView.setRectXy(i * recWidth, j * recHeight + firstRowHeight,
                        (i + 1) * recWidth, (j + MIN_TOUCH_VALUE) * recHeight + firstRowHeight);
                addView(touchView);
                mTouchViewList.add(touchView);
            }
        }
    }

    private void generatePadFirstTwoRows(float column, float recWidth, float recHeight) {
        float specialWidth;
        // Leaves the last two columns of both top rows for the single 2 x 2 cell added after the
        // loop. A pad totals 38 x 2 + 1 + 40 x 58 = 2397 cells.
        for (int i = 0; i < column - HALF_VALUE; i++) {
            for (int j = 0; j < HALF_VALUE; j++) {
                SliderView touchView = new SliderView(mContext);
                touchView.setTouchListen(this);
                touchView.setRectXy(i * recWidth, j * recHeight,
                        (i + 1) * recWidth, (j + MIN_TOUCH_VALUE) * recHeight);
                addView(touchView);
                mTouchViewList.add(touchView);
            }
        }
        SliderView touchView = new SliderView(mContext);
        touchView.setTouchListen(this);
        specialWidth = (column - HALF_VALUE) * recWidth;
        touchView.setRectXy(specialWidth, 0, specialWidth + recWidth * HALF_VALUE, recHeight * HALF_VALUE);
        addView(touchView);
        mTouchViewList.add(touchView);
    }

    private void generatePhoneFirstTwoRows(float column, float specialWidth, float firstRowHeight) {
        // column / 2 cells, each two columns wide and two rows tall: 10 cells across the top band
        // on a phone.
        for (int i = 0; i < column / HALF_VALUE; i++) {
            SliderView touchView = new SliderView(mContext);
            touchView.setTouchListen(this);
            touchView.setRectXy(i * specialWidth, 0, (i + MIN_TOUCH_VALUE) * specialWidth, firstRowHeight);
            addView(touchView);
            mTouchViewList.add(touchView);
        }
    }

    private int getRow() {
        int row;
        if (PlatformUtils.isPhone()) {
            row = SPECIAL_PHONE_TOUCH_VIEW_ROW;
        } else {
            row = SPECIAL_PAD_TOUCH_VIEW_ROW;
        }
        return row;
    }

    private int getColumn() {
        int column;
        if (PlatformUtils.isPhone()) {
            column = SPECIAL_PHONE_TOUCH_VIEW_COLUMN;
        } else {
            column = SPECIAL_PAD_TOUCH_VIEW_COLUMN;
        }
        return column;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN returns true to claim the gesture so later events reach this view; other actions
        // also fall through to RelativeLayout's handling.
        switch (event.getActionMasked()) {
            // 用户按下动作
            case MotionEvent.ACTION_DOWN:
                touchActionRect(event);
                return true;
            // Down and up actions report only the pointer that changed, found through the action
            // index.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
                touchActionRect(event);
                break;
            // 手指离开屏幕动作
            case MotionEvent.ACTION_POINTER_UP:
                touchActionRect(event);
                break;
            // 触屏并移动动作
            case MotionEvent.ACTION_MOVE:
                // MOVE carries every active pointer, so each one is forwarded.
                int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                    int pointerId = event.getPointerId(i);
                    touchPointerRect(event, pointerId);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void touchActionRect(MotionEvent event) {
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);
        touchPointerRect(event, pointerId);
    }

    private void touchPointerRect(MotionEvent event, int pointerId) {
        // The pointer id is mapped back to its current index before the coordinates are read.
        float x = event.getX(event.findPointerIndex(pointerId));
        float y = event.getY(event.findPointerIndex(pointerId));
        touchRawXy(x, y);
    }

    private void touchRawXy(float x, float y) {
        // Each cell receives every point and decides for itself whether it was hit. A null entry
        // ends the loop for the remaining cells.
        for (SliderView touchView : mTouchViewList) {
            if (touchView == null) {
                return;
            }
            touchView.touchRawXy(x, y);
        }
    }

    @Override
    public void onItemTouchFinish() {
        mTouchFinishCount++;
        // Only an exact match triggers the notification, so reports beyond the cell count do not
        // repeat it.
        if (mTouchFinishCount != mTouchViewList.size()) {
            return;
        }
        // If the context does not implement TouchStatusListener, completion is not reported to it.
        if (mContext instanceof TouchStatusListener) {
            ((TouchStatusListener) mContext).onTouchFinish();
        }
    }

    /**
     * 判断触摸标志.
     *
     * @return 是否触摸过屏幕
     */
    public boolean isTouchView() {
        // True once at least one cell has reported.
        return mTouchFinishCount >= MIN_TOUCH_VALUE;
    }

    /**
     * This layout ignores this call; it acts only on per-cell reports.
     */
    @Override
    public void onTouchFinish() {
    }
}
