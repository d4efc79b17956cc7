/*
 * Runs the rear camera check in a separate activity and stores its outcome. The start button sets
 * state 1 and the ignore button sets state -1, each only once. startDetect launches
 * RearCameraActivity for a result, with the detect flag and quick mode. The returned
 * DETECTION_STATE, -1 when missing, is saved for the rear_camera item and adds fault advice when
 * it equals 3. It then becomes the fragment's state.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.RearCameraActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.RearCameraView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

public class RearCameraFragment extends CommonStyleBaseFragment {
    private static final String TAG = "RearCameraFragment";

    private RearCameraView mRearCameraView;
    /**
     * Set by the first start or ignore tap and never cleared. Later taps, including those that
     * would reach the base class, are logged and dropped.
     */
    private boolean isClicked = false;

    @Override
    protected DetectView getDetectView() {
        mRearCameraView = new RearCameraView(mContext);
        return mRearCameraView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule("rear_camera");
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void saveDdtResultSaver() {
        onDetectFinish();
    }

    @Override
    protected void startDetect() {
        Intent intent = new Intent(this.mContext, RearCameraActivity.class);
        intent.putExtra("detctFlag", mDetectFlag);
        intent.putExtra("DETECT_MODE", "QUICK");
        PackageManager packageManager = mContext.getPackageManager();
        // The intent is launched only when it resolves, and the exception is caught too, so a
        // missing activity only logs and the state stays as it was.
        if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "can not start next act");
            }
        } else {
            Log.e(TAG, "no this act");
        }
    }

    @Override
    protected void stopDetect() {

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
        // A null result intent leaves -1, the same value used when the extra is missing; the saved
        // item and the state both take it.
        int detectState = -1;
        if (data != null) {
            detectState = data.getIntExtra("DETECTION_STATE", -1);
        }
        Log.i(TAG,
                "RearCameraResult: " + requestCode + " " + resultCode + " " + detectState);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                "rear_camera", detectState, true);
        if (detectState == 3) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "rear_camera", "818001001", "518001001", 1);
        }
        setState(detectState);
    }

    @Override
    protected int getInitState() {
        return 0;
    }
}
