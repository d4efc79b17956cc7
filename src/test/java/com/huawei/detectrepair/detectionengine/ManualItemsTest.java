/*
 * Checks every manual item listed in the detect_task_items.xml asset, meaning every tag that has
 * an activityname attribute. For each item it marks the item's permission groups as granted and
 * asks DetectionManager to start it from a plain caller activity. It then builds the started
 * screen from the captured intent and clicks known answer buttons until the screen sets a result.
 * Errors are collected per item instead of thrown, so a single run reports every item that fails,
 * joined into one message.
 */
package com.huawei.detectrepair.detectionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Xml;
import android.view.View;

import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionUtils;
import com.huawei.hwdetectrepair.start.HostFolders;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every manual item in detect_task_items.xml opens through DetectionManager, is answered
 * (its pass button, or its own check) and hands a result back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualItemsTest {
    /**
     * Looper time advanced in each round before looking for an answer button.
     */
    private static final int TIMEOUT_SECONDS = 10;

    /**
     * At most five rounds per screen, which is up to 50 s of looper time.
     */
    private static final int ROUNDS = 5;

    /**
     * Candidate answer buttons, tried in this order; in each round only the first one that is
     * shown gets clicked.
     */
    private static final int[] ANSWERS = {R.id.fourbt_button1, R.id.twobt_button6, R.id.twobt_button7,
        R.id.footbt_button_one, R.id.bottom_button1, R.id.fourbt_button3, R.id.btn_key_normal,
        R.id.btn_key_without_image_stick, R.id.Lcd_display_success, R.id.lcd_btn_start};

    @After
    public void tearDown() {
        // after a lock detection earlier in the run, the microphone test records under /data/log
        HostFolders.clean();
    }

    @Test
    public void everyManualItemReturnsItsResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the app's manifest requests, once, before any item starts.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        List<String> failures = new ArrayList<>();
        List<String> items = manualItems();
        // A known item must be present, so an empty or broken parse cannot pass with no failures.
        assertTrue(items.contains("indicator_led"));
        for (String item : items) {
            try {
                String failure = answer(item);
                if (failure != null) {
                    failures.add(item + ": " + failure);
                }
            } catch (Throwable e) {
                // Catches Throwable, so assertion errors and runtime errors from one item are
                // recorded together with their stack and the loop goes on to the next item.
                failures.add(item + ": " + e + " at " + Arrays.toString(e.getStackTrace()));
            }
        }
        // Comparing with the empty string puts the whole failure list into the assertion message.
        assertEquals("", String.join("\n", failures));
    }

    /**
     * Walks every parse event; each start tag carrying activityname adds its name attribute, in
     * document order, and duplicates are kept.
     */
    private static List<String> manualItems() throws Exception {
        List<String> items = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("detect_task_items.xml")) {
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && parser.getAttributeValue(null, "activityname") != null) {
                    items.add(parser.getAttributeValue(null, "name"));
                }
            }
        }
        return items;
    }

    private static String answer(String item) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Records each permission group the item asks for as granted in PermissionUtils before the
        // item is started.
        for (String group : PermissionUtils.getInstance(app).getPermissionFromTask(item)) {
            PermissionUtils.getInstance(app).setPermissionStatus(group, true);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity.IntentForResult started = null;
        // Calls the start again on each try, up to 100 times with 50 ms real sleeps (about 5 s),
        // until the caller has a started activity for result.
        for (int i = 0; i < 100 && started == null; i++) {
            DetectionManager.getInstance().startInteractionDetection(item, caller, 0);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(caller).getNextStartedActivityForResult();
            if (started == null) {
                Thread.sleep(50);
            }
        }
        if (started == null) {
            return "not opened";
        }
        Class<? extends Activity> screen;
        try {
            // The screen class is loaded from the intent's component name; a name that does not
            // load is reported as a failure instead of thrown.
            screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return "no class " + started.intent.getComponent();
        }
        // Built with the captured intent, so the screen gets the extras DetectionManager put into
        // it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, started.intent).setup();
        Activity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        // each round lets the screen's own check or countdown run, then takes the first answer shown
        for (int round = 0; round < ROUNDS && !answered(shadow); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(TIMEOUT_SECONDS));
            Dialog dialog = ShadowDialog.getLatestDialog();
            for (int i = 0; i < ANSWERS.length && !answered(shadow); i++) {
                // A showing dialog is searched first, and the activity's own views only when the
                // dialog lacks that id.
                View view = dialog != null && dialog.isShowing() ? dialog.findViewById(ANSWERS[i]) : null;
                view = view == null ? activity.findViewById(ANSWERS[i]) : view;
                if (view != null && view.isShown()) {
                    view.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    // One click per round; the outer loop then checks for a result before it
                    // advances time again.
                    break;
                }
            }
        }
        if (!answered(shadow)) {
            return "no result from " + screen.getSimpleName();
        }
        // Only screens that answered are torn down here.
        controller.pause().stop().destroy();
        return null;
    }

    /**
     * Counts as answered when either a result intent was set or the result code was changed from
     * RESULT_CANCELED.
     */
    private static boolean answered(ShadowActivity shadow) {
        return shadow.getResultIntent() != null || shadow.getResultCode() != Activity.RESULT_CANCELED;
    }
}
