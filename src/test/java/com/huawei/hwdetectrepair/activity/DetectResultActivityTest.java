/*
 * Seeds the shared result saver with three battery faults, opens the fault screen on them under
 * the power class, and drives its auto-repair and manual-repair lists by clicking buttons in
 * freshly bound row holders. The helpers find the first RecyclerView under a container and bind a
 * holder for one position, so a click runs the adapter's own listeners without a laid-out row.
 * Repair results travel through a ConnectionService instance that is registered with the shadow
 * application for binding before the activity is built.
 */
package com.huawei.hwdetectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.ui.adapter.AutoRepairView;
import com.huawei.hwdetectrepair.ui.adapter.CheckResultItem;
import com.huawei.hwdetectrepair.utils.FaultMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The fault screen's repair actions: auto repair, the fix advice page and the jump to settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectResultActivityTest {
    @Test
    public void faultScreenRunsEachRepairAction() {
        // The screen shows the saved faults that have a description, each handled as its whitelist
        // entry says (read as the detection presenters prepare it).
        Context context = RuntimeEnvironment.getApplication();
        // Loaded before any fault is saved or the screen is built, so the mappings are in place
        // when the faults below are handled.
        RepairIdMap.initRepairMap(context);
        FaultMap.loadRes(context);
        // The saver is reset to the run's modules as a detection run starts, which drops earlier results.
        String module = "battery";
        // The factory hands back a shared saver, so it may still hold results from earlier tests
        // until the reset on the next line.
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(0);
        saver.resetResultSaver(Collections.singletonList(module));
        // With these three faults saved, the auto-repair list must offer at least one clickable
        // row and the manual list two, at positions 0 and 1.
        saver.addFaultRepairResult(module, "820005003", "noSuchRepair", "", DetectResultSaver.LVL_ERR);
        saver.addFaultAdvice(module, "820005001", "", DetectResultSaver.LVL_ERR);
        saver.addFaultAdvice(module, "820002019", "", DetectResultSaver.LVL_ERR);
        // A repair's result is committed through the app's connection service.
        ConnectionService connection = Robolectric.buildService(ConnectionService.class).create().get();
        // Makes the shadow application answer a bindService call for this component with the
        // created service's binder; it is registered before the screen is built because the screen
        // may bind while starting.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(context, ConnectionService.class), connection.onBind(new Intent()));
        // Copied into an ArrayList so the list can go into the intent as a Serializable extra.
        ArrayList<SelfDetectResult> faults = new ArrayList<>(saver.getSelfDetectionResult());
        Intent intent = new Intent().putExtra("resultList", faults).putExtra("detectClass", "power");
        Activity activity = Robolectric.buildActivity(DetectResultActivity.class, intent).setup().get();
        // Runs the main-thread work queued during setup so both lists are filled before buttons
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // Auto repair hands the checked item to the repair manager, whose answer refreshes its state.
        AutoRepairView autoView = activity.findViewById(R.id.auto_repair_view);
        // Clicks the first row whose layout has the auto-repair button; the item's state is then
        // read from the view's data, not from the bound holder.
        tapIn(autoView, R.id.auto_repair_button);
        // Lets the repair manager's answer, delivered on the main looper, update the item before
        // its state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        CheckResultItem repaired = autoView.getData().get(0);
        assertEquals("optimized_no", repaired.getState());

        View manual = activity.findViewById(R.id.manual_repair_view);
        // Jump to settings opens the activity its handle action names; view advice opens the fix advice page.
        Set<String> started = new HashSet<>();
        // Each click starts one activity, read off the shadow's queue; a set is compared so the
        // check does not depend on which of the two rows comes first.
        for (int position = 0; position < 2; position++) {
            tapIn(manual, R.id.manual_repair_button, position);
            started.add(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList("com.android.settings.Settings$PowerUsageSummaryActivity",
            FixAdvicesActivity.class.getName())), started);
    }

    /**
     * Binds every position in turn and clicks at the first whose row has the button; rows of a
     * type without it are skipped, and no such row fails the test.
     */
    private static void tapIn(View parent, int buttonId) {
        RecyclerView list = findList(parent);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            if (tapAt(list, buttonId, position)) {
                return;
            }
        }
        throw new AssertionError("no button");
    }

    /**
     * Clicks the button at one given position and fails when that row has no such button or the
     * click reaches no listener.
     */
    private static void tapIn(View parent, int buttonId, int position) {
        if (!tapAt(findList(parent), buttonId, position)) {
            throw new AssertionError("no button at " + position);
        }
    }

    /**
     * Creates and binds a holder outside the list's layout, so the click runs whatever listener
     * binding set; performClick returns false when no click listener is attached, and so does a
     * row without the button.
     */
    private static boolean tapAt(RecyclerView list, int buttonId, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        View button = holder.itemView.findViewById(buttonId);
        return button != null && button.performClick();
    }

    /**
     * Depth-first search that returns the first RecyclerView in child order, checking the view
     * itself first, or null when there is none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

