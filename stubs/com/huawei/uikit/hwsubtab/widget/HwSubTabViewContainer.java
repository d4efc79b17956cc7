package com.huawei.uikit.hwsubtab.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Stand-in for the vendor UI kit's HwSubTabViewContainer, which no registry serves: a horizontal
 * scroller holding the strip of sub tab views, which draws an indicator line under the selected
 * tab and slides it, and the scroll, to a newly selected tab.
 */
public class HwSubTabViewContainer extends HorizontalScrollView {
    private static final int ANIMATION_DURATION = 250;
    private static final float HALF = 0.5f;

    private final SlidingTabStrip mTabStrip;
    private ValueAnimator mScrollAnimator;

    public HwSubTabViewContainer(Context context) {
        this(context, null);
    }

    public HwSubTabViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwSubTabViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns the strip that holds the tab views.
     *
     * @return the strip
     */
    public SlidingTabStrip getTabStrip() {
        return mTabStrip;
    }

    /**
     * Takes the margin on each side of a tab view; the tab views carry it in their layout
     * params, so the strip measures and places them with it and needs nothing more.
     *
     * @param margin the margin in pixels
     */
    public void setSubTabItemMargin(int margin) {
    }

    /**
     * Puts the indicator and the scroll at once between a tab and the next one.
     *
     * @param position the tab
     * @param positionOffset how far towards the next tab, 0 to 1
     */
    public void setScrollPosition(int position, float positionOffset) {
        if (position < 0 || position >= mTabStrip.getChildCount()) {
            return;
        }
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        mTabStrip.setIndicatorPosition(position, positionOffset);
        scrollTo(getScrollXForTab(position, positionOffset), 0);
    }

    /**
     * Slides the indicator and the scroll to a tab.
     *
     * @param position the tab
     */
    public void animateToTab(int position) {
        if (position < 0 || position >= mTabStrip.getChildCount()) {
            return;
        }
        if (!isLaidOut()) {
            setScrollPosition(position, 0);
            return;
        }
        final int startX = getScrollX();
        final int targetX = getScrollXForTab(position, 0);
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        mScrollAnimator = ValueAnimator.ofFloat(0f, 1f);
        mScrollAnimator.setInterpolator(HwAnimationUtils.fastOutSlowInInterpolator);
        mScrollAnimator.setDuration(ANIMATION_DURATION);
        mScrollAnimator.addUpdateListener(animator ->
                scrollTo(HwAnimationUtils.lerp(startX, targetX, animator.getAnimatedFraction()), 0));
        mScrollAnimator.start();
        mTabStrip.animateIndicatorTo(position);
    }

    private int getScrollXForTab(int position, float positionOffset) {
        View selected = mTabStrip.getChildAt(position);
        View next = mTabStrip.getChildAt(position + 1);
        int selectedWidth = selected == null ? 0 : selected.getWidth();
        int nextWidth = next == null ? 0 : next.getWidth();
        int left = selected == null ? 0 : selected.getLeft();
        return left + selectedWidth / 2 + (int) ((selectedWidth + nextWidth) * positionOffset * HALF)
                - getWidth() / 2;
    }

    /**
     * The row of tab views; it draws the indicator under the selected one.
     */
    public class SlidingTabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private int mIndicatorHeight;
        private int mIndicatorPadding;
        private int mIndicatorMargin;
        private int mSelectedPosition;
        private float mSelectionOffset;
        private int mIndicatorLeft = -1;
        private int mIndicatorRight = -1;
        private ValueAnimator mIndicatorAnimator;

        SlidingTabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        /**
         * Sets the gap between the indicator and the strip's bottom.
         *
         * @param margin the gap in pixels
         */
        public void setSelectedIndicatorMargin(int margin) {
            mIndicatorMargin = margin;
            invalidate();
        }

        /**
         * Sets the indicator's thickness.
         *
         * @param height the thickness in pixels
         */
        public void setSelectedIndicatorHeight(int height) {
            mIndicatorHeight = height;
            invalidate();
        }

        /**
         * Sets how far the indicator stays in from each side of its tab.
         *
         * @param padding the inset in pixels
         */
        public void setSelectedIndicatorPadding(int padding) {
            mIndicatorPadding = padding;
            updateIndicator();
        }

        /**
         * Sets the indicator's colour.
         *
         * @param color the colour
         */
        public void setSelectedIndicatorColor(int color) {
            mIndicatorPaint.setColor(color);
            invalidate();
        }

        void setIndicatorPosition(int position, float positionOffset) {
            if (mIndicatorAnimator != null) {
                mIndicatorAnimator.cancel();
            }
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            updateIndicator();
        }

        void animateIndicatorTo(final int position) {
            View target = getChildAt(position);
            if (target == null || mIndicatorLeft < 0) {
                setIndicatorPosition(position, 0);
                return;
            }
            final int startLeft = mIndicatorLeft;
            final int startRight = mIndicatorRight;
            final int targetLeft = target.getLeft() + mIndicatorPadding;
            final int targetRight = target.getRight() - mIndicatorPadding;
            if (mIndicatorAnimator != null) {
                mIndicatorAnimator.cancel();
            }
            mSelectedPosition = position;
            mSelectionOffset = 0;
            mIndicatorAnimator = ValueAnimator.ofFloat(0f, 1f);
            mIndicatorAnimator.setInterpolator(HwAnimationUtils.fastOutSlowInInterpolator);
            mIndicatorAnimator.setDuration(ANIMATION_DURATION);
            mIndicatorAnimator.addUpdateListener(animator -> {
                float fraction = animator.getAnimatedFraction();
                setIndicatorBounds(HwAnimationUtils.lerp(startLeft, targetLeft, fraction),
                        HwAnimationUtils.lerp(startRight, targetRight, fraction));
            });
            mIndicatorAnimator.start();
        }

        private void updateIndicator() {
            View selected = getChildAt(mSelectedPosition);
            if (selected == null || selected.getWidth() <= 0) {
                setIndicatorBounds(-1, -1);
                return;
            }
            int left = selected.getLeft() + mIndicatorPadding;
            int right = selected.getRight() - mIndicatorPadding;
            View next = getChildAt(mSelectedPosition + 1);
            if (mSelectionOffset > 0f && next != null) {
                left = HwAnimationUtils.lerp(left, next.getLeft() + mIndicatorPadding, mSelectionOffset);
                right = HwAnimationUtils.lerp(right, next.getRight() - mIndicatorPadding, mSelectionOffset);
            }
            setIndicatorBounds(left, right);
        }

        private void setIndicatorBounds(int left, int right) {
            if (left != mIndicatorLeft || right != mIndicatorRight) {
                mIndicatorLeft = left;
                mIndicatorRight = right;
                invalidate();
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (mIndicatorAnimator == null || !mIndicatorAnimator.isRunning()) {
                updateIndicator();
            }
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (mIndicatorLeft >= 0 && mIndicatorRight > mIndicatorLeft) {
                int bottom = getHeight() - mIndicatorMargin;
                canvas.drawRect(mIndicatorLeft, bottom - mIndicatorHeight, mIndicatorRight, bottom, mIndicatorPaint);
            }
        }
    }
}
