package com.huawei.uikit.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

/**
 * Stand-in for the vendor UI kit's HwColumnRelativeLayout, which no registry serves: a
 * RelativeLayout whose width, once a column type is set,
 * is capped at that type's widest column width.
 */
public class HwColumnRelativeLayout extends RelativeLayout {
    private static final int TYPE_NOT_SET = Integer.MIN_VALUE;

    private int mColumnType = TYPE_NOT_SET;

    public HwColumnRelativeLayout(Context context) {
        super(context);
    }

    public HwColumnRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwColumnRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the column type whose widest width caps this layout's width.
     *
     * @param columnType the column type, as in HwColumnSystem
     */
    public void setColumnType(int columnType) {
        mColumnType = columnType;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = widthMeasureSpec;
        if (mColumnType != TYPE_NOT_SET) {
            HwColumnSystem columnSystem = new HwColumnSystem(getContext());
            columnSystem.setColumnType(mColumnType);
            int maxWidth = columnSystem.getMaxColumnWidth();
            if (maxWidth > 0 && maxWidth < MeasureSpec.getSize(widthMeasureSpec)) {
                widthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
            }
        }
        super.onMeasure(widthSpec, heightMeasureSpec);
    }
}
