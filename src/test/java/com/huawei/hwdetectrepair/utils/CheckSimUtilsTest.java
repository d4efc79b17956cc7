/*
 * Builds SIM self-detect results from a fault id and an advice id, formats them through the result
 * filter helper as the presenter would, and feeds them to the SIM pre-check. Each test checks that
 * the pre-check returns false and that the matching dialog text is shown. The locked-card test
 * also clicks the dialog's link and checks that the unlock guide starts with the PIN advice text.
 */
package com.huawei.hwdetectrepair.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.activity.HowToUnlockSimActivity;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.trustlist.SelfDetectResultFilterHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/**
 * The SIM pre-check of the communication class: the SIM results, formatted as the presenter hands them on, give
 * the check-SIM dialogs, and a locked card's dialog leads to the unlock guide.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckSimUtilsTest {
    private static List<SelfDetectResult> simResult(String faultId, String adviceId) {
        // The fault map is loaded every time a result is built, so neither test depends on the
        // other having run first.
        FaultMap.loadRes(RuntimeEnvironment.getApplication());
        SelfDetectResult result = new SelfDetectResult(null, null, null, faultId);
        // The advice id is the first field of the result data, and the remaining fields stay null.
        result.setSelfDetectResultData(adviceId, null, null, null);
        return SelfDetectResultFilterHelper.getInstance().formatResult(Collections.singletonList(result));
    }

    @Test
    public void lockedSimDialogLeadsToTheUnlockGuide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CheckSimUtils utils = CheckSimUtils.getInstance(activity, new Handler(Looper.getMainLooper()));

        // The dialog that this check raises is the one ShadowDialog reports as latest on the next
        // line.
        assertFalse(utils.checkItem(simResult("804001020", "504001020"), "transaction"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The expected content joins a sentence naming card 1 with the lock advice string.
        assertEquals("SIM card 1 is locked. " + activity.getString(R.string.self_pre_sim_check_content_lock),
            ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        // Clicking the link is what starts the guide, so the next started activity is read only
        // after the click.
        dialog.findViewById(R.id.link_btn).performClick();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(HowToUnlockSimActivity.class.getName(), guide.getComponent().getClassName());
        // The PIN extra must equal the 504001020 advice string formatted with 1, 4 and 8.
        assertEquals(activity.getString(R.string.advice_504001020_new, 1, 4, 8), guide.getStringExtra("PIN"));
        // The utils are released only after the dialog and the started activity have been read.
        utils.onDestroy();
    }

    @Test
    public void absentSimShowsTheNoSimDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CheckSimUtils utils = CheckSimUtils.getInstance(activity, new Handler(Looper.getMainLooper()));

        assertFalse(utils.checkItem(simResult("804001002", "504001002"), "transaction"));
        // This dialog is read through the platform message view, not the app's content_text view
        // that the locked-card dialog uses.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("No SIM card found. " + activity.getString(R.string.advice_504001002),
            message.getText().toString());
        utils.onDestroy();
    }
}
