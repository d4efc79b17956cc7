package com.huawei.hwdetectrepair.remotelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IHiview;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.hwdetectrepair.remotelog.activity.DeviceChooseActivity;
import com.huawei.hwdetectrepair.remotelog.bean.DeviceInfo;
import com.huawei.hwdetectrepair.remotelog.callback.MultiCollectCallback;
import com.huawei.hwdetectrepair.remotelog.model.impl.FeedbackModelImpl;
import com.huawei.hwdetectrepair.remotelog.view.impl.FeedbackLogActivityNew;
import com.huawei.hwdetectrepair.start.HostFolders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.HiviewLogService;

/**
 * Logs from several devices: the device page lists the devices connected to the phone (or says there is
 * none), and the log model opens, captures, uploads and closes on the phone and a watch through the
 * hiview log service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiDeviceLogTest {
    /**
     * Put in the page's typeList extra to choose which connected devices it lists.
     */
    private static final String WATCH = "40000001";

    private static final int WATCH_TYPE = 109;

    private final HiviewLogService mHiview = new HiviewLogService();

    @Before
    public void setUp() {
        HostFolders.fresh();
        // Registered under the service name, so the app's lookup of the hiview service reaches
        // this instance.
        ShadowServiceManager.addBinderService(HiviewLogService.SERVICE_NAME, IHiview.class, mHiview);
    }

    @After
    public void tearDown() {
        HostFolders.clean();
    }

    private DeviceChooseActivity choose() {
        Intent intent = new Intent().putExtra("transactionid", "M-1")
                .putStringArrayListExtra("typeList", new ArrayList<>(Arrays.asList(WATCH)));
        return Robolectric.buildActivity(DeviceChooseActivity.class, intent).setup().get();
    }

    @Test
    public void devicePageListsTheConnectedWatch() {
        // Connected before the page is built, since its lists are checked right after setup.
        mHiview.connectDevice(WATCH_TYPE, "Watch GT");
        DeviceChooseActivity page = choose();
        assertEquals(View.VISIBLE, page.findViewById(R.id.crl_devices).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.crl_no_device).getVisibility());
        ListView devices = page.findViewById(R.id.lv_devices);
        assertEquals(1, devices.getCount());
        // Builds the first row from the adapter to read the device name shown in it.
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("Watch GT", ((TextView) row.findViewById(R.id.tv_device)).getText().toString());
    }

    @Test
    public void devicePageSaysNoDeviceWhenNoneOfTheTypeIsConnected() {
        mHiview.connectDevice(17, "Tablet");
        DeviceChooseActivity page = choose();
        assertEquals(View.VISIBLE, page.findViewById(R.id.crl_no_device).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.crl_devices).getVisibility());
    }

    @Test
    public void feedbackPageCutsAPastedRemarkToTheLimit() {
        Intent intent = new Intent().putExtra("taskFlag", 2).putExtra("OPEN", false).putExtra("transactionid", "M-1");
        FeedbackLogActivityNew page = Robolectric.buildActivity(FeedbackLogActivityNew.class, intent).setup().get();
        page.showInputFeedback();
        EditText remark = page.findViewById(R.id.et_feedback);
        // 600 characters pasted and 500 kept: the field cuts input to that length.
        remark.setText("a".repeat(600));
        assertEquals(500, remark.getText().length());
    }

    @Test
    public void modelCollectsAndUploadsFromThePhoneAndTheWatch() throws Exception {
        // The returned uuid is the key of the watch's entries in every result map.
        String uuid = mHiview.connectDevice(WATCH_TYPE, "Watch GT");
        List<DeviceInfo> devices = Arrays.asList(new DeviceInfo(14, "Phone", "0"),
                new DeviceInfo(WATCH_TYPE, "Watch GT", uuid));
        FeedbackModelImpl model = new FeedbackModelImpl(RuntimeEnvironment.getApplication());
        Results results = new Results();

        // Opening returns 0 at once; the watch's own result comes later through onOpenComplete.
        assertEquals(0, model.openMultiSwitch(devices, "{\"transactionid\":\"M-1\"}", 17, results));
        assertEquals(Integer.valueOf(0), results.await().get(uuid));

        // Each device first reports its file through onDeviceCollectComplete, then the whole map
        // arrives; two files mean both captures succeeded.
        assertEquals(0, model.colletMultiLog(devices, 177, results));
        Map<String, Integer> collected = results.await();
        assertEquals(Integer.valueOf(0), collected.get("0"));
        assertEquals(Integer.valueOf(0), collected.get(uuid));
        assertEquals(2, results.mFiles.size());

        // Uploads the device-to-file map gathered by the capture.
        assertEquals(0, model.uploadMultiLog(results.mFiles, 3, 177, results));
        Map<String, Integer> uploaded = results.await();
        assertEquals(Integer.valueOf(0), uploaded.get(uuid));
        for (String name : results.mFiles.values()) {
            assertTrue(new File(HiviewLogService.UPLOAD_DIR, name).isFile());
        }

        assertEquals(0, model.closeMultiSwitch(devices, -3, results));
        assertEquals(Integer.valueOf(0), results.await().get("0"));
        // the switch is closed: a capture now fails on both devices
        assertEquals(0, model.colletMultiLog(devices, 177, results));
        assertEquals(Integer.valueOf(-1), results.await().get(uuid));
    }

    /**
     * Hears each step's results and each device's captured file.
     */
    private static class Results implements MultiCollectCallback {
        /**
         * Device id to captured file name, holding successful captures only; it is what
         * uploadMultiLog is given.
         */
        private final Map<String, String> mFiles = new HashMap<>();

        /**
         * Replaced after each await, so each step needs its own completion. Each step must be
         * awaited before the next starts, or an early callback would be lost.
         */
        private CountDownLatch mDone = new CountDownLatch(1);

        private Map<String, Integer> mResults;

        /**
         * Fails the test if no completion arrives within 10 seconds.
         */
        Map<String, Integer> await() throws InterruptedException {
            assertTrue(mDone.await(10, TimeUnit.SECONDS));
            mDone = new CountDownLatch(1);
            return mResults;
        }

        private void done(Map<String, Integer> results) {
            // Set before countDown, so the thread woken in await reads this step's map.
            mResults = results;
            mDone.countDown();
        }

        @Override
        public void onOpenComplete(Map<String, Integer> retMap) {
            done(retMap);
        }

        @Override
        public void onCollectComplete(Map<String, Integer> retMap) {
            done(retMap);
        }

        @Override
        public void onDeviceCollectComplete(String path, String name, int size, String deviceId, int result) {
            if (result == 0) {
                mFiles.put(deviceId, name);
            }
        }

        @Override
        public void onUploadComplete(Map<String, Integer> retMap) {
            done(retMap);
        }

        /**
         * Per-device upload results are not needed; the map in onUploadComplete is checked
         * instead.
         */
        @Override
        public void onDeviceUploadComplete(String deviceId, int result) {
        }

        @Override
        public void onCloseComplete(Map<String, Integer> retMap) {
            done(retMap);
        }
    }
}
