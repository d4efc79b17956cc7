/*
 * A touch-panel check recorded under module "tp". The start button opens
 * FingerCheckSelfDetectActivity for a result; a result code of 0 is saved as pass, and any other
 * code is saved as fail with fault advice, while the ignore button saves the not-available value.
 * Each path writes to the result saver for the current mDetectFlag, sets the matching state, and
 * then calls onDetectFinish to publish. startDetect, stopDetect and saveDdtResultSaver only log,
 * so here the state changes only drive the view and the item chaining.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.FingerCheckSelfDetectActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.FingerCheckView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * Finger check fragment
 */
public class FingerCheckFragment extends CommonStyleBaseFragment {
    private static final String TAG = "FingerCheckFragment";

    private static final String MODULE_NAME_TP = "tp";

    /**
     * jump to FingerCheckSelfDetectActivity finger result request code
     */
    private static final int REQUEST_CODE_TOUCH = 100;

    @Override
    protected DetectView getDetectView() {
        return new FingerCheckView(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule(MODULE_NAME_TP);
    }

    @Override
    protected void initDdtResultSaver() {
        Log.i(TAG, "initDdtResultSaver");
        // The item starts as -1, the same value the ignore path writes.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(MODULE_NAME_TP, -1);
    }

    @Override
    protected void saveDdtResultSaver() {
        Log.i(TAG, "saveDdtResultSaver");
    }

    @Override
    protected void startDetect() {
        Log.i(TAG, "startDetect");
    }

    @Override
    protected void stopDetect() {
        Log.i(TAG, "stopDetect");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; only a result code of exactly 0 counts as pass.
        if (resultCode == 0) {
            saveCheckPassResult();
        } else {
            saveCheckFailResult();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.quick_intelligent_detection_start_btn) {
            jumpToActivity();
        } else if (view.getId() == R.id.quick_intelligent_detection_ignore_btn) {
            saveCheckNaResult();
        } else {
            super.onClick(view);
        }
    }

    private void jumpToActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, FingerCheckSelfDetectActivity.class);
        intent.putExtra("DETECT_MODE", "QUICK");
        // Flag 0 is always sent, not the current mDetectFlag.
        intent.putExtra("detctFlag", 0);
        startActivityForResult(intent, REQUEST_CODE_TOUCH);
    }

    private void saveCheckNaResult() {
        // Saver values used here: -1 ignored, 0 pass, 1 fail.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(MODULE_NAME_TP,
                -1, true);
        // State -1 sets status -1, so onDetectFinish then publishes undetected.
        setState(-1);
        onDetectFinish();
    }

    private void saveCheckPassResult() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(MODULE_NAME_TP,
                0, true);
        // setState(2) runs the success handler first, so the published status is 2.
        setState(2);
        onDetectFinish();
    }

    private void saveCheckFailResult() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(MODULE_NAME_TP,
                1, true);
        // A fault advice is added only on failure, after the fail result is written.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(MODULE_NAME_TP, "842002003",
                "542002003", 1);
        setState(3);
        onDetectFinish();
    }
}
