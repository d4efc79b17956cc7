package com.huawei.remoterepair;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

import com.huawei.remoterepair.parsetask.ParseRepairTask;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.NotificationMethodTask;
import com.huawei.remoterepair.repair.RepairTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A remote repair item runs its repair, unless its preprocessor refuses it in the phone's mode.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteRepairTaskTest {
    private static final String REPAIR_ID = "REPAIR_SETTING_NOTIFICATION_METHOD_SWITCH_VALUE2";

    private static final String KEY = "notification_way_switch";

    @After
    public void tearDown() {
        SystemProperties.set("sys.super_power_save", "false");
    }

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
        Settings.System.putInt(context.getContentResolver(), KEY, 0);

        String result = newTask(context).performRepair();

        assertEquals("true", result);
        assertEquals(1, Settings.System.getInt(context.getContentResolver(), KEY, -1));
    }

    @Test
    public void superPowerSaveRefusesTheRepair() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.System.putInt(context.getContentResolver(), KEY, 0);
        SystemProperties.set("sys.super_power_save", "true");

        JSONObject result = new JSONObject(newTask(context).performRepair());

        assertEquals("unsupport", result.getString("result"));
        assertEquals("103201000", result.getString("errno"));
        assertEquals(0, Settings.System.getInt(context.getContentResolver(), KEY, -1));
    }
}
