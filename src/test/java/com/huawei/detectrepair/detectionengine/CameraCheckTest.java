/*
 * Drives the camera check screen under Robolectric with the host camera shadows and checks that
 * the answer given to its question dialog becomes the screen's result state. The shared check
 * helper installs the host camera and opens the screen for one camera id. It then advances the
 * main looper in steps until a showing dialog appears, checks that the picture view holds an
 * image, clicks the chosen button and reads DETECTION_STATE from the result intent. The third test
 * also switches the front camera item on and resets the result saver first, so a negative answer
 * must leave a fault behind.
 */
package com.huawei.detectrepair.detectionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.huawei.detectrepair.detectionengine.detections.interaction.CameraCheckActivity;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.start.HostCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * The camera check on the phone's cameras: the preview starts, its first frame starts the countdown, the picture
 * taken after it is shown with the question, and the user's answer is the result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostCamera.Stream.class, HostCamera.Buffers.class, HostCamera.Screen.class})
public class CameraCheckTest {
    // DETECTION_STATE value expected in the result intent after the positive answer.
    private static final int STATE_PASS = 2;

    // DETECTION_STATE value expected after the negative answer.
    private static final int STATE_FAIL = 3;

    // answer is a DialogInterface button constant such as BUTTON_POSITIVE, and state is the
    // DETECTION_STATE value the result intent must then carry.
    private static void check(String cameraId, int answer, int state) throws InterruptedException {
        // Installed before the activity is built, so the screen opens on the host camera.
        HostCamera.install(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraCheckActivity.class)
                .putExtra("CameraId", cameraId).putExtra("detctFlag", 0);
        ActivityController<CameraCheckActivity> controller =
                Robolectric.buildActivity(CameraCheckActivity.class, intent).setup();
        // Stays null until a dialog is actually showing; the loop gives up after 200 rounds, which
        // is 20 s of looper time and about 4 s of real sleep.
        AlertDialog question = null;
        // the camera calls back on the screen's own thread as time passes
        for (int i = 0; i < 200 && question == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // The real sleep lets the camera's own threads make progress between looper steps.
            Thread.sleep(20);
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog that was created but is no longer showing does not end the wait.
            question = shown != null && shown.isShowing() ? shown : null;
        }
        assertNotNull(question);
        Activity screen = controller.get();
        // The captured picture must already be on screen by the time the question appears.
        assertNotNull(((ImageView) screen.findViewById(R.id.mPic)).getDrawable());
        question.getButton(answer).performClick();
        // Runs the work posted by the click, so the result is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The default of -1 makes a missing extra fail the comparison instead of matching a state.
        assertEquals(state, shadowOf(screen).getResultIntent().getIntExtra("DETECTION_STATE", -1));
        controller.pause().stop().destroy();
    }

    @Test
    public void clearPictureOfTheFrontCameraPasses() throws Exception {
        check("1", DialogInterface.BUTTON_POSITIVE, STATE_PASS);
    }

    @Test
    public void noClearPictureOfTheRearCameraFails() throws Exception {
        check("0", DialogInterface.BUTTON_NEGATIVE, STATE_FAIL);
    }

    @Test
    public void noClearPictureRecordsTheCaptureFault() throws Exception {
        // the front camera item is on in the test config, so its results are kept
        ParametersUtils.setTestItem(ParametersUtils.FRONT_CAMERA_TEST_SWITCH,
                new HashMap<>(Collections.singletonMap(ParametersUtils.ITEM_PARA_VALUE, (Object) true)));
        // Clears earlier results, so the fault found below comes from this run only.
        DetectResultSaverFactory.getDetectResultSaver(0).resetFieldInit();
        check("1", DialogInterface.BUTTON_NEGATIVE, STATE_FAIL);
        assertTrue(DetectResultSaverFactory.getDetectResultSaver(0).containsFault("front_camera", "818002001"));
    }
}
