package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendor framework widget ImageView, which no registry serves: a plain framework
 * ImageView.
 */
public class ImageView extends android.widget.ImageView {
    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
