/*
 * Rounds only the top corners of the given view by clipping it to a rounded outline whose bottom
 * edge sits one corner radius below the view. onLayout recomputes the outline rect from the view's
 * size and from its horizontal position against the root view. The outline provider is replaced
 * only when that rect differs from the last one applied.
 */
package com.huawei.hwdetectrepair.config;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowInsets;

import com.huawei.hwdetectrepair.R;

/**
 * 自定义top角的view
 *
 */
public class TopCornerHelper {
    private static final String TAG = "TopCornerHelper";

    /**
     * getLocationInWindow fills an array of two entries, x then y.
     */
    private static final int LOCATION_SIZE = 2;

    private final View mView;

    /**
     * Corner radius in pixels, read once from the card corner dimension resource.
     */
    private final int mRadius;

    /**
     * Last outline rect applied; null until the first layout, so the first updateOutline always
     * installs an outline.
     */
    private Rect mRect;

    public TopCornerHelper(View view, Context context) {
        mView = view;
        Resources resources = context.getResources();
        mRadius = resources.getDimensionPixelSize(R.dimen.emui_corner_radius_card);
    }

    public void onLayout() {
        updateOutline();
    }

    public void onApplyWindowInsets(WindowInsets insets, Context context) {
    }

    private void updateOutline() {
        Rect rect = getSafeRect(mView);
        int left = rect.left;
        int right = rect.right;
        // 底边向下延伸一个圆角半径，只保留顶部圆角
        Rect outlineRect = new Rect();
        outlineRect.left = left;
        outlineRect.right = mView.getWidth() - right;
        // Example: a 300 by 200 view with radius 16 gives the rect (0, 0, 300, 216), so the bottom
        // rounded corners fall outside the visible area and only the top two show.
        outlineRect.bottom = mView.getHeight() + mRadius;
        // Rect.equals compares all four edges, so an unchanged layout skips rebuilding the
        // provider and invalidating the outline.
        if (!outlineRect.equals(mRect)) {
            setTopCornerOutline(mView, outlineRect, mRadius);
            mRect = outlineRect;
        }
    }

    /*
     * Compares the view's horizontal bounds with the root view's bounds in the window.
     */
    private Rect getSafeRect(View view) {
        Rect rect = new Rect();
        View rootView = view.getRootView();
        // With no root view the empty rect means no horizontal inset on either side.
        if (rootView == null) {
            return rect;
        }
        int[] location = new int[LOCATION_SIZE];
        view.getLocationInWindow(location);
        int viewLeft = location[0];
        int viewRight = viewLeft + view.getWidth();

        // The same location array is reused for the root, so the view's x must be read before this
        // second call overwrites it.
        rootView.getLocationInWindow(location);
        int rootLeft = location[0];
        int rootRight = rootLeft + rootView.getWidth();
        if (viewLeft < rootLeft) {
            rect.left = 0;
        }
        if (viewRight > rootRight) {
            rect.right = 0;
        }
        return rect;
    }

    /**
     * 自定义顶部圆角
     *
     * @param view   view
     * @param outRect outRect
     * @param radius radius
     */
    private static void setTopCornerOutline(View view, final Rect outRect, final int radius) {
        if (view == null || outRect == null) {
            return;
        }
        ViewOutlineProvider topCornerProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(outRect, radius);
            }
        };
        view.setOutlineProvider(topCornerProvider);
        view.setClipToOutline(true);
        view.invalidateOutline();
    }

}
