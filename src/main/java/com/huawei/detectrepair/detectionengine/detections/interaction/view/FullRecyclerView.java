/*
 * RecyclerView that measures its height as if space were nearly unlimited, so every item is laid
 * out at full height.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 全展开列表view
 *
 */
public class FullRecyclerView extends RecyclerView {
    private static final int NUM = 2;

    public FullRecyclerView(Context context) {
        this(context, null);
    }

    public FullRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // 高度取最大可用值，使列表完全展开
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> NUM, MeasureSpec.AT_MOST);
        // MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 (536870911) is
        // the largest size that fits; the parent's height spec is ignored.
        super.onMeasure(widthSpec, expandSpec);
    }
}
