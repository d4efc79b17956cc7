/*
 * Reuses the parent's camera check flow and overrides only the camera choice, the bar texts, the
 * ready view and the module name.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import com.huawei.detectrepair.detectionengine.R;

/**
 * Front twin of RearCameraActivity: runs CameraCheckActivity for camera "1" and, when the fault
 * tree lists more front cameras, MultipleFrontCameraActivity.
 */
public class FrontCameraActivity extends RearCameraActivity {
    private static final String TAG = "FrontCameraActivity";

    @Override
    protected boolean isFrontCamera() {
        return true;
    }

    @Override
    protected int getAppbarPatternTextId() {
        return R.string.dt_mmi_manual_initial_frontcamera;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_manual_initial_frontcamera;
    }

    @Override
    protected void changeToReadyViewImp() {
        super.changeToReadyViewImp();
        // The front-camera prompt and image replace the parent's ready view only when the test was
        // not started from DDT.
        if (!isTestFromDdt()) {
            setText(mTitleTextView, getString(R.string.dt_mmi_manual_camera_start_front));
            setImageRes(R.drawable.dt_mmi_camera_front);
        }
    }

    @Override
    String getModuleName() {
        // A detect flag of 1 gives "front_camera_interaction"; any other flag gives
        // "front_camera".
        return mDetectFlag == 1 ? "front_camera_interaction" : "front_camera";
    }
}
