/*
 * A ListView that measures the full height of its content, picks a card background depending on
 * whether that content fills the height offered by the parent, and blocks drag scrolling in
 * portrait when the display is not scaled. Callers step through rows with next(). It redraws the
 * current row through the adapter and scrolls that row into view when it lies below the last
 * visible row. mCurrent is the cursor shared by next() and refresh().
 */
package com.huawei.hwdetectrepair.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

public class BottomListView extends ListView {
    // 当前要刷新的项索引
    private int mCurrent;

    public BottomListView(Context context) {
        super(context);
    }

    public BottomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param widthMeasureSpec 宽度测量规格
     * @param heightMeasureSpec 高度测量规格
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure the full content height with an AT_MOST spec of MAX_VALUE >> 2,
        // which stays clear of the mode bits of the spec.
        int heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // After this call the measured height is the height of all rows, with no limit from the
        // parent.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);
        // 非横屏布局时，根据内容高度切换背景后按原规格重新测量
        if (!ViewUtils.isUseLandscapeLayout(getContext())) {
            int height = this.getMeasuredHeight();
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // Example: 1200 px of content against 800 px offered gives list_card_bg, and 500 px
            // gives card_bg. The background is set before the final measure below, which applies
            // the caller's real spec. In landscape layout that second measure is skipped, so the
            // unbounded height stays.
            if (height >= heightSize) {
                this.setBackgroundResource(R.drawable.list_card_bg);
            } else {
                this.setBackgroundResource(R.drawable.card_bg);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 未缩放且非横屏时，拦截滑动事件
        if (!ViewUtils.isScaled(getContext())
                && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // Consuming ACTION_MOVE here stops the list from scrolling by drag, while down and up
            // events still reach the list so taps keep working.
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void next() {
        Adapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        // The post-increment redraws the old position and then advances; for example, with
        // mCurrent at 2, row 2 is redrawn and the cursor becomes 3.
        refresh(mCurrent++);
        if (mCurrent >= adapter.getCount()) {
            // 已到列表末尾
            return;
        }
        // 当前要显示的项在最后可见项之后
        if (mCurrent > getLastVisiblePosition()) {
            // 滚动到当前项
            setSelection(mCurrent);
        }
    }

    private void refresh(int currentAutoTaskPosition) {
        // 刷新视图
        Adapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        // The child index is the adapter position minus the first visible position. For a row off
        // screen getChildAt returns null, so the adapter gets no existing view to update.
        adapter.getView(currentAutoTaskPosition,
                getChildAt(currentAutoTaskPosition - getFirstVisiblePosition()), this);
    }
}
