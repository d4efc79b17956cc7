package com.huawei.hwdetectrepair.commonlibrary.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import huawei.android.widget.ListView;

/**
 * Override onMeasure, and disallow the internal scrolling.
 */
public class ListViewForScrollView extends ListView {
    /**
     * The shift amount matches the two high bits a MeasureSpec keeps for the mode.
     */
    private static final int NUMBER_TWO = 2;

    /**
     * The constructor method
     *
     * @param context the information of the application environment
     */
    public ListViewForScrollView(Context context) {
        super(context);
    }

    /**
     * The constructor method
     *
     * @param context the information of the application environment
     * @param attrs   the set of XML node attributes
     */
    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The constructor method
     *
     * @param context      the information of the application environment
     * @param attrs        the set of XML node attributes
     * @param defStyleAttr the attributes from the theme
     */
    public ListViewForScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The size is shifted right by two so it fits in the 30 bits MeasureSpec leaves for size. The
     * full Integer.MAX_VALUE would overflow into the mode bits.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // expandSpec indicates that the ListView is expanded in the upright direction
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> NUMBER_TWO,
                View.MeasureSpec.AT_MOST);
        // Measuring with a large AT_MOST height lets the list take the full height of all its items,
        // so it does not scroll by itself inside a ScrollView.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
