package com.huawei.uikit.hwcolumnlayout.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View.MeasureSpec;
import android.widget.Button;

import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A button column layout is capped at the column width, gives a lone button the column's minimum
 * width, and keeps reporting the button type once a second button turns it into a two-button row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HwColumnLinearLayoutTest {
    private static final int BUTTON_TYPE = 1;
    /**
     * The parent is wider than any column, so the measured width shows the column cap and not the
     * parent.
     */
    private static final int WIDE_PARENT = 5000;

    @Test
    public void buttonLayoutFollowsColumnWidths() {
        Context context = RuntimeEnvironment.getApplication();
        // A separate column system of the same type gives the expected widths.
        HwColumnSystem columns = new HwColumnSystem(context);
        columns.setColumnType(BUTTON_TYPE);
        HwColumnLinearLayout layout = new HwColumnLinearLayout(context);
        layout.setColumnType(BUTTON_TYPE);
        Button button = new Button(context);
        layout.addView(button);

        int widthSpec = MeasureSpec.makeMeasureSpec(WIDE_PARENT, MeasureSpec.EXACTLY);
        // The height is unspecified so that it never constrains the measure.
        layout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(columns.getMaxColumnWidth(), layout.getMeasuredWidth());
        assertEquals(columns.getMinColumnWidth(), button.getMinimumWidth());

        // A second button turns the layout into a two-button row, and its column type must stay
        // unchanged.
        layout.addView(new Button(context));
        layout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(BUTTON_TYPE, layout.getColumnType());
    }
}
