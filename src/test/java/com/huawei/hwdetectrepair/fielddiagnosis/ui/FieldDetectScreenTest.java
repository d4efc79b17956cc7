/*
 * Checks that FieldDetectActivity stays open while its tasks run. The PC connection's service
 * binds to a null binder, and the activity is paused and stopped as if another screen covered it.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.fielddiagnosis.communication.ConnectManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The field test screen stays while its tasks run, when another screen (an item's permission screen) covers it.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldDetectScreenTest {
    @Test
    public void coveredBeforeTheTasksEndTheScreenStays() {
        Application app = RuntimeEnvironment.getApplication();
        // the PC connection's service, not serving here
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectManagerService.class),
                null);
        // setup creates, starts and resumes the screen; the finish button still hidden shows its
        // tasks have not ended.
        ActivityController<FieldDetectActivity> screen = Robolectric.buildActivity(FieldDetectActivity.class).setup();
        assertFalse(screen.get().findViewById(R.id.field_finish_button).isShown());
        // Pausing and stopping is what covering the screen does; isFinishing false shows the stop
        // did not finish it.
        screen.pause().stop();
        assertFalse(screen.get().isFinishing());
        screen.destroy();
    }
}
