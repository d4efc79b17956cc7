package com.huawei.hwdetectrepair.remotelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.IHiview;

import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.remotelog.callback.CollectCallback;
import com.huawei.hwdetectrepair.remotelog.manager.PackingManager;
import com.huawei.hwdetectrepair.remotelog.model.impl.FeedbackModelImpl;
import com.huawei.hwdetectrepair.remotediagnosis.utils.FeedbackLogUtils;
import com.huawei.hwdetectrepair.start.HostFolders;
import com.huawei.hwdetectrepair.start.WifiJoin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import server.BackendServer;
import server.HiviewLogService;

/**
 * A remote log task through the log model the feedback screens use, with the hiview log service
 * stand-in and the backend stand-in: the switch opens, a log is captured, a remark and an
 * attachment are packed into it, it is uploaded, and the server hears each step. An upload meant
 * for Wi-Fi waits on mobile data until the phone joins Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLogFlowTest {
    /**
     * Must match the transaction of the task added in setUp and of each command sent to the model.
     */
    private static final String TRANSACTION_ID = "LOG-2001";

    /**
     * Used in seconds for latches and multiplied by 1000 for the backend's millisecond waits.
     */
    private static final long WAIT_SECONDS = 10L;

    /**
     * The timeout sent with the open command; the model reports it back as the remaining minutes.
     */
    private static final int OPEN_MINUTES = 600;

    private static final int REMAINING_MINUTES = 1;

    /**
     * The upload type that holds the file until Wi-Fi; type 1 in the first test uploads at once.
     */
    private static final int UPLOAD_UNTIL_WIFI = 2;

    private BackendServer mServer;

    /**
     * Temporary files made by a test, deleted in tearDown.
     */
    private final List<File> mCreated = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        HostFolders.fresh();
        Application app = RuntimeEnvironment.getApplication();
        mServer = BackendServer.start();
        // Clears what earlier tests left on the backend, so request checks see this test's
        // requests only.
        mServer.reset();
        mServer.addTask("LOG-CODE", new JSONObject().put("transactionid", TRANSACTION_ID).put("type", 2));
        ShadowServiceManager.addBinderService(HiviewLogService.SERVICE_NAME, IHiview.class, new HiviewLogService());
        ConnectionService service = Robolectric.buildService(ConnectionService.class).create().get();
        // bindService for ConnectionService returns the built service's binder, so the model
        // connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectionService.class),
            service.onBind(new Intent(app, ConnectionService.class)));
    }

    @After
    public void tearDown() {
        for (File file : mCreated) {
            file.delete();
        }
        HostFolders.clean();
    }

    @Test
    public void logTaskReportsEachStep() throws Exception {
        FeedbackModelImpl model = new FeedbackModelImpl(RuntimeEnvironment.getApplication());
        // Idling the main looper lets the model's service connection complete before
        // isWebConnected is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(model.isWebConnected());

        String command = new JSONObject().put("transactionid", TRANSACTION_ID).put("idebug", 0)
            .put("timeout", OPEN_MINUTES).toString();
        assertEquals(0, model.openLogSwitch(command));
        // the remaining time counts down from the task's timeout
        assertEquals(OPEN_MINUTES, model.getLogAttributes(REMAINING_MINUTES));
        // Reporting the open result is what sends the backend request awaited next, waited for up
        // to 10000 ms.
        model.notifyOpenResult(TRANSACTION_ID, 0, 0, null);
        assertTrue(mServer.await("/faultcheck/setOpenSwitchSucc", WAIT_SECONDS * 1000));

        Capture capture = new Capture();
        assertEquals(0, model.collectLog(capture));
        assertTrue(capture.mCaptured.await(WAIT_SECONDS, TimeUnit.SECONDS));
        // The captured log is a zip at the reported path and name; the remark and attachment are
        // packed into it below.
        File log = new File(capture.mPath, capture.mName);
        model.notifyCollectResult(TRANSACTION_ID, 0, 0);
        assertTrue(mServer.await("/faultcheck/setCatchLogSucc", WAIT_SECONDS * 1000));

        // the remark goes where the app writes it, in the phone's data/log
        FeedbackLogUtils.writeFile("screen flickers");
        // A relative path, so it resolves against the test's working directory.
        File remark = new File("data/log/note.txt");
        File attachment = File.createTempFile("shot", ".png");
        mCreated.add(attachment);
        PackingManager packing = new PackingManager();
        // The packer writes into the captured zip itself, which is why the zip is opened from log
        // afterwards.
        packing.setSrcFileInfo(capture.mPath, capture.mName);
        packing.addAttachmentsIntoZip(new String[] {remark.getPath(), attachment.getPath()});
        try (ZipFile zip = new ZipFile(log)) {
            List<String> names = new ArrayList<>();
            Collections.list(zip.entries()).forEach(entry -> names.add(entry.getName()));
            assertTrue(names.toString(), names.contains("command.txt"));
            // Reads the entry whose name ends with the remark's file name and checks its text.
            assertEquals("screen flickers", new String(zip.getInputStream(zip.stream()
                .filter(entry -> entry.getName().endsWith(remark.getName())).findFirst().get()).readAllBytes(),
                StandardCharsets.UTF_8));
            assertTrue(names.toString(), names.stream().anyMatch(name -> name.endsWith(attachment.getName())));
        }

        model.notifyUploadStart(TRANSACTION_ID, 1);
        // Type 1 uploads at once; completion is reported through the capture's upload latch.
        assertEquals(0, model.uploadLog(capture.mName, 1, capture));
        assertTrue(capture.mUploaded.await(WAIT_SECONDS, TimeUnit.SECONDS));
        assertTrue(capture.mIsUploadSuccess);
        model.notifyUploadResult(TRANSACTION_ID, capture.mName, 0, 0);
        assertTrue(mServer.await("/faultcheck/uploadOpenSwitchLogSucc", WAIT_SECONDS * 1000));
        assertTrue(mServer.await("/faultcheck/setUploadType", WAIT_SECONDS * 1000));
        // The first request the backend recorded for the capture step carried the task's
        // transaction id.
        assertEquals(TRANSACTION_ID, mServer.requests("/faultcheck/setCatchLogSucc").get(0).get("transactionid"));
    }

    @Test
    public void uploadForWifiWaitsUntilWifiConnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FeedbackModelImpl model = new FeedbackModelImpl(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, model.openLogSwitch(new JSONObject().put("transactionid", TRANSACTION_ID).toString()));
        Capture capture = new Capture();
        assertEquals(0, model.collectLog(capture));
        assertTrue(capture.mCaptured.await(WAIT_SECONDS, TimeUnit.SECONDS));

        // on mobile data: held until Wi-Fi
        assertEquals(1, model.uploadLog(capture.mName, UPLOAD_UNTIL_WIFI, capture));
        assertTrue(new File(HiviewLogService.WIFI_DIR, capture.mName).isFile());
        WifiJoin.join(app, "HomeNet", 0);
        // Idling delivers the Wi-Fi change to the model, which then sends the held file.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(capture.mUploaded.await(WAIT_SECONDS, TimeUnit.SECONDS));
        assertTrue(capture.mIsUploadSuccess);
        assertTrue(new File(HiviewLogService.UPLOAD_DIR, capture.mName).isFile());
        // Once sent, the file is in the upload folder and gone from the Wi-Fi folder.
        assertFalse(new File(HiviewLogService.WIFI_DIR, capture.mName).exists());
    }

    /**
     * Hears the capture and the upload.
     */
    private static class Capture implements CollectCallback {
        /**
         * Counted down by the capture callback; mPath and mName are set before it, so they can be
         * read after the wait.
         */
        private final CountDownLatch mCaptured = new CountDownLatch(1);

        /**
         * Counted down by the upload callback, after mIsUploadSuccess is set.
         */
        private final CountDownLatch mUploaded = new CountDownLatch(1);

        private String mPath;

        private String mName;

        private boolean mIsUploadSuccess;

        @Override
        public void onCaptureProgress(int progress) {
        }

        @Override
        public void onCaptureComplete(String path, String name, int result) {
            mPath = path;
            mName = name;
            mCaptured.countDown();
        }

        @Override
        public void onUploadProgress(int progress) {
        }

        @Override
        public void onUploadComplete(boolean isSuccess) {
            mIsUploadSuccess = isSuccess;
            mUploaded.countDown();
        }
    }
}
