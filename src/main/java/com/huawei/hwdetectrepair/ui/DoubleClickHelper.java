/*
 * Rejects repeated clicks on the same view for 800 ms after a click is accepted.
 */
package com.huawei.hwdetectrepair.ui;

import android.os.Handler;
import android.view.View;

import com.huawei.hwdetectrepair.commonlibrary.utils.CollectionUtils;

import java.util.Collection;

public class DoubleClickHelper {
    private final static long TIME = 800;
    private final Collection<View> mViewCollection = CollectionUtils.set();

    /**
     * 判断是否可以点击
     *
     * @param view 点击的按钮
     * @return boolean
     */
    public boolean isCanClick(View view) {
        if (view == null) {
            return false;
        }
        Handler handler = view.getHandler();
        if (handler == null) {
            return false;
        }
        // A view stays in the set from an accepted click until the delayed removal runs on its
        // handler. A view with no handler, as when it is not attached to a window, is never
        // accepted.
        if (mViewCollection.contains(view)) {
            return false;
        }
        mViewCollection.add(view);
        handler.postDelayed(() -> mViewCollection.remove(view), TIME);
        return true;
    }
}
