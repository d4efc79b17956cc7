/*
 * Runs the detection engine end to end under Robolectric. DetectTaskManager.startDetections takes
 * a list of item names, a DetectionListenerInterface and 0. It calls onDetectionBegin and
 * onDetectionComplete as items run and onFinished once at the end. The run tests wait on a
 * CountDownLatch that onFinished counts down, then check the listener's records or the result
 * saver for index 0. Each test first sets up the surrounding device state: a local backend,
 * permission states, system properties, installed packages, a log-agent content provider, an audio
 * shadow, and a one-shot HTTP server on the loopback address for the Wi-Fi speed test.
 */
package com.huawei.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.detections.function.wifi.WifiSpeedTest;
import com.huawei.detectrepair.detectionengine.manager.DetectTaskManager;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfResultSaver;
import com.huawei.hwdetectrepair.start.HostAudio;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectionListenerInterface;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.trustlist.SelfDetectResultFilterHelper;
import com.huawei.hwdetectrepair.utils.FaultMap;
import com.huawei.hwdetectrepair.utils.SelfDetectionTestItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import server.BackendServer;

/**
 * The detection engine runs named items from the registry through TaskDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectTaskManagerRunTest {
    /**
     * Prefix joined with each registry taskname to load the task class by name.
     */
    private static final String TASK_PACKAGE = "com.huawei.detectrepair.detectionengine.task.";

    @Test
    public void runsNamedItemsAndReportsEachResult() throws Exception {
        // The engine first refreshes the fault trees from the backend.
        BackendServer.start();
        // Callbacks may arrive on threads other than the test's, so the begin list is synchronized
        // and the results map is concurrent.
        List<String> begun = Collections.synchronizedList(new ArrayList<>());
        Map<String, ResultRecord> results = new ConcurrentHashMap<>();
        CountDownLatch finished = new CountDownLatch(1);
        DetectionListenerInterface listener = new DetectionListenerInterface() {
            @Override
            public void onDetectionComplete(String task, ResultRecord result) {
                results.put(task, result);
            }

            @Override
            public void onDetectionBegin(String task) {
                begun.add(task);
            }

            @Override
            public void onFinished() {
                finished.countDown();
            }
        };
        // The names go in as a mutable ArrayList; no_such_item has no registry entry.
        DetectTaskManager.getInstance().startDetections(
                new ArrayList<>(Arrays.asList("gravity", "ColorSettings", "battery_check", "no_such_item")), listener, 0);

        // Waits up to two minutes for onFinished; false means the run never ended.
        assertTrue(finished.await(120, TimeUnit.SECONDS));
        // The unknown item is reported first, ahead of the known ones, which keep their given
        // order.
        assertEquals(Arrays.asList("no_such_item", "gravity", "ColorSettings", "battery_check"), begun);
        // No accelerometer under Robolectric: the gravity check fails; the colour settings check
        // always passes; an unknown name gets an empty record.
        assertEquals(ResultRecord.STAT_FAILED, results.get("gravity").getStatus());
        assertEquals(ResultRecord.STAT_SUCCEED, results.get("ColorSettings").getStatus());
        assertEquals(ResultRecord.STAT_IDLE, results.get("no_such_item").getStatus());
        // The battery health check runs the fault tree its record names and finishes.
        assertTrue(results.containsKey("battery_check"));
    }

    @Test
    public void failedItemsComeOutWithTheirFaultTreeAndTexts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (String group : new String[] {"LOCATION", "STORAGE"}) {
            PermissionUtils.getInstance(context).setPermissionStatus("android.permission-group." + group, true);
        }
        // Hardware items, repair ids and fault resources are loaded before the run, so the results
        // formatted below can be turned into texts.
        SelfDetectionTestItem.initHardwareItems();
        RepairIdMap.initRepairMap(context);
        FaultMap.loadRes(context);
        CountDownLatch finished = new CountDownLatch(1);
        // folded: the folding phone checks its proximity sensor only then (unfolded, the item passes unchecked)
        HwFoldScreenManagerEx.fold(true);
        DetectTaskManager.getInstance().startDetections(new ArrayList<>(Arrays.asList("proximity", "wifi")),
            new DetectionListenerInterface() {
                @Override
                public void onDetectionComplete(String task, ResultRecord result) {
                }

                @Override
                public void onDetectionBegin(String task) {
                }

                @Override
                public void onFinished() {
                    finished.countDown();
                }
            }, 0);
        // Work posted to the main looper only runs when the test idles it, so the wait polls every
        // 20 ms and idles, up to 8000 times (160 seconds).
        for (int i = 0; i < 8000 && finished.getCount() > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Unfolding comes before the assertion so the shared fold state is restored even when the
        // run did not finish.
        HwFoldScreenManagerEx.fold(false);
        // A count above 0 means the polling loop ran out before onFinished.
        assertEquals(0, finished.getCount());
        // No proximity sensor and no Wi-Fi under Robolectric: each task parsed its module's tree
        // (Sensor, WIFI), which resolves the reported fault to its description and suggestion.
        assertEquals("845002003", FaultTreeInstance.getEventDescription("845002003").get());
        assertEquals("530001010", FaultTreeInstance.getResolutionSuggestion("830001010").get());
        Map<String, SelfDetectResult> shown = new HashMap<>();
        // The saver at index 0 is a SelfResultSaver; its formatted results are keyed by fault
        // description id so each fault's texts can be checked.
        SelfResultSaver saver = (SelfResultSaver) DetectResultSaverFactory.getDetectResultSaver(0);
        for (SelfDetectResult result : SelfDetectResultFilterHelper.getInstance()
                .formatResult(saver.getSelfDetectionResult())) {
            shown.put(result.getFaultDescriptionId(), result);
        }
        assertEquals(R.string.fault_845002003, shown.get("845002003").getFaultDes());
        // The advice resource carries a different id from the fault's own, so fault text and
        // advice are checked separately.
        assertEquals(R.string.advice_545002003, shown.get("845002003").getAdviseDes());
        assertEquals(R.string.fault_830001010, shown.get("830001010").getFaultDes());
        assertEquals(R.string.advice_530001010, shown.get("830001010").getAdviseDes());
        // The Wi-Fi fault's click-more field is the string "0".
        assertEquals("0", shown.get("830001010").getClickMore());
    }

    @Test
    @Config(shadows = HostAudio.Speaker.class)
    public void autoAudioFinishesWhenPlaybackAndRecordingTakeTheirTime() throws Exception {
        // As on a device, the speaker plays and the microphone records in real time (silence here):
        // the capture ends with the one-second tone instead of running on.
        HostAudio.install();
        // The microphone permission group is marked granted before the run.
        PermissionUtils.getInstance(RuntimeEnvironment.getApplication())
            .setPermissionStatus("android.permission-group.MICROPHONE", true);
        Map<String, ResultRecord> results = new ConcurrentHashMap<>();
        CountDownLatch finished = new CountDownLatch(1);
        DetectTaskManager.getInstance().startDetections(new ArrayList<>(Collections.singletonList("AutoAudio")),
            new DetectionListenerInterface() {
                @Override
                public void onDetectionComplete(String task, ResultRecord result) {
                    results.put(task, result);
                }

                @Override
                public void onDetectionBegin(String task) {
                }

                @Override
                public void onFinished() {
                    finished.countDown();
                }
            }, 0);

        // Up to 60 seconds, since playback and capture take real time under the audio shadow.
        assertTrue(finished.await(60, TimeUnit.SECONDS));
        // Every route heard nothing, so no single device is to blame: the check passes.
        assertEquals(ResultRecord.STAT_SUCCEED, results.get("AutoAudio").getStatus());
    }

    @Test
    public void calendarWithNoReadableChannelSavesNoSilenceFault() throws Exception {
        // An EMUI 10 phone with the calendar app, whose notification channel cannot be read here.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.0.0");
        PackageInfo calendar = new PackageInfo();
        calendar.packageName = "com.android.calendar";
        // A package holding only its name is enough for the package manager to list the calendar
        // app as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(calendar);
        // Resetting the saver to Calendar first means containsFault below reflects only this run.
        DetectResultSaverFactory.getDetectResultSaver(0).resetResultSaver(Collections.singletonList("Calendar"));
        CountDownLatch finished = new CountDownLatch(1);
        DetectTaskManager.getInstance().startDetections(new ArrayList<>(Collections.singletonList("Calendar")),
            new DetectionListenerInterface() {
                @Override
                public void onDetectionComplete(String task, ResultRecord result) {
                }

                @Override
                public void onDetectionBegin(String task) {
                }

                @Override
                public void onFinished() {
                    finished.countDown();
                }
            }, 0);

        assertTrue(finished.await(60, TimeUnit.SECONDS));
        // Finishing is not enough: the saver must also not hold fault 849006002, the silence fault
        // the test name refers to.
        assertFalse(DetectResultSaverFactory.getDetectResultSaver(0).containsFault("Calendar", "849006002"));
    }

    @Test
    public void everyRegisteredItemHasItsTaskClass() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        XmlPullParser parser = android.util.Xml.newPullParser();
        int count = 0;
        // try-with-resources closes the asset stream even when an assertion inside fails.
        try (InputStream in = context.getAssets().open("detect_task_items.xml")) {
            parser.setInput(in, "utf-8");
            // Walks every parser event, acting only on TaskRecord start tags.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG || !"TaskRecord".equals(parser.getName())) {
                    continue;
                }
                String taskName = parser.getAttributeValue(null, "taskname");
                if (taskName == null) {
                    // A manual item: a screen, no task class.
                    continue;
                }
                // Class.forName throws for a taskname with no class, failing the test at that
                // record.
                Class<?> taskClass = Class.forName(TASK_PACKAGE + taskName);
                // The taskname is the assertion message, so a failure names its record.
                assertTrue(taskName, DetectionTask.class.isAssignableFrom(taskClass));
                // getDeclaredConstructor throws NoSuchMethodException unless the class declares a
                // (Context, String, int) constructor.
                taskClass.getDeclaredConstructor(Context.class, String.class, int.class);
                count++;
            }
        }
        // At least one record must carry a class, so an empty registry does not pass.
        assertTrue(count > 0);
    }

    @Test
    public void logDiagnosticReportsTheLoggedCrash() throws Exception {
        // A HiSilicon device whose log agent holds an app crash (event 901000000) from an hour ago;
        // test.xml names the events the stability check counts and event.xml how far back.
        ShadowSystemProperties.override("ro.board.platform", "kirin990");
        ApplicationInfo agent = new ApplicationInfo();
        agent.packageName = "com.huawei.lcagent";
        // The agent is a system app whose package declares the provider, so the package manager
        // finds the authority as owned by an installed system package.
        agent.flags = ApplicationInfo.FLAG_SYSTEM;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = EventLog.AUTHORITY;
        provider.name = EventLog.class.getName();
        provider.packageName = agent.packageName;
        provider.applicationInfo = agent;
        PackageInfo agentPackage = new PackageInfo();
        agentPackage.packageName = agent.packageName;
        agentPackage.applicationInfo = agent;
        agentPackage.providers = new ProviderInfo[] {provider};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(agentPackage);
        // Registers EventLog under the authority, so content queries to it reach the query method
        // below.
        Robolectric.setupContentProvider(EventLog.class, EventLog.AUTHORITY);
        // The saver is reset to the run's items as a detection run starts.
        DetectResultSaverFactory.getDetectResultSaver(0).resetResultSaver(Collections.singletonList("LogDiagnostic"));
        Map<String, ResultRecord> results = new ConcurrentHashMap<>();
        CountDownLatch finished = new CountDownLatch(1);
        DetectTaskManager.getInstance().startDetections(new ArrayList<>(Collections.singletonList("LogDiagnostic")),
            new DetectionListenerInterface() {
                @Override
                public void onDetectionComplete(String task, ResultRecord result) {
                    results.put(task, result);
                }

                @Override
                public void onDetectionBegin(String task) {
                }

                @Override
                public void onFinished() {
                    finished.countDown();
                }
            }, 0);

        // The failed status together with the saved fault shows the crash row was read and
        // counted.
        assertTrue(finished.await(120, TimeUnit.SECONDS));
        assertEquals(ResultRecord.STAT_FAILED, results.get("LogDiagnostic").getStatus());
        assertTrue(DetectResultSaverFactory.getDetectResultSaver(0).containsFault("LogDiagnostic", "801001059"));
    }

    @Test
    public void wifiSpeedCountsTheBytesThatArrived() throws Exception {
        // The speed test server ends its answer after 1 KB of the 10 MB asked for: a slow link.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The answering thread is started before the request; the backlog of 1 holds the
            // single connection.
            answerOnce(server, false);
            // Asks for 10 MB, 10,485,760 bytes, with a deadline 20 seconds out, but only 1,024
            // bytes arrive before the server closes; the speed follows the bytes received, not
            // those requested.
            long speed = WifiSpeedTest.getInstance().measureTransferSpeed(10 * 1024 * 1024,
                new URL("http", "127.0.0.1", server.getLocalPort(), ""), System.currentTimeMillis() + 20000);
            assertTrue(String.valueOf(speed), speed < 1024);
        }
    }

    @Test
    public void wifiSpeedEndsWhenTheServerStalls() throws Exception {
        // The server sends 1 KB and then nothing more while keeping the connection open.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // With stall true the server keeps the socket open after 1 KB, so only the one-second
            // deadline can end the transfer.
            answerOnce(server, true);
            URL host = new URL("http", "127.0.0.1", server.getLocalPort(), "");
            // The measurement runs in a FutureTask on a daemon thread so a hang cannot block the
            // test or keep the JVM alive.
            FutureTask<Long> run = new FutureTask<>(() -> WifiSpeedTest.getInstance()
                .measureTransferSpeed(10 * 1024 * 1024, host, System.currentTimeMillis() + 1000));
            Thread runner = new Thread(run);
            runner.setDaemon(true);
            runner.start();
            // If get itself timed out it would throw TimeoutException directly, not
            // ExecutionException, and assertThrows would fail.
            ExecutionException ended = assertThrows(ExecutionException.class, () -> run.get(60, TimeUnit.SECONDS));
            // The cause is what the task threw: measureTransferSpeed throws TimeoutException once
            // its deadline has passed.
            assertTrue(ended.getCause() instanceof TimeoutException);
        }
    }

    @Test
    public void wifiSpeedFailsWhenTheServerCannotBeReached() throws Exception {
        // The speed test server's port is closed: every try fails to connect.
        int port;
        // Binding and then closing a server socket gives a port that was just free and now refuses
        // connections.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        Map<String, String> apInfo = new HashMap<>();
        apInfo.put("hostIp", "127.0.0.1");
        // Host and port go in the map as strings under the keys hostIp and hostPort.
        apInfo.put("hostPort", String.valueOf(port));
        assertFalse(WifiSpeedTest.getInstance().speedTest(RuntimeEnvironment.getApplication(), apInfo));
    }

    /** Answers one request with a 200 and 1 KB of body; a stalling server then waits for the client to close. */
    private static void answerOnce(ServerSocket server, boolean stall) {
        // A daemon thread, so an unfinished exchange cannot keep the JVM running.
        Thread answer = new Thread(() -> {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                // last keeps the four most recent bytes, each new byte shifted in from the right
                // while older ones drop off the top of the int: after 'K', '\r', '\n', '\r' it is
                // 0x4b0d0a0d, and the next '\n' makes it 0x0d0a0d0a, the blank line that ends HTTP
                // headers; -1 ends the loop if the client closes first.
                for (int last = 0, b; (b = in.read()) != -1 && (last = (last << 8 | b)) != 0x0d0a0d0a; ) {
                    // the request's header lines
                }
                // Connection: close and no Content-Length mean the body ends when the socket
                // closes, which cuts the 10 MB answer short after 1 KB.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
                // 1,024 zero bytes of body.
                socket.getOutputStream().write(new byte[1024]);
                socket.getOutputStream().flush();
                // Reads the client side until it closes, holding the socket open without sending
                // more.
                while (stall && in.read() != -1) {
                    // until the client gives up
                }
            } catch (IOException ignored) {
                // the client went away
            }
        });
        answer.setDaemon(true);
        answer.start();
    }

    /**
     * The log agent's event flow as the app reads it per event: rows of an event id from a time on.
     */
    public static class EventLog extends ContentProvider {
        /**
         * The same authority the agent package declares in logDiagnosticReportsTheLoggedCrash.
         */
        static final String AUTHORITY = "com.huawei.lcagent.db.EventInfoFlowContentProvider";

        /**
         * Format of the start time arriving in args[1]; its fixed-width fields run from largest to
         * smallest, so text comparison orders times correctly.
         */
        private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // With no selection arguments there is no event id to match, and null is returned
            // instead of a cursor.
            if (args == null) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {"event_id", "occurrence_time", "extra"});
            // The crash always sits one hour before the moment of the query.
            Date crash = new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1));
            // A row is returned only for that event id and only when the crash is not before the
            // start time: a query from two hours back gets it, one from 30 minutes back does not;
            // args[1] is read only after the id matches.
            if ("901000000".equals(args[0])
                    && new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH).format(crash).compareTo(args[1]) >= 0) {
                // The returned time uses the compact yyyyMMddHHmmss form, unlike the selection
                // argument; extra is an empty JSON object.
                cursor.addRow(new Object[] {901000000, new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
                    .format(crash), "{}"});
            }
            // An empty cursor, not null, when the id or time window does not match.
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only: writes return null or 0 and change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
