/*
 * Runs the microphone check by launching MicLoopActivity for result in quick mode. It then saves
 * the DETECTION_STATE it returns under micro_phone and sets the fragment state to that value. The
 * start and ignore buttons set state 1 or -1 directly. The base class's result saving is emptied
 * out, since the only write happens in onActivityResult.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.MicLoopActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.MicrophoneView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * The fragment class for microphone detect.
 */
public class MicroPhoneFragment extends CommonStyleBaseFragment {

    /**
     * Request code for the launch; onActivityResult does not compare it.
     */
    private static final int MICROPHONE_DETECT_REQUEST_CODE = 1001;

    private static final String TAG = "MicroPhoneFragment";

    @Override
    protected DetectView getDetectView() {
        return new MicrophoneView(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule("micro_phone");
    }

    /**
     * Starting state 0, replaced by the button handlers or the returned result.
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

    @Override
    protected void saveDdtResultSaver() {
        onDetectFinish();
    }

    @Override
    protected void startDetect() {
        Intent intent = new Intent(mContext, MicLoopActivity.class);
        // The detctFlag extra is always 0 here, independent of mDetectFlag.
        intent.putExtra("detctFlag", 0);
        intent.putExtra("DETECT_MODE", "QUICK");
        startActivityForResult(intent, MICROPHONE_DETECT_REQUEST_CODE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.quick_intelligent_detection_start_btn) {
            setState(1);
        } else if (view.getId() == R.id.quick_intelligent_detection_ignore_btn) {
            setState(-1);
            Log.i(TAG, "set microphone undetected");
        } else if (view.getId() != R.id.progress_indicator) {
            super.onClick(view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null Intent or a missing extra gives -1, which is saved and becomes the fragment
        // state.
        int detectionState = -1;
        if (data != null) {
            detectionState = data.getIntExtra("DETECTION_STATE", -1);
        }
        Log.i(TAG, "onActivityResult: " + requestCode + " " + resultCode + " "
                + detectionState);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("micro_phone", detectionState,
                        true);
        setState(detectionState);
    }

}
