/*
 * Scroll view that handles touches only when its first child is taller than itself; with short
 * content it leaves touch events unconsumed.
 */
package com.huawei.detectrepair.detectionengine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 带有滚动条的ScrollView，只限于有层叠关系才能工滚动.
 */
public class TextScrollView extends ScrollView {
    private static final String TAG = "TextScrollView";
    /**
     * 构造函数.
     * @param context 上下文信息
     * @param attrs 属性
     */
    public TextScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * 只允许有层叠关系才允许滑动.
     * @param evt MotionEvent
     * @return 是否允许当前触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Needs a child at index 0. With taller content, scrolling runs and the event is consumed;
        // otherwise false is returned without scrolling.
        if (getMeasuredHeight() < getChildAt(0).getHeight()) {
            super.onTouchEvent(evt);
            return true;
        } else {
            return false;
        }
    }
}
