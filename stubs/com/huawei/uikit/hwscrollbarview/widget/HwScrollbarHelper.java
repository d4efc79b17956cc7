package com.huawei.uikit.hwscrollbarview.widget;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the vendor UI kit's HwScrollbarHelper, which no registry serves: binding a scrolling
 * view to an HwScrollbarView turns on that view's own framework vertical scroll bar.
 */
public final class HwScrollbarHelper {
    private HwScrollbarHelper() {
    }

    /**
     * Binds a list to a scroll bar view.
     *
     * @param listView the list that scrolls
     * @param scrollbarView the scroll bar view beside it
     * @param isFastScroll whether the bar may be dragged to scroll fast
     * @return true when both views are present
     */
    public static boolean bindListView(AbsListView listView, HwScrollbarView scrollbarView, boolean isFastScroll) {
        if (!bind(listView, scrollbarView)) {
            return false;
        }
        listView.setFastScrollEnabled(isFastScroll);
        return true;
    }

    /**
     * Binds a scroll view to a scroll bar view.
     *
     * @param scrollView the view that scrolls
     * @param scrollbarView the scroll bar view beside it
     * @param isFastScroll unused: a ScrollView has no fast scroll
     * @return true when both views are present
     */
    public static boolean bindScrollView(ScrollView scrollView, HwScrollbarView scrollbarView, boolean isFastScroll) {
        return bind(scrollView, scrollbarView);
    }

    /**
     * Binds a recycler view to a scroll bar view.
     *
     * @param recyclerView the view that scrolls
     * @param scrollbarView the scroll bar view beside it
     * @param isFastScroll unused: a RecyclerView has no fast scroll
     * @return true when both views are present
     */
    public static boolean bindRecyclerView(RecyclerView recyclerView, HwScrollbarView scrollbarView,
            boolean isFastScroll) {
        return bind(recyclerView, scrollbarView);
    }

    private static boolean bind(View scrollingView, HwScrollbarView scrollbarView) {
        if (scrollingView == null || scrollbarView == null) {
            return false;
        }
        scrollingView.setVerticalScrollBarEnabled(true);
        return true;
    }
}
