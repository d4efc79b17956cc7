/*
 * Fakes the caller's uid and pid through ShadowBinder and calls onBind directly, before and after
 * granting the permission. It then drives an airplane mode repair through the returned binder and
 * reads the global setting back.
 */
package com.huawei.remoterepair.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.huawei.remoterepair.IRepairAidlInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.Collections;

/**
 * The repair service binds only for a caller holding the smart-notify permission, whose airplane mode repair then
 * switches airplane mode on.
 */
@RunWith(RobolectricTestRunner.class)
public class RepairServiceTest {
    /**
     * Used as both uid and pid, so the pid and uid granted later match the identity ShadowBinder
     * reports.
     */
    private static final int CALLER = 10100;

    @Test
    public void bindsOnlyForPermittedCallerAndRepairsAirplaneMode() throws Exception {
        Intent intent = new Intent("com.huawei.remoterepair.IRepairAidlInterface");
        RepairService service = Robolectric.buildService(RepairService.class, intent).create().get();
        // onBind runs in-process, so these shadow values are the calling identity the service
        // sees. They must be set before the first bind.
        ShadowBinder.setCallingUid(CALLER);
        ShadowBinder.setCallingPid(CALLER);
        assertNull(service.onBind(intent));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALLER, CALLER,
            "com.huawei.hwdetectrepair.SMART_NOTIFY_ACCESS");
        IRepairAidlInterface repair = IRepairAidlInterface.Stub.asInterface(service.onBind(intent));
        assertTrue(repair.repairItem("", Collections.singletonList("REPAIR_SETTING_AIRPLANE_MODE"), "",
            "{\"detect_type\":\"3\"}"));
        // getInt without a default throws SettingNotFoundException when the setting was never
        // written, hence the throws clause; 1 means on.
        assertEquals(1, Settings.Global.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
            Settings.Global.AIRPLANE_MODE_ON));
    }
}
