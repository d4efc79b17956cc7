/*
 * Starts the launcher activity three ways and checks which screen it shows: the launcher intent
 * gives a two-page pager whose automatic page fills its list with results, a plain build lets the
 * manual page run a test screen and take its result, and a detectClass deep link shows one
 * detection fragment and then opens the result screen. Detection answers arrive off the main
 * thread, so waitForMainLooper alternates sleeping and draining the main looper until a condition
 * holds; the quick-detection test reuses it. The controller field lets tearDown destroy the screen
 * a test stored there.
 */
package com.huawei.hwdetectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionUtils;
import com.huawei.hwdetectrepair.ui.fragment.AutomaticFragment;
import com.huawei.hwdetectrepair.ui.fragment.DetectNormalFragment;
import com.huawei.hwdetectrepair.ui.fragment.FaultDisplayFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The launcher: the smart detection screen with its automatic and manual pages, or one class of
 * detection when a detectClass is given.
 */
@RunWith(RobolectricTestRunner.class)
public class IntelligentDetectionActivityTest {
    /**
     * JUnit makes a new instance per test, so this is null unless the running test assigned it.
     */
    private ActivityController<IntelligentDetectionActivity> mController;

    /**
     * The screen goes away as a user leaving it would: its detection fragments stop the run they started,
     * which would otherwise keep the shared pool's threads in later tests.
     */
    @After
    public void tearDown() {
        // Null when the test stored no controller, as the deep-link test does not.
        if (mController != null) {
            mController.destroy();
        }
    }

    @Test
    public void launcherRunsTheSmartDetection() throws Exception {
        // Granted before the screen is built, since this test expects the detection pager to come
        // up and start detecting.
        grantPermissionGroups("LOCATION", "STORAGE");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher activity the package manager finds for this package must be this
        // class.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
            .queryIntentActivities(main, 0);
        assertEquals(IntelligentDetectionActivity.class.getName(), launchers.get(0).activityInfo.name);

        // Built from the launcher intent and kept so tearDown can stop the detection it starts.
        mController = Robolectric.buildActivity(IntelligentDetectionActivity.class, main);
        Activity activity = mController.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.detection_view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        // The tag ends in page position 0, so it names the fragment the pager adapter made for its
        // first page.
        Fragment automatic = activity.getFragmentManager().findFragmentByTag("android:switcher:2131362146:0");
        assertTrue(automatic instanceof AutomaticFragment);
        // In the default mode the single-class container stays hidden behind the pager.
        assertEquals(View.GONE, activity.findViewById(R.id.normal_fragment).getVisibility());

        // Loading the automatic items starts their detection; a row then shows its result.
        RecyclerView items = activity.findViewById(R.id.auto_detect_list);
        // Detection reports from other threads, so this polls until some row binds with its status
        // view visible.
        waitForMainLooper(() -> isAnyResultShown(items));
    }

    /**
     * Binds each position into a fresh holder and reports whether any shows its status view; an
     * empty adapter gives false, which keeps the wait going.
     */
    private static boolean isAnyResultShown(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            if (holder.itemView.findViewById(R.id.detect_status).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void manualTabRunsATestScreenAndShowsItsResult() throws Exception {
        mController = Robolectric.buildActivity(IntelligentDetectionActivity.class);
        Activity activity = mController.setup().get();
        ViewPager pager = activity.findViewById(R.id.detection_view_pager);
        // Switches to the manual page, whose list fills later; the wait below polls its group
        // count.
        pager.setCurrentItem(1);
        waitForMainLooper(() -> ((ExpandableListView) activity.findViewById(R.id.manual_detect_list))
            .getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListView list = activity.findViewById(R.id.manual_detect_list);
        // Builds the first group's row from the adapter and clicks it as list position 0, which
        // must start that item's test screen for a result.
        View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(started.intent.getComponent().getClassName().startsWith(
            "com.huawei.detectrepair.detectionengine.detections.interaction."));
        // Feeds RESULT_OK back with no data as if the test screen passed, then drains the main
        // looper so the row can update.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh group view reflects the updated item, so its status text must be the manual pass
        // string.
        View shown = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals(activity.getString(R.string.manual_initial_normal),
            ((TextView) shown.findViewById(R.id.manual_item_status)).getText().toString());
    }

    /**
     * Stores each group as granted under the platform prefix; for example "LOCATION" becomes
     * android.permission-group.LOCATION.
     */
    static void grantPermissionGroups(String... groups) {
        for (String group : groups) {
            PermissionUtils.getInstance(RuntimeEnvironment.getApplication())
                .setPermissionStatus("android.permission-group." + group, true);
        }
    }

    /**
     * Checks first, so a condition already true returns at once; otherwise polls up to 3000 rounds
     * of a 20 ms sleep plus a looper drain, about 60 s of sleeping, and the final assert fails the
     * test if the condition never held.
     */
    static void waitForMainLooper(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void detectClassDeepLinkDetectsOneClassAndShowsItsResult() throws Exception {
        // The query carries detectClass=power; the checks below expect it to select the
        // single-class fragment and hide the pager.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("hwdetectrepair://detect?detectClass=power&from=venus"));
        Activity activity = Robolectric.buildActivity(IntelligentDetectionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.normal_fragment).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.detection_view_pager).getVisibility());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.normal_fragment) instanceof DetectNormalFragment);

        // Polls like waitForMainLooper but consumes each started activity, skipping any that is
        // not the result screen, until that screen's intent appears or the 3000 rounds run out.
        Intent result = null;
        for (int i = 0; i < 3000 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                && DetectResultActivity.class.getName().equals(next.getComponent().getClassName())) {
                result = next;
            }
        }
        assertEquals("power", result.getStringExtra("detectClass"));
        List<?> faults = (List<?>) result.getSerializableExtra("resultList");
        // Built from the captured intent so the result screen receives the same extras the run
        // put.
        Activity resultScreen = Robolectric.buildActivity(DetectResultActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = resultScreen.getFragmentManager().findFragmentById(R.id.result_fragment);
        // The fault fragment must appear exactly when the run passed a non-empty fault list; a
        // missing or empty list expects some other fragment.
        assertEquals(faults != null && !faults.isEmpty(), shown instanceof FaultDisplayFragment);
    }
}
