/*
 * Robolectric tests that drive manual detection screens and check what each one reports back. Most
 * tests open a screen through DetectionManager's startInteractionDetection, with a plain Activity
 * as the caller. They then give it taps, broadcasts, key events or touch moves. Finally they check
 * the result code and DETECTION_STATE extra it sets, or a saved result, local broadcast or system
 * state. nextStarted polls the main looper because the engine starts screens from its own thread,
 * and open rebuilds the started screen from the engine's intent. A few tests cover helpers
 * directly: a shadowed light player, the exit list and a draw listener.
 */
package com.huawei.detectrepair.detectionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.detectrepair.detectionengine.detections.interaction.CameraCheckActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.CircleFingerTouchActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.ExitActivityClass;
import com.huawei.detectrepair.detectionengine.detections.interaction.FingerCheckSelfDetectActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.FrontCameraActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.HeadsetActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.ImageStickingActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.IndicatorLedActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.KeyBoardActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.PermissionUngrantActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.VibratorActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.btbatterycover.BtBatteryCoverUtils;
import com.huawei.detectrepair.detectionengine.listener.TextOnDrawListener;
import com.huawei.detectrepair.detectionengine.permission.PermissionActivity;
import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.light.LightPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each manual test screen opens the way the manual list opens it (DetectionManager by item name),
 * takes the user's answer or its own check result, and hands it back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualScreenTest {
    /**
     * Compared with the DETECTION_STATE int extra; every read defaults to -1, so a missing extra
     * never matches any of these states.
     */
    private static final int STATE_PASS = 2;

    /**
     * In the LED test this state comes with result code 1, while a pass comes with 0.
     */
    private static final int STATE_FAIL = 3;

    /**
     * State that PermissionUngrantActivity puts in its result intent once consent is refused.
     */
    private static final int STATE_UNAUTHORIZED = 6;

    /**
     * Key whose consent flag setUp sets to true before each test and the refusal test sets to
     * false.
     */
    private static final String CAMERA_GROUP = "android.permission-group.CAMERA";

    /**
     * Caller handed to the engine; screens it starts for result are read back from this activity's
     * shadow.
     */
    private Activity mCaller;

    @Before
    public void setUp() {
        // The system-level grant is separate from the consent flag set just below; these tests set
        // both so the camera items reach their screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the user's consent that the engine asks for before a screen opens
        PermissionUtils.getInstance(RuntimeEnvironment.getApplication()).setPermissionStatus(CAMERA_GROUP, true);
        // Rebuilt before every test, so started intents from one test never leak into the next.
        mCaller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns the next screen the caller was asked to start, failing with the item name as message
     * if none shows up.
     */
    private ShadowActivity.IntentForResult nextStarted(String item) throws InterruptedException {
        ShadowActivity.IntentForResult started = null;
        // At most 100 rounds with a 50 ms sleep each, so the wait gives up after roughly five
        // seconds.
        for (int i = 0; i < 100 && started == null; i++) {
            if (item != null) {
                // The request is repeated each round because the engine may not have loaded its
                // registry on the first call; with a null item it only waits for something the
                // engine starts on its own.
                DetectionManager.getInstance().startInteractionDetection(item, mCaller, 0);
            }
            // Runs main-thread work the engine has posted, which is where the start request
            // reaches the caller.
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(mCaller).getNextStartedActivityForResult();
            if (started == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull(item, started);
        return started;
    }

    /**
     * Opens the item's screen through DetectionManager, as the manual list does.
     */
    private ActivityController<? extends Activity> open(String item, Class<? extends Activity> screen)
            throws InterruptedException {
        // the engine reads its registry (detect_task_items.xml) on its own thread
        ShadowActivity.IntentForResult started = nextStarted(item);
        // Checks that the engine routed the item to the expected screen class before building it.
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Building from the started intent gives the screen the extras the engine chose; setup
        // takes it through create, start and resume.
        return Robolectric.buildActivity(screen, started.intent).setup();
    }

    /**
     * Clicks the view with the given id through the screen's own click listener, or through the
     * fragment in R.id.container when the screen is not a listener.
     */
    private static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        Object target = screen instanceof View.OnClickListener ? screen
                : screen.getFragmentManager().findFragmentById(R.id.container);
        ((View.OnClickListener) target).onClick(view);
        // Idling lets posted work such as setting the result run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks both the result code and the state extra, since the two are set separately.
     */
    private static void assertReturned(Activity screen, int resultCode, int state) {
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(resultCode, shadow.getResultCode());
        assertEquals(state, shadow.getResultIntent().getIntExtra("DETECTION_STATE", -1));
    }

    @Test
    public void indicatorLedTakesTheAnswer() throws Exception {
        // The first button answers pass with code 0; the second answers fail with code 1, using a
        // fresh screen opened on the same caller.
        Activity screen = open("indicator_led", IndicatorLedActivity.class).get();
        tap(screen, R.id.fourbt_button1);
        assertReturned(screen, 0, STATE_PASS);

        screen = open("indicator_led", IndicatorLedActivity.class).get();
        tap(screen, R.id.fourbt_button2);
        assertReturned(screen, 1, STATE_FAIL);
    }

    @Test
    public void vibratorTakesTheAnswer() throws Exception {
        Activity screen = open("vibrator", VibratorActivity.class).get();
        tap(screen, R.id.fourbt_button1);
        assertReturned(screen, 0, STATE_PASS);
    }

    @Test
    public void frontCameraRunsTheFrontCameraCheck() throws Exception {
        Activity screen = open("front_camera", FrontCameraActivity.class).get();
        // Tapping the progress indicator makes the screen start the camera check instead of
        // answering itself.
        tap(screen, R.id.progress_indicator);
        ShadowActivity.IntentForResult check = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CameraCheckActivity.class.getName(), check.intent.getComponent().getClassName());
        // The front camera check is asked for camera id "1".
        assertEquals("1", check.intent.getStringExtra("CameraId"));
        // Sending result code 0 back from the check is what turns into a pass for the caller.
        shadowOf(screen).receiveResult(check.intent, 0, new Intent());
        assertReturned(screen, 0, STATE_PASS);
    }

    @Test
    public void imageStickingKeepsAnEarlierFailureOnItsOwnItem() throws Exception {
        // Saver 0 is reset to exactly these two items; the untouched "tp" then reads -1, showing
        // the reset value.
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(0);
        saver.resetResultSaver(Arrays.asList("image_sticking", "tp"));
        // the other screen posture's check saw sticking; this one shows none
        saver.updateResultOfTestItem("image_sticking", 1);
        Activity screen = open("image_sticking", ImageStickingActivity.class).get();
        // Moves the looper clock 61 seconds ahead so the screen's delayed tasks run before the
        // no-sticking button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        screen.findViewById(R.id.btn_key_without_image_stick).performClick();
        // The earlier failure (1) survives the no-sticking answer, and only the screen's own item
        // is touched.
        assertEquals(1, saver.getResultOfTestItem("image_sticking"));
        assertEquals(-1, saver.getResultOfTestItem("tp"));
    }

    @Test
    public void headsetTakesThePlugAndTheHookKey() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.huawei.hwdetectrepair.BROADCAST_ACCESS");
        Activity screen = open("earphone", HeadsetActivity.class).get();
        // The audio manager and the plug broadcast (state 1) together present a connected wired
        // headset.
        screen.getSystemService(AudioManager.class).setWiredHeadsetOn(true);
        screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // After the button answer, the hook key press is what lets the screen return a pass.
        tap(screen, R.id.twobt_button6);
        screen.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertReturned(screen, 0, STATE_PASS);
    }

    @Test
    public void headsetKeepsItsAnswerWhenPluggedAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.huawei.hwdetectrepair.BROADCAST_ACCESS");
        Activity screen = open("earphone", HeadsetActivity.class).get();
        screen.getSystemService(AudioManager.class).setWiredHeadsetOn(true);
        screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // A different button is answered here; the unplug and replug that follow must not erase
        // that answer, so the hook key still ends in a fail.
        tap(screen, R.id.twobt_button9);
        screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        screen.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertEquals(STATE_FAIL, shadowOf(screen).getResultIntent().getIntExtra("DETECTION_STATE", -1));
    }

    /**
     * A light player of an older device, without the method that lists the lights.
     */
    @Implements(LightPlayer.class)
    public static class ShadowOldLightPlayer {
        /**
         * Throwing NoSuchMethodError makes the player look like one built without the
         * light-listing method.
         */
        @Implementation
        protected LightPlayer.LightInfo getAllLights() {
            throw new NoSuchMethodError("getAllLights");
        }
    }

    /**
     * instrumentedPackages lets the shadow apply to the light player's package.
     */
    @Test
    @Config(instrumentedPackages = "com.huawei.light", shadows = ShadowOldLightPlayer.class)
    public void batteryCoverIsUnsupportedWhereTheLightPlayerCannotListLights() {
        assertFalse(BtBatteryCoverUtils.isSupportBtBatteryCover(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aClosedScreenIsNotKeptByTheExitList() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // The exit list gets the activity while it is alive; only a weak reference is then kept by
        // the test.
        ExitActivityClass.getInstance().addActivity(screen.get());
        WeakReference<Activity> closed = new WeakReference<>(screen.get());
        screen.pause().stop().destroy();
        // The controller also holds the activity, so dropping it leaves only the exit list as a
        // possible strong holder.
        screen = null;
        // Up to ten collection tries 50 ms apart; the reference clears only if nothing still holds
        // the activity strongly.
        for (int i = 0; i < 10 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(closed.get());
    }

    @Test
    public void keysTestGivesTheLockScreenBackWhenItEnds() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.huawei.hwdetectrepair.BROADCAST_ACCESS");
        Activity screen = Robolectric.buildActivity(KeyBoardActivity.class).setup().get();
        // the screen goes off during the test on a phone whose lock screen has no password
        screen.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        screen.finish();
        // After finish, the keyguard lock must be enabled again.
        assertTrue(shadowOf(screen.getSystemService(KeyguardManager.class).newKeyguardLock("")).isEnabled());
    }

    @Test
    public void deniedConsentReportsTheItemUnauthorized() throws Exception {
        PermissionUtils.getInstance(RuntimeEnvironment.getApplication()).setPermissionStatus(CAMERA_GROUP, false);
        open("rear_camera", PermissionActivity.class);
        // The negative button of the latest dialog is the refusal of consent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // the engine hears the answer on its own thread and opens the screen that records it
        ShadowActivity.IntentForResult started = nextStarted(null);
        assertEquals(PermissionUngrantActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(PermissionUngrantActivity.class, started.intent).setup().get();
        // The state is read right after setup, so the screen sets its result without any user
        // action.
        assertEquals(STATE_UNAUTHORIZED, shadowOf(screen).getResultIntent().getIntExtra("DETECTION_STATE", -1));
    }

    @Test
    public void touchscreenPassesOnceEverySquareIsTouched() throws Exception {
        Activity screen = open("finger_touch", FingerCheckSelfDetectActivity.class).get();
        View window = screen.getWindow().getDecorView();
        // the finger slides along each row of the screen, down to the bottom
        for (int y = 0; y < window.getHeight(); y += 20) {
            for (int x = 0; x < window.getWidth(); x += 20) {
                window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        // One second of looper time lets the screen finish its check and set the pass result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertReturned(screen, 0, STATE_PASS);
    }

    @Test
    public void roundScreenTouchPassesOnceTheRingsAndTheDiscAreTouched() throws Exception {
        // Collects every DETECTION_STATE sent on the local "displayDetectionResult" action.
        List<Integer> states = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("DETECTION_STATE", -1));
            }
        };
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(receiver, new IntentFilter("displayDetectionResult"));
        // the touch test's round screen, opened as the touch test opens it on the folded phone
        Activity screen = Robolectric.buildActivity(CircleFingerTouchActivity.class,
                new Intent().putExtra("detctFlag", 0)).setup().get();
        View window = screen.getWindow().getDecorView();
        // the finger goes down at the top left and slides along each row, down to the bottom
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int y = 0; y < window.getHeight(); y += 10) {
            for (int x = 0; x < window.getWidth(); x += 10) {
                window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Expects exactly one broadcast, and that it is a pass; a repeated or failing report
        // breaks the equality.
        assertEquals(Collections.singletonList(STATE_PASS), states);
    }

    @Test
    public void textAlignedOnTheFirstDrawOnly() {
        TextView text = new TextView(mCaller);
        text.setText("Touchscreen");
        mCaller.setContentView(text);
        shadowOf(Looper.getMainLooper()).idle();
        // No reference is kept, so any effect comes from what the constructor attaches to the text
        // view.
        new TextOnDrawListener(text, true);
        // the screen draws the text, then draws again once the listener has gone
        text.getViewTreeObserver().dispatchOnDraw();
        shadowOf(Looper.getMainLooper()).idle();
        // Gravity is changed between the two draws; if the listener still ran on the second draw
        // it could overwrite this.
        text.setGravity(Gravity.END);
        text.getViewTreeObserver().dispatchOnDraw();
        // The mask keeps the horizontal and relative bits, so END survives the masking only if
        // nothing realigned the text.
        assertEquals(Gravity.END, text.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }
}
