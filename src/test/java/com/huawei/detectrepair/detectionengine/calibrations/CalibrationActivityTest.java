package com.huawei.detectrepair.detectionengine.calibrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Calibration runs the steps of its items on the display-engine stand-in and closes when the last one is done.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest {
    @Before
    public void setUp() throws Exception {
        // A fresh process: no PC side connection yet, and the loader (a process-wide singleton) holds no items.
        Utils.setSideDetectionFlag(-1);
        // Reset by reflection on the private static field, so renaming that field breaks this
        // setup.
        Field loader = CalibrationLoader.class.getDeclaredField("sCalibrationLoader");
        loader.setAccessible(true);
        loader.set(null, null);
    }

    private Activity runTeton(int answerId) {
        DetectHelper.setTestFlag(DetectHelper.FLAG_FINAL_TEST);
        // A single item, lcd_display, so its last step ends the calibration.
        Intent intent = new Intent().putStringArrayListExtra("detection_data",
                new ArrayList<>(Arrays.asList("lcd_display")));
        Activity activity = Robolectric.buildActivity(CalibrationActivity.class, intent).setup().get();
        // Two seconds of looper time before the buttons are pressed, and again after the answer so
        // the last step can finish.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        activity.findViewById(R.id.btn_pre_first).performClick();
        activity.findViewById(answerId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void tetonScreenStepsEndTheCalibration() {
        Activity activity = runTeton(R.id.btn_teton_differ);
        assertTrue(activity.isFinishing());
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(activity).getResultCode());
        // the codes the screen test and the result file read as failed (822002005) and as calibrated (822002004)
        assertEquals("822002005", CalibrationResultSaver.getInstance()
                .getExtra("cal_teton_screen", "teton_screen_calibration_result_fault"));

        // setUp ran only once for this test, so the second run starts with the loader and side
        // flag left by the first.
        activity = runTeton(R.id.btn_teton_same);
        assertTrue(activity.isFinishing());
        assertEquals("822002004", CalibrationResultSaver.getInstance()
                .getExtra("cal_teton_screen", "teton_screen_calibration_result_fault"));
    }
}
