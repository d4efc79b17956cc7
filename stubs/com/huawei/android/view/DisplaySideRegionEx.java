package com.huawei.android.view;

import android.graphics.Rect;

/**
 * Stand-in for the vendor framework's region of a curved ("waterfall") screen edge: its safe insets.
 */
public class DisplaySideRegionEx {
    private final Rect mSafeInsets;

    public DisplaySideRegionEx(Rect safeInsets) {
        mSafeInsets = safeInsets;
    }

    public Rect getSafeInsets() {
        return mSafeInsets;
    }
}
