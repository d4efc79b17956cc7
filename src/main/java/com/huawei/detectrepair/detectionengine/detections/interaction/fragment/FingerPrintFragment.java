/*
 * Fingerprint detection recorded under module "finger_print". The start button sets state 1, which
 * launches FingerPrintActivity for a result and passes mDetectFlag to it. The returned
 * DETECTION_STATE is applied directly as the new state, so its value picks the handler.
 * saveDdtResultSaver calls onDetectFinish, so each terminal state publishes at once. getInitState
 * always returns 0, so onCreate resets the initial state to ready.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.FingerPrintActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.FingerprintView;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * finger print detect fragment
 */
public class FingerPrintFragment extends CommonStyleBaseFragment {
    private static final String TAG = "FingerPrintFragment";

    /**
     * Only results carrying this request code are applied in onActivityResult.
     */
    private static final int REQUEST_CODE = 17;

    private FingerprintView mFingerprintView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule("finger_print");
    }

    @Override
    protected FingerprintView getDetectView() {
        mFingerprintView = new FingerprintView(mContext);
        return mFingerprintView;
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        if (view.getId() == R.id.quick_intelligent_detection_start_btn) {
            setState(1);
        } else if (view.getId() == R.id.quick_intelligent_detection_ignore_btn) {
            setState(-1);
        } else {
            Log.i(TAG, "onClick other");
            // progress_indicator is ignored here, so it cannot start detection; circle_frame still
            // goes to the base handler, which starts only from ready.
            if (view.getId() != R.id.progress_indicator) {
                super.onClick(view);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "fp result, request:" + requestCode + ", result:" + resultCode);
        if (requestCode == REQUEST_CODE && data != null) {
            // A missing extra gives 0, back to ready; for example 2 runs success and publishes 2,
            // while an unlisted code like 4 is only logged.
            mCurrentResult = data.getIntExtra("DETECTION_STATE", 0);
            setState(mCurrentResult);
        }
    }

    @Override
    protected void saveDdtResultSaver() {
        onDetectFinish();
    }

    @Override
    protected void startDetect() {
        Intent intent = new Intent(mContext, FingerPrintActivity.class);
        intent.putExtra("detctFlag", mDetectFlag);
        intent.putExtra("DETECT_MODE", "QUICK");
        // If nothing resolves, the error is only logged and the state stays 1 with no activity
        // launched.
        if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "can not start next act");
            }
        } else {
            Log.e(TAG, "no this act");
        }
    }

    @Override
    protected int getInitState() {
        // Ignores any value passed to setInitState before onCreate, so side detection never
        // auto-starts this item.
        return DETECT_START;
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }
}
