/*
 * Wraps the layout's own background in a QrDrawable and, after every layout pass, hands that
 * drawable a rectangular path matching the bounds of the child with id iv_scan. All three
 * constructors go through initView, so the drawable exists before onLayout calls setSrcPath. When
 * no iv_scan child is found, no new path is passed and the drawable keeps whatever it had.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hwdetectrepair.fielddiagnosis.R;

/**
 * Layout whose background leaves a transparent hole over the scan view.
 */
public class QrLayout extends FrameLayout {
    private QrDrawable mTransRect;

    public QrLayout(@NonNull Context context) {
        super(context);
        initView(context, null, 0);
    }

    public QrLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public QrLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    private void initView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // getBackground returns whatever the super constructor already applied, such as an XML
        // background, so that drawable is the one wrapped.
        mTransRect = new QrDrawable(this.getBackground());
        setBackground(mTransRect);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after the children are positioned, because the child's left, top, right and bottom
        // are only meaningful once layout has placed it.
        resetBackgroundHoleArea();
    }

    @SuppressLint("NewApi")
    private void resetBackgroundHoleArea() {
        View ivScan = findViewById(R.id.iv_scan);
        Path srcPath = null;

        if (ivScan != null) {
            srcPath = new Path();
            // Bounds are relative to this layout, e.g. a child at left 100, top 200, 300 pixels
            // wide and high gives the rectangle 100,200 to 400,500.
            srcPath.addRect(ivScan.getLeft(), ivScan.getTop(), ivScan.getRight(), ivScan.getBottom(), Path.Direction.CW);
        }

        if (srcPath != null) {
            mTransRect.setSrcPath(srcPath);
        }
    }

}
