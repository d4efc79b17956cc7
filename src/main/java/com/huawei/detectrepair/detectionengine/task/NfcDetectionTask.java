/*
 * Runs the NFC test asynchronously through NfcDetection with this task as the callback. It turns
 * the reported pass or fail into a ResultRecord, and finishTest lets the detector finish its NFC
 * test.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.nfc.NfcDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.Locale;

public class NfcDetectionTask extends AsyncDetectionTask {
    private NfcDetection mDetection;
    private boolean mIsResult = false;

    public NfcDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        // Reset at the start of each run so that a previous outcome does not carry over.
        mIsResult = false;
        mDetection = new NfcDetection(mContext, mDetectFlag, mFaultTreeInstance);
        mDetection.initTestNFC(false);
        mDetection.startTestNFC(this);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean isPassed) {
        Log.i("NfcDetectionTask", "nfc testResult: " + isPassed);
        ResultRecord resultItem = new ResultRecord(getTaskId());
        if (isPassed) {
            resultItem.setStatus(2);
            mIsResult = true;
        } else {
            resultItem.setStatus(3);
            mIsResult = false;
            String remarks = mContext.getString(R.string.dt_remarks);
            String fail = mContext.getString(R.string.dt_auto_fail_nfc_not_support);
            // The fail text is a format string filled with the value 1.
            String resultNfc = String.format(Locale.ENGLISH, fail, 1);
            // On failure the record gets the formatted reason at position 2 and the remarks text
            // at position 3.
            resultItem.addItem(resultNfc, 2);
            resultItem.addItem(remarks, 3);
        }
        return resultItem;
    }

    @Override
    protected void finishTest() {
        // mDetection is null if finishTest runs before asyncPerformDetection, so the call is
        // skipped then.
        if (mDetection != null) {
            mDetection.finishTestNFC(mContext);
        }
    }
}
