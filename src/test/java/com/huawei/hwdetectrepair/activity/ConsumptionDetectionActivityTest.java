package com.huawei.hwdetectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.start.HostFolders;
import com.huawei.hwdetectrepair.start.HostPower;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The power consumption screen opens with its consumption page, the prompt image laid out as the empty page; on a
 * phone whose power statistics hold the day's use it shows each app's use.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumptionDetectionActivityTest {
    /**
     * Bounds the wait at 50 rounds of 50 ms sleep plus 100 ms looper time: 2.5 s real and 5 s
     * looper time.
     */
    private static final int ROUNDS = 50;

    @Before
    public void setUp() {
        // Each test starts from fresh host folders, and they are removed in tearDown.
        HostFolders.fresh();
    }

    @After
    public void tearDown() {
        HostFolders.clean();
    }

    @Test
    // a sandbox of its own: the vendor API level is read once, when the device's build class first loads
    @Config(instrumentedPackages = "com.huawei.android.os")
    public void consumptionScreenShowsTheDaysUseOfEachApp() throws InterruptedException {
        HostPower.take(RuntimeEnvironment.getApplication(), "power:com.example.video=12:40");
        FragmentActivity activity = Robolectric.buildActivity(ConsumptionDetectionActivity.class).setup().get();
        View main = activity.findViewById(R.id.main_layout);
        // The loop ends as soon as the main layout becomes visible, which also covers the checking
        // page's minimum 2 s.
        for (int i = 0; i < ROUNDS && main.getVisibility() != View.VISIBLE; i++) {
            // the statistics load on a worker thread; the checking page stays at least 2 s
            Thread.sleep(50);
            // Advancing looper time lets the delayed switch from the checking page run. The sleep
            // gives the worker thread real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View apps = activity.findViewById(R.id.app_consumption_recyclerView);
        // findViewById returns the first matching view, so these checks read the list's first row.
        assertEquals("Video", ((TextView) apps.findViewById(R.id.name)).getText().toString());
        assertEquals("12% of battery", ((TextView) apps.findViewById(R.id.power_consumption)).getText().toString());
    }

    @Test
    public void consumptionScreenOpensItsPage() {
        FragmentActivity activity = Robolectric.buildActivity(ConsumptionDetectionActivity.class).setup().get();
        // Runs the work posted during setup before the layout is read.
        shadowOf(Looper.getMainLooper()).idle();

        View image = activity.findViewById(R.id.prompt_image);
        assertTrue(image.getLayoutParams() instanceof RelativeLayout.LayoutParams);
        // this host reports no power statistics support: the page says so
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fail_layout).getVisibility());
        assertEquals(activity.getString(R.string.consumption_detection_and_optimization),
            activity.getActionBar().getTitle().toString());
    }
}
