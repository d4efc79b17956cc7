/*
 * Gates and runs the charging check. A start click first checks the temperature and capacity
 * conditions through ChargingUtil, then either explains what is unmet in a dialog or moves to
 * state 1, after which startDetect launches ChargingActivity for a result. The returned state and
 * optional detail text are stored, and when the state is 2 the detail is attached to the published
 * record. Ignoring the check, or acknowledging the tip dialog, sets state -1.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.ChargingActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.ChargingView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.detectrepair.detectionengine.utils.ChargingUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.text.NumberFormat;

/**
 * ChargingFragment
 *
 */
public class ChargingFragment extends CommonStyleBaseFragment {
    /**
     * extra result detail string.
     */
    public static final String KEY_RESULT_DETAIL = "result_detail";
    private static final String TAG = "ChargingFragment";
    private static final int REQUEST_CODE = 100;
    private static final String EMPTY_STRING = "";
    private static final double PERCENT_UNIT = 100;
    private ChargingView mChargingView;
    private AlertDialog mTipDialog;
    private String mDetailResult = EMPTY_STRING;
    private String mCapacityMinPerText = EMPTY_STRING;
    private String mCapacityMaxPerText = EMPTY_STRING;

    @Override
    protected DetectView getDetectView() {
        mChargingView = new ChargingView(mContext);
        return mChargingView;
    }

    @Override
    protected int getInitState() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule("charging_mmi");
        // Locale-formatted percent strings, for example 3% and 95% in English, passed as arguments
        // to the dialog messages.
        mCapacityMinPerText = NumberFormat.getPercentInstance()
                .format(0.03);
        mCapacityMaxPerText = NumberFormat.getPercentInstance()
                .format(0.95);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.quick_intelligent_detection_start_btn) {
            checkDetectEnable();
        } else if (view.getId() == R.id.quick_intelligent_detection_ignore_btn) {
            setState(-1);
            Log.i(TAG, "set charging undetected");
        } else {
            super.onClick(view);
        }
    }

    private void checkDetectEnable() {
        // When both conditions are unmet they get one combined message; otherwise each unmet one
        // is reported alone. Only when both hold does the state move to 1. The values 10 and 45
        // are passed unchanged as format arguments.
        if ((!ChargingUtil.isTempFill()) && (!ChargingUtil.isCapacityFill(mContext))) {
            showTipDialog(getString(R.string.dt_mmi_charging_unfill,
                    10, 45,
                    mCapacityMinPerText, mCapacityMaxPerText));
        } else if (!ChargingUtil.isTempFill()) {
            showTipDialog(getString(R.string.dt_mmi_charging_temp_unfill,
                    10, 45));
        } else if (!ChargingUtil.isCapacityFill(mContext)) {
            showTipDialog(getString(R.string.dt_mmi_charging_power_unfill,
                    mCapacityMinPerText, mCapacityMaxPerText));
        } else {
            setState(1);
        }
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void startDetect() {
        startActivityForDetect();
    }

    private void startActivityForDetect() {
        Intent intent = new Intent(mContext, ChargingActivity.class);
        // Forwards the current mDetectFlag with mode QUICK. The resolve check keeps an unmatched
        // intent from being launched, and the catch logs a launch failure.
        intent.putExtra("detctFlag", mDetectFlag);
        intent.putExtra("DETECT_MODE", "QUICK");
        if (mContext.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "can not start activity");
            }
        } else {
            Log.e(TAG, "no this activity");
        }
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    public void onPause() {
        super.onPause();
        mChargingView.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // A null intent or a missing DETECTION_STATE gives -1, the same state the ignore
            // button sets. mDetailResult can end up null here, which the isEmpty check in
            // onPublishResult accepts.
            int result = -1;
            if (data != null) {
                result = data.getIntExtra("DETECTION_STATE", -1);
            }
            mDetailResult = data == null ? EMPTY_STRING : data.getStringExtra(KEY_RESULT_DETAIL);
            mCurrentResult = result;
            setState(result);
        }
    }

    @Override
    protected void saveDdtResultSaver() {
        onDetectFinish();
    }

    @Override
    protected void onPublishResult(ResultRecord record) {
        // The detail text replaces the record content only in state 2, and only when the activity
        // sent some.
        if (mState == 2 && !TextUtils.isEmpty(mDetailResult)) {
            // Attach the detail text to the published record
            record.setContent(mDetailResult);
        }
    }

    private void showTipDialog(String tip) {
        // One dialog is built and reused, with only the message replaced on each call. It is shown
        // only while the host activity is alive; otherwise the message is set, nothing appears and
        // the state stays unchanged.
        if (mTipDialog == null) {
            mTipDialog = new AlertDialog.Builder(mContext)
                    .setPositiveButton(getString(R.string.dt_mmi_knew),
                            (dialog, which) -> setUnfillResult()).create();
            mTipDialog.setCanceledOnTouchOutside(false);
        }
        mTipDialog.setMessage(tip);
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            mTipDialog.show();
        }
    }

    private void setUnfillResult() {
        setState(-1);
    }
}
