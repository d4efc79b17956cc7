package com.huawei.uikit.hwcolumnsystem;

import android.content.Context;

/**
 * Stand-in for the vendor UI kit's HwColumnSystem under its older package name, which no registry
 * serves: the same grid as the widget package's HwColumnSystem.
 */
public class HwColumnSystem extends com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem {
    public HwColumnSystem(Context context) {
        super(context);
    }
}
