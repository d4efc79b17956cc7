package com.huawei.uikit.hwfloatingactionbutton.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendor UI kit's HwFloatingActionButton, which no registry serves: the project's
 * own support-library HwFloatingActionButton under the UI kit's name.
 */
public class HwFloatingActionButton extends com.huawei.support.widget.HwFloatingActionButton {
    public HwFloatingActionButton(Context context) {
        super(context);
    }

    public HwFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
