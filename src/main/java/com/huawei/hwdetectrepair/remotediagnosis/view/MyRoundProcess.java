package com.huawei.hwdetectrepair.remotediagnosis.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rolling percentage in the middle of the remote detection screen.
 */
public class MyRoundProcess extends RollingView {
    /**
     * This adds nothing to RollingView. The three constructors let it be built in code or inflated
     * from a layout.
     */
    public MyRoundProcess(Context context) {
        super(context);
    }

    public MyRoundProcess(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRoundProcess(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
