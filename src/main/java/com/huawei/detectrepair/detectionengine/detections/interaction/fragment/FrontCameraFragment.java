/*
 * Hands the front camera check to FrontCameraActivity and records what it returns. startDetect
 * first confirms the intent resolves, then launches the activity for result with camera id 1, the
 * detect flag and quick mode. onActivityResult reads DETECTION_STATE, saves it under front_camera
 * and moves the fragment state to it. The start and ignore buttons set state 1 or -1 directly, and
 * isClicked makes only the first such click count.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.FrontCameraActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.FrontCameraView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * The fragment class for camera detect.
 */
public class FrontCameraFragment extends CommonStyleBaseFragment {
    private static final String TAG = "FrontCameraFragment";

    /**
     * Passed as the CameraId extra to select the camera FrontCameraActivity tests.
     */
    private static final int FRONT_CAMERA_ID = 1;

    private FrontCameraView mFrontCameraView;
    /**
     * Private and never reset in this class, so after the first start or ignore click, every later
     * click is ignored for the fragment's lifetime.
     */
    private boolean isClicked = false;

    @Override
    protected DetectView getDetectView() {
        mFrontCameraView = new FrontCameraView(mContext);
        return mFrontCameraView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule("front_camera");
    }

    /**
     * Starting state 0, which the start and ignore buttons later replace.
     */
    @Override
    protected int getInitState() {
        return 0;
    }

    @Override
    protected void initDdtResultSaver() {

    }

    @Override
    protected void stopDetect() {

    }

    /**
     * No result is written here; the real save happens in onActivityResult.
     */
    @Override
    protected void saveDdtResultSaver() {
        onDetectFinish();
    }

    @Override
    protected void startDetect() {
        Intent intent = new Intent(mContext, FrontCameraActivity.class);
        intent.putExtra("CameraId", FRONT_CAMERA_ID);
        intent.putExtra("detctFlag", mDetectFlag);
        intent.putExtra("DETECT_MODE", "QUICK");

        // Judge whether the activity exists.
        if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                == null) {
            Log.e(TAG, "no this act");
            return;
        }
        // resolveActivity already returned non-null, but the launch can still throw, so that case
        // is only logged.
        try {
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not start next act");
        }
    }

    @Override
    public void onClick(View view) {
        if (isClicked) {
            Log.i(TAG, "button is clicked");
            return;
        }
        if (view.getId() == R.id.quick_intelligent_detection_start_btn) {
            isClicked = true;
            setState(1);
        } else if (view.getId() == R.id.quick_intelligent_detection_ignore_btn) {
            isClicked = true;
            setState(-1);
            Log.i(TAG, "set camera undetected");
        } else if (view.getId() != R.id.progress_indicator) {
            super.onClick(view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked. A missing Intent gives -1; for example, a returned
        // DETECTION_STATE of 3 is saved as-is and also adds the fault advice below.
        int detectionState = -1;
        if (data != null) {
            detectionState = data.getIntExtra("DETECTION_STATE", -1);
        }
        Log.i(TAG, "FrontCameraResult: " + requestCode + " " + resultCode + " "
                + detectionState);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("front_camera", detectionState,
                        true);
        if (detectionState == 3) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("front_camera",
                            "818001001", "518001001",
                            1);
        }

        setState(detectionState);
    }
}
