package com.huawei.uikit.phone.hwsubheader.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendor UI kit's phone HwSubHeader, which no registry serves: the phone variant
 * of the base HwSubHeader.
 */
public class HwSubHeader extends com.huawei.uikit.hwsubheader.widget.HwSubHeader {
    public HwSubHeader(Context context) {
        super(context);
    }

    public HwSubHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwSubHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
