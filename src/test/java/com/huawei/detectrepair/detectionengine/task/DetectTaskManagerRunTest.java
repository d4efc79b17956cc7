package com.huawei.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.manager.DetectTaskManager;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectionListenerInterface;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import server.BackendServer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The detection engine runs named items from the registry through TaskDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectTaskManagerRunTest {
    private static final String TASK_PACKAGE = "com.huawei.detectrepair.detectionengine.task.";

    @Test
    public void runsNamedItemsAndReportsEachResult() throws Exception {
        // The engine first refreshes the fault trees from the backend.
        BackendServer.start();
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
        DetectTaskManager.getInstance().startDetections(
                new ArrayList<>(Arrays.asList("gravity", "ColorSettings", "battery_check", "no_such_item")), listener, 0);

        assertTrue(finished.await(120, TimeUnit.SECONDS));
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
    public void everyRegisteredItemHasItsTaskClass() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        XmlPullParser parser = android.util.Xml.newPullParser();
        int count = 0;
        try (InputStream in = context.getAssets().open("detect_task_items.xml")) {
            parser.setInput(in, "utf-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG || !"TaskRecord".equals(parser.getName())) {
                    continue;
                }
                String taskName = parser.getAttributeValue(null, "taskname");
                if (taskName == null) {
                    // A manual item: a screen, no task class.
                    continue;
                }
                Class<?> taskClass = Class.forName(TASK_PACKAGE + taskName);
                assertTrue(taskName, DetectionTask.class.isAssignableFrom(taskClass));
                taskClass.getDeclaredConstructor(Context.class, String.class, int.class);
                count++;
            }
        }
        assertTrue(count > 0);
    }
}
