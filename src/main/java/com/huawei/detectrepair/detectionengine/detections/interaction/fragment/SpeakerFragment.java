/*
 * Hands the speaker test to SpeakerActivity and records what it reports. startDetect launches it
 * for a result with quick-mode extras. onActivityResult reads DETECTION_STATE, stores it in the
 * result saver under "speaker" and passes it to setState. The start and ignore buttons pass 1 and
 * -1 to setState. stopDetect and initDdtResultSaver do nothing, and saving only calls
 * onDetectFinish.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.SpeakerActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.SpeakerView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * <p>
 * This class is to do detect for speak
 * </p>
 */
public class SpeakerFragment extends CommonStyleBaseFragment {
    private static final String TAG = "SpeakerFragment";

    /**
     * Module name set in onCreate; onActivityResult stores results under the key "speaker", not
     * this name.
     */
    private static final String SPEAKER_MODULE_NAME = "loud_speaker";

    /**
     * Passed to startActivityForResult; onActivityResult records the result without checking the
     * code.
     */
    private static final int SPEAKER_DETECT_REQUEST_CODE = 1002;

    SpeakerView mSpeakerView;

    @Override
    protected int getInitState() {
        return 0;
    }

    @Override
    protected DetectView getDetectView() {
        mSpeakerView = new SpeakerView(mContext);
        return mSpeakerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule(SPEAKER_MODULE_NAME);
    }

    @Override
    protected void initDdtResultSaver() {}

    @Override
    protected void saveDdtResultSaver() {
        onDetectFinish();
    }

    @Override
    protected void startDetect() {
        Intent intent = new Intent(mContext, SpeakerActivity.class);
        intent.putExtra("detctFlag", 0);
        intent.putExtra("DETECT_MODE", "QUICK");
        startActivityForResult(intent, SPEAKER_DETECT_REQUEST_CODE);
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.quick_intelligent_detection_start_btn) {
            setState(1);
        } else if (view.getId() == R.id.quick_intelligent_detection_ignore_btn) {
            setState(-1);
            Log.i(TAG, "set speaker undetected");
        } else if (view.getId() == R.id.progress_indicator) {
            // do nothing
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays -1 when no Intent comes back or the extra is missing, so a cancelled activity
        // records -1 and passes -1 to setState.
        int detectionState = -1;
        if (data != null) {
            detectionState = data.getIntExtra("DETECTION_STATE", -1);
        }
        Log.i(TAG, "onActivityResult: " + requestCode + " " + resultCode + " " + detectionState);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("speaker", detectionState, true);
        setState(detectionState);
    }
}
