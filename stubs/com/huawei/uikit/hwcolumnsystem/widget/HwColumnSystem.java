package com.huawei.uikit.hwcolumnsystem.widget;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the vendor UI kit's HwColumnSystem, which no registry serves: splits the window
 * width, less a margin on each side, into 4, 8 or 12 columns with gutters between them, and tells
 * how wide a piece of content of a given column type may be (type 0 content, 1 button, 2 two
 * buttons, 3 list or card; any other type spans the whole width).
 */
public class HwColumnSystem {
    private static final int WIDTH_8_COLUMNS_DP = 600;
    private static final int WIDTH_12_COLUMNS_DP = 840;
    private static final int COLUMNS_SMALL = 4;
    private static final int COLUMNS_MEDIUM = 8;
    private static final int COLUMNS_LARGE = 12;
    private static final int MARGIN_DP = 24;
    private static final int GUTTER_DP = 24;
    private static final int HALF = 2;

    /**
     * Columns spanned, per type (row) and per grid of 4, 8 and 12 columns (column): {min, max}.
     */
    private static final int[][][] TYPE_SPANS = {
        {{4, 4}, {6, 6}, {8, 8}},
        {{2, 4}, {2, 4}, {2, 4}},
        {{4, 4}, {6, 6}, {8, 8}},
        {{4, 4}, {8, 8}, {12, 12}},
    };

    private int mColumnType;
    private int mTotalColumnCount;
    private int mMargin;
    private int mGutter;
    private float mColumnWidth;

    public HwColumnSystem(Context context) {
        updateConfigation(context);
    }

    /**
     * Sets the type of content whose widths are asked for.
     *
     * @param columnType the column type
     */
    public void setColumnType(int columnType) {
        mColumnType = columnType;
    }

    /**
     * Recomputes the grid from the context's own window size.
     *
     * @param context the context
     */
    public void updateConfigation(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        updateConfigation(context, metrics.widthPixels, metrics.heightPixels, metrics.density);
    }

    /**
     * Recomputes the grid for a given window size.
     *
     * @param context the context
     * @param width the window width in pixels
     * @param height the window height in pixels
     * @param density the display density
     */
    public void updateConfigation(Context context, int width, int height, float density) {
        float widthDp = width / density;
        if (widthDp < WIDTH_8_COLUMNS_DP) {
            mTotalColumnCount = COLUMNS_SMALL;
        } else if (widthDp < WIDTH_12_COLUMNS_DP) {
            mTotalColumnCount = COLUMNS_MEDIUM;
        } else {
            mTotalColumnCount = COLUMNS_LARGE;
        }
        mMargin = Math.round(MARGIN_DP * density);
        mGutter = Math.round(GUTTER_DP * density);
        float contentWidth = width - HALF * mMargin - (mTotalColumnCount - 1) * mGutter;
        mColumnWidth = Math.max(0f, contentWidth / mTotalColumnCount);
    }

    private int getSpan(int index) {
        if (mColumnType < 0 || mColumnType >= TYPE_SPANS.length) {
            return mTotalColumnCount;
        }
        int grid = mTotalColumnCount == COLUMNS_SMALL ? 0 : (mTotalColumnCount == COLUMNS_MEDIUM ? 1 : 2);
        return TYPE_SPANS[mColumnType][grid][index];
    }

    private int getWidth(int columns) {
        return Math.round(columns * mColumnWidth + (columns - 1) * mGutter);
    }

    /**
     * Returns the widest the content of the set type may be.
     *
     * @return the width in pixels
     */
    public int getMaxColumnWidth() {
        return getWidth(getSpan(1));
    }

    /**
     * Returns the narrowest the content of the set type may be.
     *
     * @return the width in pixels
     */
    public int getMinColumnWidth() {
        return getWidth(getSpan(0));
    }

    /**
     * Returns the width suggested for the content of the set type.
     *
     * @return the width in pixels
     */
    public int getSuggestWidth() {
        return getMaxColumnWidth();
    }

    /**
     * Returns the margin on each side of the grid.
     *
     * @return the margin in pixels
     */
    public int getMargin() {
        return mMargin;
    }

    /**
     * Returns the gap between two columns.
     *
     * @return the gutter in pixels
     */
    public int getGutter() {
        return mGutter;
    }

    /**
     * Returns how many columns the window has.
     *
     * @return 4, 8 or 12
     */
    public int getTotalColumnCount() {
        return mTotalColumnCount;
    }
}
