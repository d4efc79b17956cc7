/*
 * Runs the charging-exception check and saves its outcome as the "charging_exception" item in the
 * result saver chosen by the detect flag. During a final test the check is skipped unless forceset
 * is 1. In that case the saved value is whatever mResult last held, which is 0 for a fresh
 * instance.
 */
package com.huawei.detectrepair.detectionengine.detections.function.charge;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

public class InstrumentsCurrentDetection {
    private static final String TAG = "InstrumentsCurrent";
    private Context mContext;
    private int mResult = 0;
    private int mDetectFlag;

    public InstrumentsCurrentDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * InstrumentsCurrentDetection start check
     *
     * @param forceset 1 : run the check even during the final test
     * @return detection result
     */
    public int startCheck(int forceset) {
        // A null context returns 0 at once and saves no result.
        if (mContext == null) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_CURRENT_CONTEXT_NULL");
            return 0;
        }
        if (!DetectHelper.isFinalTest() || forceset == 1) {
            Log.i(TAG, "ChargingExceptionCheck");
            ChargingExceptionCheck chargingExceptionCheck = new ChargingExceptionCheck(mContext,
                    mDetectFlag);
            mResult = chargingExceptionCheck.startCheck();
        }
        // Saved even when the check was skipped, so the item always receives a value once the
        // context is present.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                "charging_exception", mResult);
        return mResult;
    }
}
