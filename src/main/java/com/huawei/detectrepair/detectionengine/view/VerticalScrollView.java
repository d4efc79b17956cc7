/*
 * Scroll view that also reports horizontal swipes. While a gesture's total horizontal travel
 * exceeds its vertical travel, each MOVE event calls the listener: onSwipeNext for net rightward
 * movement, onSwipeBefore otherwise. The event is still passed on to ScrollView.
 */
package com.huawei.detectrepair.detectionengine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * VerticalScrollView.
 */
public class VerticalScrollView extends ScrollView {
    /**
     * Last seen position, used as the start point of the next MOVE delta.
     */
    private float mEndX;

    private float mEndY;

    /**
     * mDistanceX and mDistanceY sum absolute travel since DOWN; mSwipeDistanceX sums signed x
     * travel.
     */
    private float mDistanceX;

    private float mSwipeDistanceX;

    private float mDistanceY;

    private TouchListen mTouchListen;

    /**
     * VerticalScrollView Listener Interface.
     */
    public interface TouchListen {

        void onSwipeBefore();

        void onSwipeNext();
    }

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        int action = evt.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets all totals.
                mDistanceX = 0f;
                mDistanceY = 0f;
                mSwipeDistanceX = 0f;
                mEndX = evt.getX();
                mEndY = evt.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = evt.getX();
                float currentY = evt.getY();
                mDistanceX += Math.abs(currentX - mEndX);
                mSwipeDistanceX += (currentX - mEndX);
                mDistanceY += Math.abs(currentY - mEndY);
                mEndX = currentX;
                mEndY = currentY;
                // Example: moves of (+30, +5) then (+20, -5) total 50 on x and 10 on y, with
                // signed x at +50, so onSwipeNext fires. It fires again on each later MOVE while x
                // travel stays ahead.
                if (mDistanceY < mDistanceX) {
                    return horizontalSwipe(evt);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(evt);
    }

    private boolean horizontalSwipe(MotionEvent evt) {
        if (mTouchListen != null) {
            // Zero net movement counts as a backward swipe.
            if (mSwipeDistanceX > 0) {
                mTouchListen.onSwipeNext();
            } else {
                mTouchListen.onSwipeBefore();
            }
        }
        return super.onTouchEvent(evt);
    }

    /**
     * Passing null removes the listener; swipes then go only to ScrollView.
     */
    public void setTouchListen(TouchListen listen) {
        mTouchListen = listen;
    }
}
