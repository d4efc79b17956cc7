package com.huawei.android.app;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the vendor framework's ActionBarEx: the app bar background is the action bar's
 * background drawable.
 */
public class ActionBarEx {
    private ActionBarEx() {
    }

    public static void setAppbarBackground(ActionBar actionBar, Drawable background) {
        actionBar.setBackgroundDrawable(background);
    }
}
