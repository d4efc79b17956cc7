/*
 * Runs the app's result upload and config updates against a local HTTP server from
 * `BackendServer`. The server records each request by path, so a test can await a path and read
 * the parameters sent. `setUp` resets the server and gives the phone an active, connected Wi-Fi
 * network; the last test removes it. Requests run on other threads, so tests wait with the
 * server's await, a latch or a polling loop.
 */
package com.huawei.hwdetectrepair.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PersistableBundle;

import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.smartnotify.config.ConfigUpdateJobService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.BackendServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * On the default (global) settings the app reaches its backend: a detection's result is uploaded and
 * the config updates ask for newer files, through the site list and the route service.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestsTest {
    /**
     * Path the result upload is expected to reach.
     */
    private static final String DETECTION_RESULT = "/faultcheck/setDetectionResult";

    /**
     * Path of the smart notify config file on the config server.
     */
    private static final String NOTIFY_CONFIG =
        "/servicesupport/updateserver/data/com.huawei.hwdetectrepair_SmartNotifyModule_notifyConfig";

    private Application mApp;

    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = BackendServer.start();
        mServer.reset();
        // Network info with detailed state and state both connected, type Wi-Fi, subtype 0, and
        // available true.
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void detectionResultIsUploaded() throws Exception {
        ConnectionService connection = Robolectric.buildService(ConnectionService.class).create().get();
        // The service's binder is registered on the shadow application, so a `bindService` call
        // for `ConnectionService` receives it.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, ConnectionService.class),
            connection.onBind(new Intent(mApp, ConnectionService.class)));
        // A small result file is written for the entity's name and path to point at.
        File result = new File(mApp.getFilesDir(), "self_test_result.xml");
        Files.write(result.toPath(), "<result/>".getBytes(StandardCharsets.UTF_8));
        CommitResultEntity entity = new CommitResultEntity();
        entity.setTag("notiscomment");
        entity.setTransId("t1");
        entity.setOperate("1");
        entity.setType("1");
        entity.setFileName(result.getName());
        entity.setFilePath(result.getPath());

        new CommitResultTask(mApp).commitResultUpload(entity);
        // Idling runs the upload's main-thread steps; the request itself is awaited on the server
        // for up to 10 s.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(mServer.await(DETECTION_RESULT, 10000));
        // `result_content` arrives as URL-safe Base64. Decoded, it is JSON whose `TransactionId`
        // should be `t1` from the entity.
        String content = new String(Base64.getUrlDecoder().decode(
            mServer.requests(DETECTION_RESULT).get(0).get("result_content")), StandardCharsets.UTF_8);
        assertEquals("t1", new JSONObject(content).getString("TransactionId"));
    }

    @Test
    public void configUpdatesAskTheBackend() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean isUpdated = new AtomicBoolean();
        // The callback may come on another thread, so the result is passed back in an
        // `AtomicBoolean` and the latch is counted down after it is set.
        SelfServiceConfigUpdate.getInstance(mApp).baseUrl(CountryUtils.getUrl()).updateConfig(result -> {
            isUpdated.set(result.isSuccess());
            done.countDown();
        });
        // `await` returns false if no callback came within 10 s, failing the test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Nothing newer is held: the local file is the latest.
        assertTrue(isUpdated.get());
        // The first `getLatestVersion` request is expected to ask for the file id `selfservice`.
        assertEquals("selfservice", mServer.requests("/idap/getLatestVersion").get(0).get("fileId"));

        // The smart notify config is asked of the config server the route service names.
        Robolectric.setupService(ConfigUpdateJobService.class).onStartJob(null);
        assertTrue(mServer.await(NOTIFY_CONFIG, 10000));
        // Only the presence of `product_type` is checked, not its value.
        assertFalse(mServer.requests(NOTIFY_CONFIG).get(0).get("product_type") == null);
    }

    @Test
    public void configDownloadWithoutContentIsNoUpdate() throws Exception {
        // The download address answers 204 No Content: nothing is stored, so the new version is not kept.
        HttpServer download = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 204 with no body; -1 tells the server no response body follows.
        download.createContext("/", exchange -> {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_NO_CONTENT, -1);
            exchange.close();
        });
        // The server was bound to port 0, so the system picked a free port, read back from
        // `getAddress` below.
        download.start();
        try {
            // A new instance is built by reflection instead of the shared one from `getInstance`.
            SelfServiceConfigUpdate update = ReflectionHelpers.callConstructor(SelfServiceConfigUpdate.class,
                ClassParameter.from(Context.class, mApp));
            // `isDownloadZip` gets the local URL and version 2. It is expected to return false,
            // since the reply has no body.
            assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(update, "isDownloadZip",
                ClassParameter.from(String.class, "http://127.0.0.1:" + download.getAddress().getPort() + "/config"),
                ClassParameter.from(String.class, "2")));
            // No version is saved under `selfservice` in the `self_service` preferences.
            assertNull(mApp.getSharedPreferences("self_service", Context.MODE_PRIVATE).getString("selfservice", null));
        } finally {
            // Stopping with no delay in `finally` frees the port even when an assert fails.
            download.stop(0);
        }
    }

    @Test
    public void configUpdateJobWithoutNetworkFinishes() throws Exception {
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ConfigUpdateJobService service = Robolectric.setupService(ConfigUpdateJobService.class);
        // The parameters carry job id 1 and empty extras. `onStartJob` returning true means the
        // job goes on after the call returns.
        assertTrue(service.onStartJob(new JobParameters(null, null, 1, new PersistableBundle(), null, null, 0,
            false, false, false, null, null, null)));
        // Polls up to 100 times at 50 ms, about 5 s, for the job to report itself finished.
        for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
    }
}
