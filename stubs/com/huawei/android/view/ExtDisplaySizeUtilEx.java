package com.huawei.android.view;

import android.graphics.Rect;

/**
 * Stand-in for the vendor framework's safe insets of a curved screen. A screen without curved edges
 * has none (null), as callers already handle.
 */
public class ExtDisplaySizeUtilEx {
    private ExtDisplaySizeUtilEx() {
    }

    public static Rect getDisplaySafeInsets() {
        return null;
    }
}
