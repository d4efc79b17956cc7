/*
 * Runs the remote diagnosis screens against `BackendServer` on the local host.
 * `ConnectionService`'s binder is handed to `bindService` through the shadow application and also
 * kept as a `ServerConnector` for direct calls. Tasks are added to the server under the verify
 * code, then screens are built and clicked. Server work runs on other threads and is awaited by
 * polling: `waitForStart` for the next activity, or loops on the server's stored result or on the
 * confirm button. Every wait is bounded by `WAIT_MILLIS`.
 */
package com.huawei.hwdetectrepair.remotediagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.remotediagnosis.ui.DiagnosisTestActivity;
import com.huawei.hwdetectrepair.remotediagnosis.ui.InputVerifyAppActivity;
import com.huawei.hwdetectrepair.remotediagnosis.ui.RemoteDiagnosisActivity;
import com.huawei.hwdetectrepair.remotediagnosis.ui.WirelessTestActivity;
import com.huawei.hwdetectrepair.remotediagnosis.ui.policy.PolicyContorl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/**
 * Remote diagnosis from the code entry screen, against the backend stand-in on 127.0.0.1: the
 * typed verify code fetches its task from the server, and the task goes on to the remote
 * diagnosis screen; a task the server closed is no longer found.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDiagnosisFlowTest {
    /**
     * The verify code typed into the screen, and the key the test's tasks are added under.
     */
    private static final String CODE = "20261212";

    /**
     * Upper bound in ms, 30 s, for each polling loop and server await.
     */
    private static final long WAIT_MILLIS = 30000L;

    private BackendServer mServer;

    private Application mApp;

    private ConnectionService.ServerConnector mConnector;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = BackendServer.start();
        mServer.reset();
        // The service is created directly and its binder registered, so screens that bind to
        // `ConnectionService` get it.
        ConnectionService service = Robolectric.buildService(ConnectionService.class).create().get();
        IBinder binder = service.onBind(new Intent(mApp, ConnectionService.class));
        // The same binder, cast to `ServerConnector`, is used to close a task directly.
        mConnector = (ConnectionService.ServerConnector) binder;
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, ConnectionService.class),
            binder);
    }

    /**
     * Each round sleeps 20 ms, idles the main looper and checks for a started activity. It returns
     * the intent, or null once `WAIT_MILLIS` have passed.
     */
    private static Intent waitForStart(android.app.Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void verifyCodeFetchesItsTask() throws Exception {
        // A task with one battery item. `field_diagnose` is itself a JSON array held as a string.
        JSONObject task = new JSONObject().put("transactionid", "T-1001").put("type", 1).put("status", 0)
            .put("timeout", 600).put("field_diagnose", "[\"battery\"]");
        mServer.addTask(CODE, task);
        InputVerifyAppActivity activity = Robolectric.buildActivity(InputVerifyAppActivity.class).setup().get();
        // Idling lets the screen finish its setup work before the code is typed.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.et_verify_code)).setText(CODE);
        activity.findViewById(R.id.bt_verify_confirm).performClick();
        Intent next = waitForStart(activity);

        assertTrue(mServer.await("/faultcheck/getTask", WAIT_MILLIS));
        // The `getTask` request sends the code as `imei`, encoded the way
        // `BackendServer.encodeImei` encodes it.
        assertEquals(BackendServer.encodeImei(CODE), mServer.requests("/faultcheck/getTask").get(0).get("imei"));
        assertNotNull(next);
        // The next screen is started by action, with the fetched task passed as a JSON string
        // under `data`.
        assertEquals("com.huawei.hwdetectrepair.REMOTE_DIAGNOSIS", next.getAction());
        assertEquals("T-1001", new JSONObject(next.getStringExtra("data")).getString("transactionid"));
    }

    @Test
    public void closedTaskIsNoLongerFound() throws Exception {
        mServer.addTask(CODE, new JSONObject().put("transactionid", "T-1005").put("type", 2));
        // The task is closed through the connector before the screen asks for it, and the close
        // request is awaited at the server.
        mConnector.closeSwitchTask("T-1005", null);
        assertTrue(mServer.await("/faultcheck/closeOpenSwitchTask", WAIT_MILLIS));
        InputVerifyAppActivity activity = Robolectric.buildActivity(InputVerifyAppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.et_verify_code)).setText(CODE);
        activity.findViewById(R.id.bt_verify_confirm).performClick();
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        // The confirm button is expected to be enabled again once the query ends; the loop waits
        // for that or the timeout.
        while (!activity.findViewById(R.id.bt_verify_confirm).isEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(mServer.await("/faultcheck/getTask", WAIT_MILLIS));
        assertTrue(activity.findViewById(R.id.bt_verify_confirm).isEnabled());
        // A closed task gives the verify-failed tip and starts no screen.
        assertEquals(activity.getString(R.string.rd_input_verify_fail),
            ((TextView) activity.findViewById(R.id.tv_verify_tip)).getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void consentIsReportedAndTheDetectionStarts() throws Exception {
        // The system property is set before the activity is built, so the screen sees it from
        // creation.
        SystemProperties.set("ro.config.hw_optb", "156");
        JSONObject task = new JSONObject().put("transactionid", "T-1002").put("type", 1).put("status", 0)
            .put("timeout", 600).put("field_diagnose", "[\"battery\"]").put("extra", "");
        mServer.addTask(CODE, task);
        // The intent carries the task as the verify screen sends it: the action plus the task JSON
        // under `data`.
        Intent intent = new Intent("com.huawei.hwdetectrepair.REMOTE_DIAGNOSIS").putExtra("data", task.toString());
        RemoteDiagnosisActivity activity = Robolectric.buildActivity(RemoteDiagnosisActivity.class, intent).setup()
            .get();
        shadowOf(Looper.getMainLooper()).idle();

        // A consent dialog is expected to be open after setup; its positive button agrees.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = waitForStart(activity);

        // Agreeing is expected to reach `setFaultCheckSecretStatus` and to start the detection
        // screen with the task's transaction id.
        assertTrue(mServer.await("/faultcheck/setFaultCheckSecretStatus", WAIT_MILLIS));
        assertNotNull(next);
        assertEquals(DiagnosisTestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("T-1002", next.getStringExtra("transactionid"));
    }

    @Test
    public void privacyLinkKeepsItsSentence() {
        // a global build; the link words end the sentence
        assertEquals("Questions? Read the Privacy Statement(https://example.com/privacy)",
            new PolicyContorl(mApp).addPrivacyProblemUrlString("Questions? Read the Privacy Statement",
                "https://example.com/privacy", "Privacy Statement"));
    }

    @Test
    public void detectionRunsAndItsResultReachesTheServer() throws Exception {
        SystemProperties.set("ro.config.hw_optb", "156");
        mServer.addTask(CODE, new JSONObject().put("transactionid", "T-1003").put("type", 1));
        // The detection screen gets the transaction id and the item list directly as extras,
        // skipping the consent step.
        Intent intent = new Intent(mApp, DiagnosisTestActivity.class).putExtra("transactionid", "T-1003")
            .putExtra("field_diagnose", new String[] {"battery"});
        Robolectric.buildActivity(DiagnosisTestActivity.class, intent).setup();
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        // `idleFor` moves the main looper's clock 50 ms each round, so delayed posts in the
        // detection run. The loop ends once the server holds a result for this id.
        while (mServer.result("T-1003") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }

        assertNotNull(mServer.result("T-1003"));
    }

    @Test
    public void snTaskRecordsItsItemsAtTheServer() throws Exception {
        mServer.addTask(CODE, new JSONObject().put("transactionid", "T-1004").put("type", 1));
        // Two items are given; the stored result should name both.
        Intent intent = new Intent(mApp, WirelessTestActivity.class).putExtra("transactionid", "T-1004")
            .putExtra("field_diagnose", new String[] {"battery", "charging"});
        Robolectric.buildActivity(WirelessTestActivity.class, intent).setup();
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (mServer.result("T-1004") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }

        String result = mServer.result("T-1004");
        assertNotNull(result);
        assertTrue(result, result.contains("battery") && result.contains("charging"));
    }

    @Test
    public void snTaskGoesOnAfterAnItemThatCannotStart() throws Exception {
        // the flash light is a manual item with no screen here; the run goes on to the battery check
        mServer.addTask(CODE, new JSONObject().put("transactionid", "T-1005").put("type", 1));
        Intent intent = new Intent(mApp, WirelessTestActivity.class).putExtra("transactionid", "T-1005")
            .putExtra("field_diagnose", new String[] {"flash_light", "battery"});
        // The run starts with the flash light item, which cannot open here.
        Robolectric.buildActivity(WirelessTestActivity.class, intent).setup();
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (mServer.result("T-1005") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }

        String result = mServer.result("T-1005");
        assertNotNull(result);
        // Only battery is checked, which shows the run went past the item that could not start.
        assertTrue(result, result.contains("battery"));
    }
}
