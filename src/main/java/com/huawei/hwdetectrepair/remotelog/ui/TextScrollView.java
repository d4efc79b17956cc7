/*
 * A scroll view that lets touches pass through when its content is shorter than itself.
 * onTouchEvent compares the first child's height with its own measured height; if the child is
 * smaller, it returns false without scrolling so the event is not consumed, and otherwise it
 * scrolls normally.
 */
package com.huawei.hwdetectrepair.remotelog.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 远程日志文本控件
 *
 */
public class TextScrollView extends ScrollView {
    /**
     * 构造参数
     * @param context context
     * @param attrs attrs
     */
    public TextScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 控件动作事件
     * @param ev MotionEvent
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View view = getChildAt(0);
        if (view != null) {
            int height = getMeasuredHeight();
            if (view.getHeight() < height) {
                return false;
            }
        }
        return super.onTouchEvent(ev);
    }
}
