/*
 * Sends smart-notify broadcasts through the application as the system would, checks that the
 * receivers start SmartNotifyService, then builds that service under Robolectric and polls while
 * its work runs off the main thread. Results are read from the notices PushNotificationService
 * keeps, the 'last_detect_time' preferences, pending JobScheduler jobs and the requests
 * BackendServer records. setUp installs the service app host with true; the consent test
 * reinstalls it with false. mService holds the service of the latest broadcast and is destroyed
 * before the next one or in tearDown.
 */
package com.huawei.hwdetectrepair.smartnotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.connection.SmartNotifyOfflineUploadService;
import com.huawei.hwdetectrepair.smartnotify.service.SmartNotifyService;
import com.huawei.hwdetectrepair.smartnotify.upload.DetectResultUploadTask;
import com.huawei.hwdetectrepair.start.ServiceAppHost;
import com.huawei.phoneservice.connection.PushNotificationService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.BackendServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Smart-notify broadcasts, sent as Android would, through SmartNotifyService to the service app.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartNotifyBroadcastTest {
    /**
     * Action of the USB liquid broadcast, sent with MSG_USBLIQUID_TYPE set to "1" in these tests.
     */
    private static final String USB_LIQUID = "huawei.intent.action.USB_LIQUID";
    private static final String REMIND_RESULT = "/faultcheck/setRemindDetectionResult";

    private Application mApp;
    private ServiceController<SmartNotifyService> mService;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        ServiceAppHost.install(mApp, true);
    }

    @After
    public void tearDown() {
        // Null when a test never ran a broadcast or its loop already destroyed the service.
        if (mService != null) {
            mService.destroy();
        }
    }

    @Test
    public void usbLiquidBroadcastLeadsToTheNoticeItsRuleNamesAndUploadsTheOfflineResultLater() throws Exception {
        // No active network at first, so the test expects a pending upload job rather than an
        // upload.
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The device sits in a country its server list serves, so the result is cached for that site.
        shadowOf(mApp.getSystemService(TelephonyManager.class)).setSimCountryIso("cn");
        SmartNotifyService service = runBroadcast(new Intent(USB_LIQUID).putExtra("MSG_USBLIQUID_TYPE", "1"));
        // The notice's first three items are fault text, advice text and fault code.
        List<Object> notice = awaitNotice();
        assertEquals(mApp.getString(R.string.smfault_820001047), notice.get(0));
        assertEquals(mApp.getString(R.string.smadvice_520001047), notice.get(1));
        assertEquals("820001047", notice.get(2));
        settle();
        boolean isUploadScheduled = false;
        // Any pending job whose service is SmartNotifyOfflineUploadService sets the flag; |= keeps
        // it set once true.
        for (JobInfo job : service.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            isUploadScheduled |= SmartNotifyOfflineUploadService.class.getName()
                    .equals(job.getService().getClassName());
        }
        assertTrue(isUploadScheduled);

        BackendServer server = BackendServer.start();
        server.reset();
        // Now a connected Wi-Fi network is active, so the job can reach the server.
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ConnectionService connection = Robolectric.buildService(ConnectionService.class).create().get();
        // Binding to the ConnectionService component now returns the binder of the instance built
        // just above.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, ConnectionService.class),
                connection.onBind(new Intent(mApp, ConnectionService.class)));
        // Calls the job's start directly, with no parameters, instead of waiting for the
        // scheduler.
        Robolectric.setupService(SmartNotifyOfflineUploadService.class).onStartJob(null);
        // Polls at most 200 rounds of 50 ms, about 10 s, until the upload arrives.
        for (int i = 0; i < 200 && server.requests(REMIND_RESULT).isEmpty(); i++) {
            idleFor(50);
        }
        List<Map<String, String>> uploads = server.requests(REMIND_RESULT);
        assertEquals(1, uploads.size());
        // result_content is URL-safe Base64 of a JSON object; decoding it gives back the fault
        // code of the cached result.
        String json = new String(Base64.getUrlDecoder().decode(uploads.get(0).get("result_content")),
                StandardCharsets.UTF_8);
        assertEquals("820001047", new JSONObject(json).getString("faultCode"));
    }

    @Test
    public void consentOffSendsNothing() {
        // Reinstalls the host with false; no notice may then follow the same liquid broadcast.
        ServiceAppHost.install(mApp, false);
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        runBroadcast(new Intent(USB_LIQUID).putExtra("MSG_USBLIQUID_TYPE", "1"));
        settle();
        assertTrue(PushNotificationService.getNotices().isEmpty());
    }

    @Test
    public void eachDetectionBroadcastRunsWhatItsRuleNames() {
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Each case pairs a broadcast with the fault code expected as a key in 'last_detect_time',
        // or null when no detection should run.
        Object[][] cases = {
            {new Intent("huawei.intent.action.MIC_BLOCK"), "804003008"},
            {new Intent("huawei.intent.action.SCREEN_CRACK"), "842005001"},
            {new Intent("huawei.intent.action.PA_CHECK"), "804002006"},
            {new Intent("huawei.intent.action.HI_DATA_CHECK").putExtra("extra_blocking_type", 1), "804002004"},
            // The rules for power and USB attach name no detection: nothing runs.
            {new Intent(Intent.ACTION_POWER_CONNECTED), null},
            {new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED"), null},
        };
        for (Object[] each : cases) {
            SharedPreferences detected = mApp.getSharedPreferences("last_detect_time", Context.MODE_PRIVATE);
            // Cleared per case so only this broadcast's detection can fill it; commit writes
            // before the broadcast goes out.
            detected.edit().clear().commit();
            runBroadcast((Intent) each[0]);
            // Waits up to 40 rounds of 50 ms for any key; a null case sits out the full wait
            // before its check.
            for (int i = 0; i < 40 && detected.getAll().isEmpty(); i++) {
                idleFor(50);
            }
            String action = ((Intent) each[0]).getAction();
            if (each[1] == null) {
                assertTrue(action, detected.getAll().isEmpty());
            } else {
                assertNotNull(action, detected.getString((String) each[1], null));
            }
            assertTrue(action, PushNotificationService.getNotices().isEmpty());
            // Destroyed and cleared here so the next case gets a fresh service and tearDown does
            // not destroy it again.
            mService.destroy();
            mService = null;
        }
    }

    @Test
    public void uploadOfNoResultsStillCompletes() {
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ConnectionService connection = Robolectric.buildService(ConnectionService.class).create().get();
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, ConnectionService.class),
                connection.onBind(new Intent(mApp, ConnectionService.class)));
        // A one-element array, as the lambda can only write through an effectively final local.
        boolean[] isComplete = {false};
        new DetectResultUploadTask(mApp).uploadDetectResult(new ArrayList<>(), () -> isComplete[0] = true);
        // A single idle must suffice: the empty upload has to complete with only the main looper
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isComplete[0]);
    }

    /**
     * Delivers the broadcast to the manifest receivers, then starts the service they asked for.
     */
    private SmartNotifyService runBroadcast(Intent broadcast) {
        // Clears earlier starts so the next started service is the one this broadcast caused.
        shadowOf(mApp).clearStartedServices();
        mApp.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(mApp).getNextStartedService();
        assertEquals(SmartNotifyService.class.getName(), start.getComponent().getClassName());
        // Creates the service, then delivers the start intent with flags 0 and start id 1.
        mService = Robolectric.buildService(SmartNotifyService.class, start).create().startCommand(0, 1);
        return mService.get();
    }

    private List<Object> awaitNotice() {
        for (int i = 0; i < 200 && PushNotificationService.getNotices().isEmpty(); i++) {
            idleFor(50);
        }
        assertEquals(1, PushNotificationService.getNotices().size());
        return PushNotificationService.getNotices().get(0);
    }

    /**
     * The service and its helpers work on their own threads; the main looper gets their callbacks.
     */
    private void settle() {
        // No condition to wait on: it always runs 40 rounds, about 2 s of sleep.
        for (int i = 0; i < 40; i++) {
            idleFor(50);
        }
    }

    private static void idleFor(long millis) {
        try {
            // Real sleep lets the other threads run; an interrupt is recorded again and the step
            // goes on.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Then advances the main looper's clock by the same time, running the tasks that come due,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
