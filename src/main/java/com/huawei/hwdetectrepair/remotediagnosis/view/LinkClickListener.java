package com.huawei.hwdetectrepair.remotediagnosis.view;

import android.view.View;

/**
 * Click on the link listener
 */
@FunctionalInterface
public interface LinkClickListener {
    /**
     * Gets the clicked view and the URL the span was created with.
     */
    void onClick(View widget, String url);
}
