/*
 * Caps the measured width of a LinearLayout using an HwColumnSystem column grid. The column type
 * comes from the hwColumnType attribute or from setColumnType. On each measure pass the type is
 * first adjusted by child count, then sent to the column system together with either the context's
 * own configuration or the window width, height and density given to configureColumn. The column
 * system's maximum column width then clamps the width spec before normal linear measurement runs.
 * Changing the type or the configuration makes every descendant lay out and redraw again.
 */
package com.huawei.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.support.hwcolumnsystem.HwColumnSystem;
import com.huawei.support.widget.hwcolumnlayout.R;

public class HwColumnLinearLayout extends LinearLayout {
    private static final int BUTTON_TYPE = 1;
    /**
     * Sentinel for "no column type"; while the type holds it, measurement is left entirely to
     * LinearLayout.
     */
    private static final int TYPE_NOT_SET = Integer.MIN_VALUE;
    private HwColumnSystem mColumnSystem;
    /**
     * Chooses between the explicit window metrics below and the context's own configuration when
     * the column system is updated; the three metric fields are read only while this is true.
     */
    private boolean mIsColumnConfigured = false;
    private int mConfiguredWidth;
    private int mConfiguredHeight;
    private float mConfiguredDensity;

    private int mColumnType;

    public HwColumnLinearLayout(Context context) {
        this(context, null);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mColumnSystem = new HwColumnSystem(context);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HwColumnLinearLayout);
        // A missing attribute yields TYPE_NOT_SET, so a layout without hwColumnType measures like
        // a plain LinearLayout.
        mColumnType = a.getInt(R.styleable.HwColumnLinearLayout_hwColumnType, TYPE_NOT_SET);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first so that a button-type layout with no children drops to TYPE_NOT_SET and takes
        // the plain branch below.
        updateColumnType();

        if (mColumnType == TYPE_NOT_SET) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The column system is refreshed on every measure, so the width limits used below
            // follow the current type and configuration.
            updateColumnSystemInfo(getContext());
            if (mColumnType == BUTTON_TYPE) {
                // Reached only with exactly one child, because updateColumnType changes the type
                // to 2 when there are more children.
                setViewMinWidth();
            }
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // Only the size is clamped and the original mode is kept, so an AT_MOST spec stays
            // AT_MOST with the smaller bound.
            widthSize = getLayoutMaxWidth(widthSize);
            int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
            super.onMeasure(newWidthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * All three values must be strictly positive; a zero or negative value is treated as a request
     * to drop the explicit configuration.
     */
    private boolean isConfiguredParamsValid(int configuredWidth, int configuredHeight, float configuredDensity) {
        return configuredWidth > 0 &&
                configuredHeight > 0 &&
                configuredDensity > 0;
    }

    /**
     * configure the column info.
     *
     * @param configuredWidth  width of the presented containing window
     * @param configuredHeight height of the presented containing window
     * @param configuredDensity density of the presented containing window
     */
    public void configureColumn(int configuredWidth, int configuredHeight, float configuredDensity) {
        if (isConfiguredParamsValid(configuredWidth, configuredHeight, configuredDensity)) {
            mIsColumnConfigured = true;
            mConfiguredWidth = configuredWidth;
            mConfiguredHeight = configuredHeight;
            mConfiguredDensity = configuredDensity;

            updateColumnSystemInfo(getContext());
            invalidateRecursive(this);
        } else {
            // Invalid input while nothing is configured is ignored, which avoids a needless
            // refresh and relayout. Otherwise the layout reverts to the context's configuration.
            if (mIsColumnConfigured) {
                mIsColumnConfigured = false;
                updateColumnSystemInfo(getContext());
                invalidateRecursive(this);
            }
        }

    }

    private void updateColumnSystemInfo(Context context) {
        if (!mIsColumnConfigured) {
            updateColumnSystemInfoColumnUnConfigured(getContext());
        } else {
            updateColumnSystemInfoColumnConfigured(getContext());
        }
    }

    private void updateColumnSystemInfoColumnConfigured(Context context) {
        mColumnSystem.setColumnType(mColumnType);
        mColumnSystem.updateConfigation(context, mConfiguredWidth, mConfiguredHeight, mConfiguredDensity);
    }

    private void updateColumnSystemInfoColumnUnConfigured(Context context) {
        mColumnSystem.setColumnType(mColumnType);
        mColumnSystem.updateConfigation(context);
    }

    /**
     * update the button column type according to the number of children.
     */
    private void updateColumnType() {
        // Evaluated only while the type equals BUTTON_TYPE. Once it becomes 2 or TYPE_NOT_SET,
        // later measures leave it unchanged until setColumnType is called again.
        if (mColumnType == BUTTON_TYPE) {
            final int childCount = getChildCount();
            if (childCount > 1) {
                mColumnType = 2;
            } else if (childCount == 1) {
                mColumnType = BUTTON_TYPE;
            } else {
                mColumnType = TYPE_NOT_SET;
            }
        }
    }

    private void setViewMinWidth() {
        final View child = getChildAt(0);
        if (child != null) {
            // The single child gets at least the column system's minimum column width.
            final int minColumnWidth = mColumnSystem.getMinColumnWidth();
            child.setMinimumWidth(minColumnWidth);
        }
    }

    private int getLayoutMaxWidth(int maxSize) {
        int layoutMaxWidth = mColumnSystem.getMaxColumnWidth();
        // A negative limit, or one wider than the spec, falls back to the spec size. For example,
        // with 480 available, limits of 600 or -1 give 480, while 300 gives 300.
        if (layoutMaxWidth < 0 || layoutMaxWidth > maxSize) {
            layoutMaxWidth = maxSize;
        }

        return layoutMaxWidth;
    }

    /**
     * set the column type.
     *
     * @param columnType column type
     */
    public void setColumnType(int columnType) {
        mColumnType = columnType;
        invalidateRecursive(this);
    }

    /**
     * Only leaf views and empty view groups receive requestLayout and invalidate. Non-empty groups
     * are walked but not invalidated themselves, and a layout with no children invalidates itself.
     */
    private void invalidateRecursive(ViewGroup viewGroup) {
        final int childCount = viewGroup.getChildCount();
        if (childCount == 0) {
            viewGroup.requestLayout();
            viewGroup.invalidate();
        } else {
            for (int i = 0; i < childCount; i++) {
                final View childView = viewGroup.getChildAt(i);
                if (childView instanceof ViewGroup) {
                    invalidateRecursive((ViewGroup) childView);
                } else if (childView != null) {
                    childView.requestLayout();
                    childView.invalidate();
                }
            }
        }
    }

    /**
     * get the column type.
     *
     * @return column type
     */
    public int getColumnType() {
        // The internal value 2 set by updateColumnType is reported as BUTTON_TYPE, so callers see
        // the type they assigned.
        return mColumnType == 2 ? BUTTON_TYPE : mColumnType;
    }
}
