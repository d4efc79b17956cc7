package com.huawei.uikit.hwcolumnlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.uikit.hwcolumnsystem.HwColumnSystem;
import com.huawei.uikit.widget.hwcolumnlayout.R;

/**
 * <blockquote><p>
 * A layout that arranges its children in a single column or a single row. The direction of the row can be set by calling {@code setOrientation(int)}.
 * The column width needs to be set manually before the layout is measured,
 * otherwise a predefined default column value will be used.
 * </p></blockquote>
 *
 * @see android.widget.LinearLayout
 * @see com.huawei.uikit.hwcolumnsystem.HwColumnSystem
 * @hide
 */
public class HwColumnLinearLayout extends LinearLayout {
    private static final int TYPE_NOT_SET = Integer.MIN_VALUE;

    private static final int BUTTON_TYPE = 1;
    private HwColumnSystem mColumnSystem;
    private int mColumnType;

    private boolean mIsColumnConfigured = false;
    private int mConfiguredWidth;
    private int mConfiguredHeight;
    private float mConfiguredDensity;


    public HwColumnLinearLayout(Context context) {
        this(context, null, 0);
    }


    public HwColumnLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public HwColumnLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mColumnSystem = new HwColumnSystem(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HwColumnLinearLayout);
        mColumnType = typedArray.getInt(R.styleable.HwColumnLinearLayout_hwColumnType, TYPE_NOT_SET);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run before the TYPE_NOT_SET check, because a button layout with no children becomes
        // TYPE_NOT_SET here and is measured as a plain LinearLayout.
        updateColumnType();
        if (mColumnType == TYPE_NOT_SET) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Refreshes the column system on every measure so the max and min widths match the current
        // type and configuration.
        updateColumnSystemInfo(getContext());
        if (mColumnType == BUTTON_TYPE) {
            setViewMinWidth();
        }
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthModeMeasure = MeasureSpec.getMode(widthMeasureSpec);
        int layoutMaxWidth = getLayoutMaxWidth(parentWidth);
        // Keeps the parent's measure mode and changes only the size, capped at the column maximum.
        int widthMeasureSpecLinearLayout = MeasureSpec.makeMeasureSpec(layoutMaxWidth, widthModeMeasure);
        super.onMeasure(widthMeasureSpecLinearLayout, heightMeasureSpec);
    }

    /**
     * Configure column in default column type and specify screen wide, screen height, screen density as Parameters.
     *
     * @param screenWidthDp screen wide, must be greater than 0
     * @param screenHeightDp screen height, must be greater than 0
     * @param density density of the system, must be greater than 0
     */
    public void configureColumn(int screenWidthDp, int screenHeightDp, float density) {
        boolean isValidParams = isConfiguredParamsValid(screenWidthDp, screenHeightDp, density);

        if (isValidParams) {
            mIsColumnConfigured = true;
            mConfiguredWidth = screenWidthDp;
            mConfiguredHeight = screenHeightDp;
            mConfiguredDensity = density;

            updateColumnSystemInfo(getContext());
            invalidateRecursive(this);
        } else {
            // Invalid input drops an earlier configuration and returns to the context's own screen
            // values; if none was set, nothing is relaid.
            if (mIsColumnConfigured) {
                mIsColumnConfigured = false;
                updateColumnSystemInfo(getContext());
                invalidateRecursive(this);
            }
        }
    }

    /**
     * The context argument is ignored; both branches use getContext().
     */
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
     * Button type depends on the child count at measure time: several children switch to type 2,
     * none clears the type, and the check runs only while the type is BUTTON_TYPE.
     */
    private void updateColumnType() {
        if (mColumnType == BUTTON_TYPE) {
            int childCount = getChildCount();
            if (childCount > 1) {
                // After this switch the check no longer runs, so later child removals do not
                // return the layout to BUTTON_TYPE; getColumnType still reports BUTTON_TYPE for
                // type 2.
                mColumnType = 2;
            } else if (childCount == 1) {
                mColumnType = BUTTON_TYPE;
            } else {
                mColumnType = TYPE_NOT_SET;
            }
        }
    }

    private void setViewMinWidth() {
        View view = getChildAt(0);
        if (view != null) {
            view.setMinimumWidth(mColumnSystem.getMinColumnWidth());
        }
    }

    /**
     * A negative maximum, or one wider than the available size, leaves the parent's size
     * unchanged.
     */
    private int getLayoutMaxWidth(int widthMeasure) {
        int maxColumnWidth = mColumnSystem.getMaxColumnWidth();
        if (maxColumnWidth < 0 || maxColumnWidth > widthMeasure) {
            return widthMeasure;
        } else {
            return maxColumnWidth;
        }
    }

    /**
     * Set the default column type of the layout.
     *
     * @param columnType column type, refers to {@link HwColumnSystem}
     */
    public void setColumnType(int columnType) {
        mColumnType = columnType;
        // Only requests layout; the new type takes effect at the next onMeasure.
        invalidateRecursive(this);
    }

    /**
     * Requests layout and invalidates each leaf view; a group with no children is refreshed
     * itself, while groups that have children are reached only through their leaves.
     */
    private void invalidateRecursive(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        if (childCount == 0) {
            viewGroup.requestLayout();
            viewGroup.invalidate();
        } else {
            for (int index = 0; index < childCount; index++) {
                View view = viewGroup.getChildAt(index);
                if (view instanceof ViewGroup) {
                    invalidateRecursive((ViewGroup)view);
                } else if (view != null) {
                    view.requestLayout();
                    view.invalidate();
                }
            }
        }
    }

    /**
     * Get the current column type.
     *
     * @return current column type refers to {@link HwColumnSystem}
     */
    public int getColumnType() {
        // Type 2 is set internally for a button layout with several children, so callers always
        // see the type they set.
        if (mColumnType == 2) {
            return BUTTON_TYPE;
        }
        return mColumnType;
    }

    private boolean isConfiguredParamsValid(int width, int height, float density) {
        boolean isValidWidth = width > 0;
        boolean isValidHeight = height > 0;
        boolean isValidDensity = density > 0;
        return isValidWidth && isValidHeight && isValidDensity;
    }
}
