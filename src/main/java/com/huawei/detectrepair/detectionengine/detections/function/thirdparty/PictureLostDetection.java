/*
 * Runs the lost-picture check when the device supports it and records the outcome with the result
 * saver chosen by the detect flag, under the module name PictureLost. startDetection creates a
 * PictureLostCheck and keeps its AppResult. saveResult then stores 0 for no fault or 1 for a
 * fault, and with a fault also stores the fault id, advice id, level and any extras.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

/**
 *PictureLostDetection
 */
public class PictureLostDetection {
    private static final String TAG = PictureLostDetection.class.getSimpleName();

    private Context mContext;

    private String mModule;

    /**
     * 0 when no fault was stored, 1 when a fault result was saved.
     */
    private int mResult;

    private int mDetectFlag;

    private AppResult mPictureLostResult;

    /**
     * PictureLostDetection
     *
     * @param context context
     * @param detectFlag detectFlag
     */
    public PictureLostDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
        mModule = "PictureLost";
    }

    /**
     * start
     *
     * @return mResult int
     */
    public int startDetection() {
        Log.i(TAG, "picture lose start detection");
        PictureLostCheck pictureLostCheck = new PictureLostCheck(mContext);
        // On unsupported devices the result stays null and is saved as 0, the same as finding
        // nothing.
        if (pictureLostCheck.isSupportPictureLostCheck()) {
            mPictureLostResult = pictureLostCheck.startDetection();
        }
        saveResult();
        return mResult;
    }

    private void saveResult() {
        if (mPictureLostResult == null) {
            mResult = 0;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
        } else {
            // The pass/fail value is stored before the fault details that go under the same
            // module.
            mResult = 1;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
            String faultId = mPictureLostResult.getFaultId();
            String adviceId = mPictureLostResult.getAdviceId();
            List<String> faultExtras = mPictureLostResult.getFaultExtras();
            int level = mPictureLostResult.getLevel();
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule, faultId, adviceId, level);
            // Extras are the time, package and count triples built by PictureLostCheck, added only
            // when NullUtil accepts the list.
            if (!NullUtil.isNull(faultExtras)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(mModule, faultId, faultExtras, level);
            }
        }
    }
}
