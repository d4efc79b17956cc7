/*
 * Builds the notification-method repair item from the parser's repair map and runs it directly.
 * Run normally, it turns the setting from 0 to 1 and returns "true". With super power save on, it
 * returns an unsupport JSON with an errno and leaves the setting at 0. The third test goes end to
 * end: a local backend holds a task for a transaction id, the connection service is bound by
 * component, and the remote repair screen runs the item after its start button. The main looper is
 * pumped until the backend holds a result.
 */
package com.huawei.remoterepair;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

import com.huawei.remoterepair.parsetask.ParseRepairTask;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.NotificationMethodTask;
import com.huawei.remoterepair.repair.RepairTask;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.remoterepair.ui.RemoteRepairActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/**
 * A remote repair item runs its repair, unless its preprocessor refuses it in the phone's mode.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteRepairTaskTest {
    private static final String REPAIR_ID = "REPAIR_SETTING_NOTIFICATION_METHOD_SWITCH_VALUE2";

    private static final String KEY = "notification_way_switch";

    /**
     * Runs after every test, so the property set by the refusal test cannot turn later tests into
     * refusals.
     */
    @After
    public void tearDown() {
        SystemProperties.set("sys.super_power_save", "false");
    }

    /**
     * Looks the data up under the field name the parser gives for the repair id, then sets its
     * state and id before the task is built from it.
     */
    private RepairTask newTask(Context context) {
        ParseRepairTask parser = ParseRepairTask.getInstances();
        RemoteRepairData data = parser.getRepairMap().get(parser.getFieldName(REPAIR_ID));
        data.setState(context, parser.getFieldState(REPAIR_ID));
        data.setRepairId(REPAIR_ID);
        return new NotificationMethodTask(context, data);
    }

    @Test
    public void repairWritesTheRequestedSetting() {
        Context context = RuntimeEnvironment.getApplication();
        // Starting from 0 means a value of 1 afterwards can only come from the repair.
        Settings.System.putInt(context.getContentResolver(), KEY, 0);

        String result = newTask(context).performRepair();

        assertEquals("true", result);
        assertEquals(1, Settings.System.getInt(context.getContentResolver(), KEY, -1));
    }

    @Test
    public void superPowerSaveRefusesTheRepair() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.System.putInt(context.getContentResolver(), KEY, 0);
        // With this property "true", the later check of 0 shows that the repair is refused before
        // anything is written.
        SystemProperties.set("sys.super_power_save", "true");

        JSONObject result = new JSONObject(newTask(context).performRepair());

        assertEquals("unsupport", result.getString("result"));
        // The errno is compared as a string, as the JSON holds it.
        assertEquals("103201000", result.getString("errno"));
        assertEquals(0, Settings.System.getInt(context.getContentResolver(), KEY, -1));
    }

    @Test
    public void repairTaskRunsAndPostsItsResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        server.reset();
        // The transaction id here must match the extra given to the screen, since the result is
        // looked up under it.
        server.addTask("SN-2001", new JSONObject().put("transactionid", "T-2001").put("type", 3));
        ConnectionService service = Robolectric.buildService(ConnectionService.class).create().get();
        // The screen's bind by component gets this service's binder directly, without the system
        // starting the service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectionService.class),
            service.onBind(new Intent(app, ConnectionService.class)));
        Settings.System.putInt(app.getContentResolver(), KEY, 0);
        Intent intent = new Intent(app, RemoteRepairActivity.class).putExtra("transactionid", "T-2001")
            .putExtra("field_diagnose", new String[] {REPAIR_ID});
        ActivityController<RemoteRepairActivity> controller =
            Robolectric.buildActivity(RemoteRepairActivity.class, intent).setup();
        RemoteRepairActivity activity = controller.get();
        // Lets the work posted during setup run before the start button is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.id_start).performClick();
        // Polls for about 20 s of wall-clock time. Each round sleeps 20 ms for background threads
        // and advances the main looper by 50 ms so its delayed messages run.
        long end = System.currentTimeMillis() + 20000L;
        while (server.result("T-2001") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }

        // the screen closes so its work does not run on into the next test
        controller.pause().stop().destroy();
        // Lets the messages posted during teardown run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // A null here means no result reached the backend within the 20 s.
        assertNotNull(server.result("T-2001"));
        // The same setting change as in the direct repair test, this time reached through the
        // screen and the backend task.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), KEY, -1));
    }
}
