/*
 * Tests the screen brightness activity across a fold and an unfold. The fold helper sets the
 * vendor fold state, switches the Robolectric width qualifier and pushes a configuration change to
 * the screen. While folded, the latest dialog must be the full-screen prompt. After unfolding, the
 * activity must be the same instance, the prompt must be dismissed, and after 10 s of looper time
 * the first answer button must be shown. The teardown unfolds again, so later tests start
 * unfolded.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * The screen brightness test on the folding phone: folded, it waits under its unfold prompt; unfolded again, it
 * sweeps the brightness and asks for the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class LcdBackLightFoldTest {
    @After
    public void tearDown() {
        HwFoldScreenManagerEx.fold(false);
    }

    /**
     * Sets the fold state before the configuration change, so the screen reads the new state when
     * it handles the change.
     */
    private static void fold(ActivityController<LCDBackLightActivity> screen, boolean isFolded) {
        // the screen the phone shows changes its size, and the screen gets the change
        HwFoldScreenManagerEx.fold(isFolded);
        // Folded is 215dp wide and unfolded 411dp, both 891dp high.
        RuntimeEnvironment.setQualifiers(isFolded ? "w215dp-h891dp" : "w411dp-h891dp");
        screen.configurationChange();
    }

    @Test
    public void foldingHoldsTheTestUntilThePhoneIsUnfolded() {
        ActivityController<LCDBackLightActivity> screen = Robolectric.buildActivity(LCDBackLightActivity.class)
                .setup();
        LCDBackLightActivity activity = screen.get();
        fold(screen, true);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.dt_mmi_double_check_full_screen_tip),
                shadowOf(prompt).getMessage().toString());

        fold(screen, false);
        // The configuration change must not recreate the activity, or the prompt and the sweep
        // would belong to a new instance.
        assertEquals(activity, screen.get());
        assertFalse(prompt.isShowing());
        // Ten seconds of looper time lets the brightness sweep run until the answer buttons
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertTrue(activity.findViewById(R.id.fourbt_button1).isShown());
    }
}
