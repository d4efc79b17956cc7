package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendor framework widget HwToolbarMenuView, which no registry serves: a plain
 * framework ActionMenuView.
 */
public class HwToolbarMenuView extends android.widget.ActionMenuView {
    public HwToolbarMenuView(Context context) {
        super(context);
    }

    public HwToolbarMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
