package com.huawei.hwdetectrepair.fielddiagnosis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.fielddiagnosis.communication.ConnectManagerService;
import com.huawei.hwdetectrepair.fielddiagnosis.proxy.connectmanagerservice.ConnectManagerServiceAppStoreProxy;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.FieldDetectActivity;
import com.huawei.hwdetectrepair.fielddiagnosis.util.TestUtils;
import com.huawei.hwdiagnosis.spake2.ShadowSpake;
import com.huawei.hwdiagnosis.spake2.Spake;
import com.huawei.secure.android.common.encrypt.aes.AesGcm;

import org.json.JSONObject;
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the service-centre PC tool against ConnectManagerService on 127.0.0.1:7100.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpake.class)
public class PcToolSessionTest {
    private static final String OK = "..OK..";
    private static final int PORT = 7100;
    private static final int GCM_OVERHEAD = 12 + 16;
    private static final String CONFIG = "<testConfig><testItem name=\"RootStatus\" switchOrPara=\"switch\""
            + " paraValue=\"true\"/></testConfig>";

    private ServiceController<ConnectManagerService> mService;

    @Before
    public void setUp() throws Exception {
        awaitFreePort();
        // A fresh process on a device with storage: the previous run left the shared I/O and
        // running-test flags behind.
        ConnectManagerServiceAppStoreProxy.setIoThreadFlag(true);
        TestUtils.setIsRunningTest(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
        for (int i = 0; ; i++) {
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
        try (PcTool pc = PcTool.connect()) {
            assertEquals(OK, pc.call("DDT^REQ_CREATE_CONNECT"));
            assertEquals("..OK_SPAKE2..", pc.call("DDT^REQ_CLIENT_VERIFY"));
            assertEquals("server", new JSONObject(pc.call(OK)).getString("id"));
            pc.send("{\"id\":\"pc\"}");
            byte[] serverChallenge = pc.receive();
            Intent pinIntent = shadowOf(app).getNextStartedActivity();
            assertEquals(PinDialogActivity.class.getName(), pinIntent.getComponent().getClassName());
            pc.pair(pinIntent.getStringExtra("PIN"), serverChallenge);

            assertEquals(OK, pc.call("DDT^REQ_SEND_TESTMODE"));
            assertEquals(OK, pc.call("1"));
            assertEquals(OK, pc.call("DDT^REQ_SEND_CONFIG_FILE"));
            pc.upload(CONFIG.getBytes(StandardCharsets.UTF_8));
            assertEquals(OK, pc.call("DDT^REQ_START_TEST"));
            Intent splash = shadowOf(app).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

            Intent bind = new Intent(app, ConnectManagerService.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, ConnectManagerService.class), mService.get().onBind(bind));
            SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
            View detectButton = splashActivity.findViewById(R.id.detect_button);
            for (int i = 0; i < 100 && !detectButton.isEnabled(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            detectButton.performClick();
            Intent detect = shadowOf(app).getNextStartedActivity();
            assertEquals(FieldDetectActivity.class.getName(), detect.getComponent().getClassName());
            Robolectric.buildActivity(FieldDetectActivity.class, detect).setup();
            String finish = pc.awaitProgress("REQ_TEST_FINISH");
            assertTrue(finish, finish.contains("REQ_TEST_FINISH"));

            assertEquals(OK, pc.call("DDT^REQ_RESULT_FILE"));
            byte[] result = pc.download();
            File saved = new File(ParametersUtils.getLogFileDir(), "ddt_test_result.xml");
            assertArrayEquals(Files.readAllBytes(saved.toPath()), result);
            assertTrue(new String(result, StandardCharsets.UTF_8).contains("RootStatus"));
        }
    }

    @Test
    public void commandBeforePairingIsRefusedAndEndsTheSession() throws Exception {
        mService = Robolectric.buildService(ConnectManagerService.class).create().startCommand(0, 1);
        try (PcTool pc = PcTool.connect()) {
            assertEquals("..FAIL.. need verify", pc.call("DDT^REQ_START_TEST"));
            assertEquals(-1, pc.mIn.read());
        }
    }

    @Test
    public void wrongPinFailsEveryRound() throws Exception {
        mService = Robolectric.buildService(ConnectManagerService.class).create().startCommand(0, 1);
        try (PcTool pc = PcTool.connect()) {
            pc.call("DDT^REQ_CLIENT_VERIFY");
            pc.call(OK);
            pc.send("{\"id\":\"pc\"}");
            String pin = null;
            for (int round = 0; round < 3; round++) {
                byte[] serverChallenge = pc.receive();
                if (pin == null) {
                    pin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("PIN");
                }
                String wrong = String.valueOf((Integer.parseInt(pin) + 1) % 10000);
                assertEquals("..FAIL.. verify fail", pc.pairRound(wrong, serverChallenge));
            }
            assertEquals(-1, pc.mIn.read());
        }
    }

    /**
     * The PC side: one write is one message, as the phone reads it.
     */
    private static final class PcTool implements AutoCloseable {
        private final Socket mSocket;
        private final InputStream mIn;
        private final OutputStream mOut;
        private byte[] mKey;
        private byte[] mPending = new byte[0];

        private PcTool(Socket socket) throws IOException {
            mSocket = socket;
            mSocket.setSoTimeout(60000);
            mIn = socket.getInputStream();
            mOut = socket.getOutputStream();
        }

        static PcTool connect() throws Exception {
            for (int i = 0; ; i++) {
                try {
                    return new PcTool(new Socket("127.0.0.1", PORT));
                } catch (ConnectException e) {
                    if (i > 100) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
        }

        void sendRaw(byte[] data) throws IOException {
            mOut.write(data);
            mOut.flush();
        }

        void send(String text) throws IOException {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            sendRaw(mKey == null ? data : AesGcm.encrypt(data, mKey));
        }

        /**
         * Sealed messages written back to back can arrive in one read; the first one that opens is
         * returned and the rest kept for the next call.
         */
        byte[] receive() throws IOException {
            byte[] data = mPending;
            if (data.length == 0) {
                byte[] buffer = new byte[4096];
                int count = mIn.read(buffer);
                assertTrue("socket closed", count > 0);
                data = Arrays.copyOf(buffer, count);
            }
            mPending = new byte[0];
            if (mKey == null) {
                return data;
            }
            for (int end = GCM_OVERHEAD + 1; end <= data.length; end++) {
                byte[] plain = AesGcm.decrypt(Arrays.copyOf(data, end), mKey);
                if (plain.length > 0) {
                    mPending = Arrays.copyOfRange(data, end, data.length);
                    return plain;
                }
            }
            return new byte[0];
        }

        String call(String text) throws IOException {
            send(text);
            return new String(receive(), StandardCharsets.UTF_8);
        }

        String pairRound(String pin, byte[] serverChallenge) throws IOException {
            Spake spake = new Spake(true, 1);
            sendRaw(spake.getChallenge("pc", pin));
            byte[] serverConfirm = receive();
            sendRaw(spake.getConfirm("server", serverChallenge));
            String reply = new String(receive(), StandardCharsets.UTF_8);
            if (spake.verifyConfirm(serverConfirm) == 0) {
                mKey = spake.getSessionKey();
            }
            spake.destroyContext();
            return reply;
        }

        void pair(String pin, byte[] serverChallenge) throws IOException {
            assertEquals(OK, pairRound(pin, serverChallenge));
            assertNotNull(mKey);
        }

        void upload(byte[] content) throws IOException {
            byte[] sealed = AesGcm.encrypt(content, mKey);
            assertEquals(OK, call(String.valueOf(sealed.length)));
            sendRaw(sealed);
            assertEquals(OK, new String(receive(), StandardCharsets.UTF_8));
        }

        byte[] download() throws IOException {
            int length = Integer.parseInt(call(OK));
            send(OK);
            byte[] sealed = new byte[length];
            int read = 0;
            while (read < length) {
                read += mIn.read(sealed, read, length - read);
            }
            send(OK);
            assertEquals(OK, new String(receive(), StandardCharsets.UTF_8));
            return AesGcm.decrypt(sealed, mKey);
        }

        /**
         * Reads progress lines on a helper thread while the main looper runs the detections.
         */
        String awaitProgress(String last) throws Exception {
            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try {
                    String line;
                    do {
                        line = new String(receive(), StandardCharsets.UTF_8);
                        lines.add(line);
                    } while (!line.contains(last));
                } catch (IOException | AssertionError e) {
                    lines.add("error " + e);
                }
            });
            reader.start();
            long end = System.currentTimeMillis() + 120000;
            String line = "";
            while (!line.contains(last) && !line.startsWith("error") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                String next = lines.poll(50, TimeUnit.MILLISECONDS);
                line = next == null ? line : next;
            }
            reader.join(1000);
            return line;
        }

        @Override
        public void close() throws IOException {
            mSocket.close();
        }
    }
}
