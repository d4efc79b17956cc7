/*
 * Drives the quick detection activity built from DetectionRecord lists: a gravity item plus a
 * vibrator item runs until a dialog hands over to the manual screen, whose controls are clicked
 * until the result screen starts, and a lone battery item finishes the run with RESULT_OK. Two
 * further tests call the result screen's static entry and its fragment switch directly, with a
 * fault seeded in the shared result saver. Waiting reuses the polling helper of
 * IntelligentDetectionActivityTest.
 */
package com.huawei.hwdetectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.CombineBaseFragment;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;
import com.huawei.hwdetectrepair.records.DetectionRecord;
import com.huawei.hwdetectrepair.ui.fragment.DetectionResultFragment;
import com.huawei.hwdetectrepair.ui.fragment.FaultDisplayFragment;
import com.huawei.hwdetectrepair.utils.FaultMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Quick detection runs the automatic items, then hands on to the manual test screens; a finished
 * run opens the result screen with its records.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickIntelligentDetectionActivityTest {
    /**
     * Runs at a 411 by 891 dp screen, the size at which the answer buttons' height check below is
     * made.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void quickRunGoesFromAutomaticToManualItems() throws Exception {
        ArrayList<DetectionRecord> records = new ArrayList<>();
        // The gravity record names a task class and the vibrator record a fragment class, giving
        // the run one automatic and one manual item.
        records.add(new DetectionRecord("gravity", "auto_initial_gravity", "GravityDetectionTask",
            RuntimeEnvironment.getApplication()));
        records.add(new DetectionRecord("vibrator", "auto_initial_vibrator", null, "VibratorFragment",
            RuntimeEnvironment.getApplication()));
        // re_detect is set false here, while the battery test leaves the extra unset.
        Intent intent = QuickIntelligentDetectionActivity.createIntent(RuntimeEnvironment.getApplication(), records)
            .putExtra("re_detect", false);
        Activity activity = Robolectric.buildActivity(QuickIntelligentDetectionActivity.class, intent).setup().get();

        // The dialog appears once the automatic part is done; its neutral button moves the run on
        // to the manual item's fragment.
        IntelligentDetectionActivityTest.waitForMainLooper(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog autoFinished = ShadowAlertDialog.getLatestAlertDialog();
        autoFinished.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        IntelligentDetectionActivityTest.waitForMainLooper(() ->
            activity.getFragmentManager().findFragmentById(R.id.normal_fragment) instanceof CombineBaseFragment);

        // The last manual item is started and passed; the run then opens its result screen.
        View fragment = activity.getFragmentManager().findFragmentById(R.id.normal_fragment).getView();
        // A one-element array because the lambda can capture only effectively final locals but
        // must keep the intent across polls.
        Intent[] result = new Intent[1];
        IntelligentDetectionActivityTest.waitForMainLooper(() -> {
            // Each poll clicks whichever of these controls is shown, so the manual screen steps
            // from its start control to an answer; ids absent from the current layout are skipped.
            for (int id : new int[] {R.id.circle_frame, R.id.progress_indicator, R.id.fourbt_button1, R.id.twobt_button6}) {
                View button = fragment.findViewById(id);
                if (button != null && button.isShown()) {
                    // the answer has room for its words between the picture frame and the item list
                    assertTrue(!(button instanceof TextView) || button.getHeight() >= ((TextView) button)
                        .getLineHeight() + button.getPaddingTop() + button.getPaddingBottom());
                    button.performClick();
                }
            }
            // Keeps the first started activity once seen, so later polls do not read the queue
            // again.
            result[0] = result[0] == null ? shadowOf(activity).getNextStartedActivity() : result[0];
            return result[0] != null;
        });
        assertEquals(IntelligentDetectResultActivity.class.getName(), result[0].getComponent().getClassName());
        // The quick screen finishes itself after handing on to the result screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reDetectRunOfAGroupedItemReturnsItsResult() throws Exception {
        // The battery item is shown through its group row, not a row of its own; its result still ends the run.
        ArrayList<DetectionRecord> records = new ArrayList<>();
        // A single battery task record; the wait below polls until the run finishes the activity.
        records.add(new DetectionRecord("battery", "auto_initial_battery", "BatteryDetectionTask",
            RuntimeEnvironment.getApplication()));
        Intent intent = QuickIntelligentDetectionActivity.createIntent(RuntimeEnvironment.getApplication(), records);
        Activity activity = Robolectric.buildActivity(QuickIntelligentDetectionActivity.class, intent).setup().get();

        // The run must end on its own, with its result code set, without any click.
        IntelligentDetectionActivityTest.waitForMainLooper(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void finishedRunOpensTheResultScreen() {
        // A faulty item whose fault the whitelist lists: "view solution" shows the fault screen.
        // The maps are loaded as the quick run's presenter loads them.
        RepairIdMap.initRepairMap(RuntimeEnvironment.getApplication());
        FaultMap.loadRes(RuntimeEnvironment.getApplication());
        // Saver 0 is shared, so it is reset to the one gravity module before this test's fault is
        // added.
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(0);
        saver.resetResultSaver(Collections.singletonList("gravity"));
        // One gravity fault with its advice id at error level, for the fault screen to show.
        saver.addFaultAdvice("gravity", "845001001", "545001001", DetectResultSaver.LVL_ERR);
        DetectionRecord gravity = new DetectionRecord("gravity", "auto_initial_gravity", "GravityDetectionTask",
            RuntimeEnvironment.getApplication());
        // The record's status is set to 3 directly, without running its task.
        gravity.setStatus(3);
        // Built but not set up: the static call only needs an activity to start the next screen
        // from.
        Activity quick = Robolectric.buildActivity(QuickIntelligentDetectionActivity.class).get();
        // Starts the result screen for the records with run id tx-1; the shadow records the intent
        // instead of launching it.
        IntelligentDetectResultActivity.skipNewDetectResultActivity(quick, Collections.singletonList(gravity), "tx-1");
        Intent result = shadowOf(quick).getNextStartedActivity();
        assertEquals(IntelligentDetectResultActivity.class.getName(), result.getComponent().getClassName());

        // Built from the captured intent so it sees the extras the static call put.
        Activity resultScreen = Robolectric.buildActivity(IntelligentDetectResultActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(resultScreen.getFragmentManager().findFragmentById(R.id.result_fragment)
            instanceof DetectionResultFragment);
        // Clicking the need-repair view must swap the result fragment for the fault fragment in
        // the same container.
        resultScreen.findViewById(R.id.tv_need_repair).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(resultScreen.getFragmentManager().findFragmentById(R.id.result_fragment) instanceof FaultDisplayFragment);
    }

    @Test
    public void recreatedResultScreenKeepsTheRunId() {
        // Only the run id is given; recreate then restarts the screen as a configuration change
        // would before the fragment switch.
        Intent intent = new Intent().putExtra("transactionid", "tx-1");
        IntelligentDetectResultActivity resultScreen = Robolectric.buildActivity(
            IntelligentDetectResultActivity.class, intent).setup().recreate().get();
        // Shows the next fragment directly; its arguments must still carry the id after the
        // restart.
        resultScreen.skipResultCheckFragment();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tx-1", resultScreen.getFragmentManager().findFragmentById(R.id.result_fragment)
            .getArguments().getString("transactionid"));
    }
}
