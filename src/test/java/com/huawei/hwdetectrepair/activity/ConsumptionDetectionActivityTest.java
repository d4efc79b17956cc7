package com.huawei.hwdetectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.huawei.hwdetectrepair.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The power consumption screen opens with its consumption page, the prompt image laid out as the empty page.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumptionDetectionActivityTest {
    @Test
    public void consumptionScreenOpensItsPage() {
        FragmentActivity activity = Robolectric.buildActivity(ConsumptionDetectionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View image = activity.findViewById(R.id.prompt_image);
        assertTrue(image.getLayoutParams() instanceof RelativeLayout.LayoutParams);
        // this host reports no power statistics support: the page says so
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fail_layout).getVisibility());
        assertEquals(activity.getString(R.string.consumption_detection_and_optimization),
            activity.getActionBar().getTitle().toString());
    }
}
