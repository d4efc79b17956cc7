/*
 * Drives ConnectManagerService inside Robolectric against PcTool, a PC-side client that talks to
 * it over the local port PORT from a thread of its own. Each test builds and starts its own
 * service, and tearDown destroys it. Before that, setUp waits until the port is free and resets
 * process-wide state: the I/O-thread and running-test flags, the storage state and the cached
 * calibration loader. The full-session test feeds the PIN the service shows into the client
 * through a blocking queue. It then walks the splash, calibration and field-detect screens by
 * hand, idling the main looper, until the client's task ends. The other tests use the client's
 * call and pair methods directly on one connection.
 */
package com.huawei.hwdetectrepair.fielddiagnosis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.huawei.detectrepair.detectionengine.calibrations.CalibrationActivity;
import com.huawei.detectrepair.detectionengine.calibrations.CalibrationLoader;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.fielddiagnosis.communication.ConnectManagerService;
import com.huawei.hwdetectrepair.fielddiagnosis.proxy.connectmanagerservice.ConnectManagerServiceAppStoreProxy;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.FieldDetectActivity;
import com.huawei.hwdetectrepair.fielddiagnosis.util.TestUtils;
import com.huawei.hwdiagnosis.spake2.ShadowSpake;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import server.PcTool;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The service-centre PC tool stand-in against ConnectManagerService on 127.0.0.1:7100.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpake.class)
public class PcToolSessionTest {
    /**
     * Taken from PcTool so the probe in awaitFreePort checks the same port the client connects to.
     */
    private static final int PORT = PcTool.PORT;

    /**
     * Set only by tests that build the service; JUnit makes a new instance for each test, so it is
     * still null in tearDown when a test failed before building it.
     */
    private ServiceController<ConnectManagerService> mService;

    @Before
    public void setUp() throws Exception {
        // Probed before any service of this test exists, so a bind failure here can only mean
        // another process holds the port.
        awaitFreePort();
        // A fresh process on a device with storage: the previous run left the shared I/O and
        // running-test flags behind.
        ConnectManagerServiceAppStoreProxy.setIoThreadFlag(true);
        TestUtils.setIsRunningTest(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears the static CalibrationLoader singleton by reflection, so a loader cached by an
        // earlier test in this JVM is not reused in this test's application.
        Field loader = CalibrationLoader.class.getDeclaredField("sCalibrationLoader");
        loader.setAccessible(true);
        loader.set(null, null);
    }

    @After
    public void tearDown() {
        if (mService != null) {
            mService.destroy();
        }
    }

    /**
     * Another Maven run on this machine may be serving its own session on the port: a client
     * would then reach that service and be reset when it ends, so wait until it is gone.
     */
    private static void awaitFreePort() throws Exception {
        // Retries every 100 ms. The BindException is rethrown on the round after i reaches 1200,
        // that is after 1201 sleeps, about 120 seconds of waiting.
        for (int i = 0; ; i++) {
            // Binding and at once closing a socket through try-with-resources shows the port is
            // free and leaves it free for the service.
            try (ServerSocket probe = new ServerSocket(PORT)) {
                return;
            } catch (BindException e) {
                if (i > 1200) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void pcToolPairsRunsTheTestListAndPullsTheResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mService = Robolectric.buildService(ConnectManagerService.class).create().startCommand(0, 1);
        File pulled = File.createTempFile("pc_result", ".xml");
        BlockingQueue<String> typed = new LinkedBlockingQueue<>();
        // runSession gets its typed input from this lambda. take blocks until the test puts the
        // PIN in the queue, so the client waits as if for a person to type it. The Boolean it
        // returns is checked after the screens have run.
        FutureTask<Boolean> session = new FutureTask<>(() -> PcTool.runSession(() -> take(typed),
                PcTool.CONFIG, pulled));
        new Thread(session).start();
        // Polled because the start comes from the service handling the client's session on another
        // thread, not from this one.
        Intent pinIntent = awaitStartedActivity(app);
        assertEquals(PinDialogActivity.class.getName(), pinIntent.getComponent().getClassName());
        // The PIN the service put in PinDialogActivity's intent is typed into the client to
        // complete pairing; the splash screen is started after that.
        typed.add(pinIntent.getStringExtra("PIN"));
        Intent splash = awaitStartedActivity(app);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        Intent bind = new Intent(app, ConnectManagerService.class);
        // Makes the splash screen's bindService return this running service's binder rather than a
        // new instance's.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ConnectManagerService.class), mService.get().onBind(bind));
        SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        View detectButton = splashActivity.findViewById(R.id.detect_button);
        // Advances the main looper 100 ms at a time, at most 100 times (10 seconds of looper
        // time), until the detect button becomes enabled.
        for (int i = 0; i < 100 && !detectButton.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        detectButton.performClick();
        // A final test first runs the panel's calibration; with no screen item in the config it has nothing to do.
        Intent calibration = shadowOf(app).getNextStartedActivity();
        assertEquals(CalibrationActivity.class.getName(), calibration.getComponent().getClassName());
        // Robolectric does not launch started activities, so the calibration screen is built here
        // from its intent, and its result is handed back to the splash screen by receiveResult.
        Activity calibrating = Robolectric.buildActivity(CalibrationActivity.class, calibration).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(calibrating.isFinishing());
        shadowOf(splashActivity).receiveResult(calibration, shadowOf(calibrating).getResultCode(), null);
        Intent detect = shadowOf(app).getNextStartedActivity();
        assertEquals(FieldDetectActivity.class.getName(), detect.getComponent().getClassName());
        Robolectric.buildActivity(FieldDetectActivity.class, detect).setup();
        // Each round moves the main looper one second forward and sleeps 100 ms of real time so
        // the socket thread can go on; at most 300 rounds.
        for (int i = 0; i < 300 && !session.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        // get rethrows anything runSession threw; true is the client's own report that the session
        // completed.
        assertTrue(session.get(1, TimeUnit.SECONDS));

        File saved = new File(ParametersUtils.getLogFileDir(), "ddt_test_result.xml");
        // The file the client pulled must match, byte for byte, the result the app saved in its
        // log directory.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(pulled.toPath()));
        String result = new String(Files.readAllBytes(pulled.toPath()), StandardCharsets.UTF_8);
        // The two items of the config ran besides RootStatus, which always runs.
        assertTrue(result, result.contains("itemKeyName=\"battery_health_status\""));
        assertTrue(result, result.contains("itemKeyName=\"gravity_sensor\""));
    }

    @Test
    public void commandBeforePairingIsRefusedAndEndsTheSession() throws Exception {
        mService = Robolectric.buildService(ConnectManagerService.class).create().startCommand(0, 1);
        try (PcTool pc = PcTool.connect()) {
            // Unpaired, the start command gets a failure text instead of being run.
            assertEquals("..FAIL.. need verify", pc.call("DDT^REQ_START_TEST"));
            // A null from readOnce is taken as the service having closed the connection after the
            // refusal.
            assertNull(pc.readOnce());
        }
    }

    @Test
    public void wrongPinFailsEveryRound() throws Exception {
        mService = Robolectric.buildService(ConnectManagerService.class).create().startCommand(0, 1);
        try (PcTool pc = PcTool.connect()) {
            pc.startVerify();
            String pin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("PIN");
            // One more than the shown PIN, taken modulo 10000 and padded to four digits, is always
            // a different PIN: for example "0420" gives "0421" and "9999" gives "0000".
            assertFalse(pc.pair(String.format("%04d", (Integer.parseInt(pin) + 1) % 10000)));
        }
    }

    @Test
    public void esimClearOnPhoneWithoutEsimAnswersOnce() throws Exception {
        // A phone of EMUI 10 with no eSIM: the clear is acknowledged and reported done, and
        // nothing more follows once its ten-second timeout would have passed.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.0.0");
        mService = Robolectric.buildService(ConnectManagerService.class).create().startCommand(0, 1);
        try (PcTool pc = PcTool.connect()) {
            pc.startVerify();
            assertTrue(pc.pair(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    .getStringExtra("PIN")));
            assertEquals(PcTool.OK, pc.call("DDT^REQ_NEED_CLEAR_ESIM_DATA"));
            assertEquals(PcTool.OK, new String(pc.receive(), StandardCharsets.UTF_8));
            // Real sleeps on both sides of the 11-second looper jump let the socket thread deliver
            // and handle its messages, before and after the ten-second timeout would fire.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
            Thread.sleep(500);
            // A stray message left behind by the timeout would be read here in place of this OK.
            assertEquals(PcTool.OK, pc.call("DDT^REQ_NEED_CLEAR_ESIM_DATA"));
        }
    }

    @Test
    public void platformNameComesSealedOncePaired() throws Exception {
        mService = Robolectric.buildService(ConnectManagerService.class).create().startCommand(0, 1);
        try (PcTool pc = PcTool.connect()) {
            pc.startVerify();
            assertTrue(pc.pair(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    .getStringExtra("PIN")));
            // The request is acknowledged, and each OK the client sends gets the next answer:
            // first the platform name, then a closing OK.
            assertEquals(PcTool.OK, pc.call("DDT^REQ_PLATFORM_NAME"));
            assertEquals(CommonUtils.getProductPlatform().toString(), pc.call(PcTool.OK));
            assertEquals(PcTool.OK, pc.call(PcTool.OK));
        }
    }

    /**
     * Polls the application's started-activity queue every 100 ms, up to 600 times (about a
     * minute), and fails if none appears. Each intent returned is removed from the queue, so
     * successive calls see successive starts.
     */
    private static Intent awaitStartedActivity(Application app) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no activity started");
    }

    /**
     * Turns an interrupted wait into an unchecked exception so the queue can be read inside the
     * lambda given to runSession; the exception ends the session, and session.get reports it.
     */
    private static String take(BlockingQueue<String> typed) {
        try {
            return typed.take();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
