package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;


/**
 * Stand-in for the vendor framework widget HwToolbar, which no registry serves: a plain framework
 * Toolbar, which has no
 * separate icon layout.
 */
public class HwToolbar extends android.widget.Toolbar {
    public HwToolbar(Context context) {
        super(context);
    }

    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the layout holding the start icon and the titles; the framework Toolbar has none.
     *
     * @return null
     */
    public View getIconLayout() {
        return null;
    }
}
