/*
 * Hosts the quick battery cover check. The start button launches BtBatteryCoverActivity for a
 * result, and the state it returns is stored as the current result and pushed into the fragment's
 * state. The base detect hooks do nothing here, and saving only signals that detection finished.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.BtBatteryCoverActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.btbatterycover.BatteryCoverView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * BatteryCoverFragment
 *
 */
public class BatteryCoverFragment extends CommonStyleBaseFragment {
    private static final String BATTERY_COVER_MODULE_NAME = "battery_cover";
    private static final String TAG = "BatteryCoverFragment";
    private BatteryCoverView batteryCoverView;
    private static final int BATTERY_COVER_DETECT_REQUEST_CODE = 1002;

    /**
     * Get DetectView
     *
     * @return DetectView
     */
    @Override
    protected DetectView getDetectView() {
        // Creates a fresh view on each call and keeps it in batteryCoverView.
        batteryCoverView = new BatteryCoverView(mContext);
        return batteryCoverView;
    }

    @Override
    public void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);
        setModule(BATTERY_COVER_MODULE_NAME);
    }

    @Override
    public void onClick(View view) {
        // Only the start button is handled here; all other clicks go to the base class.
        if (view.getId() == R.id.quick_intelligent_detection_start_btn) {
            startBatteryCover();
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void saveDdtResultSaver() {
        // No result is written through a saver here; this only reports that detection finished.
        onDetectFinish();
    }

    @Override
    protected void initDdtResultSaver() {
        return;
    }

    @Override
    protected void startDetect() {
        return;
    }

    @Override
    protected void stopDetect() {
        return;
    }

    private void startBatteryCover() {
        Intent intent = new Intent(mContext, BtBatteryCoverActivity.class);
        intent.putExtra("detctFlag", 0);
        intent.putExtra("DETECT_MODE", "QUICK");
        // The intent always carries detctFlag 0 and mode QUICK. Resolving it first keeps an
        // unmatched intent from being launched, and the catch still logs a failure at launch time.
        if (mContext.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                startActivityForResult(intent, BATTERY_COVER_DETECT_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "can not start next act");
            }
        } else {
            Log.e(TAG, "no this act");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i(TAG, "fp result, request:" + requestCode + ", result:" + resultCode);
        // Results from other request codes, or with no intent, are ignored. A missing
        // DETECTION_STATE extra reads as 0, which is then stored and applied like any other state.
        if (requestCode == BATTERY_COVER_DETECT_REQUEST_CODE && intent != null) {
            int result = intent.getIntExtra("DETECTION_STATE", 0);
            mCurrentResult = result;
            setState(result);
        }
    }
}
