/*
 * Runs the smash-screen warranty check and turns its verdict into a result record for this task.
 * With detect flag 3 the warranty verdict alone decides the status and whether fault and advice
 * IDs are attached. In any other mode an SN consistency check, fed from the extra JSON, supplies
 * the extras, and it supplies the status only when warranty is allowed.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.util.Log;

import com.huawei.detectrepair.detectionengine.detections.function.smashscreen.SmashScreenWarrantyDetection;
import com.huawei.detectrepair.detectionengine.detections.function.smashscreen.SnConsistencyDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * 碎屏检测质保
 *
 */
public class SmashScreenWarrantyDetectionTask extends DetectionTask {
    private static final String TAG = "SmashScreenWarrantyDetectionTask";

    private static final String FAULT_ID_SMASH_SCREEN_WARRANTY = "842005001";

    private static final String ADVICE_ID_SMASH_SCREEN_WARRANTY = "542005001";

    // 是否跳过跌落检查标志
    private static final String EXTRA_KEY_SKIP_DROP_CHECK = "skipDropCheck";

    public SmashScreenWarrantyDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        Log.i(TAG, "performDetectionInner");
        // Without extra info the drop check is not skipped, and a missing key also reads as false.
        boolean skipDropCheck = mExtraInfoJson != null && mExtraInfoJson
            .optBoolean(EXTRA_KEY_SKIP_DROP_CHECK);
        SmashScreenWarrantyDetection smashScreenWarrantyDetection =
            new SmashScreenWarrantyDetection(mContext);
        smashScreenWarrantyDetection.startCheck(mDetectFlag, skipDropCheck);
        // The verdict is read only after startCheck has run on this same instance.
        boolean isAllowWarranty = smashScreenWarrantyDetection.isAllowWarranty();
        Log.i(TAG, "performDetectionInner: isAllowWarranty= " + isAllowWarranty);
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // With flag 3 an allowed warranty gives status 3 with the fault and advice IDs, and a
        // refusal gives status 2 with no IDs.
        if (mDetectFlag == 3) {
            if (isAllowWarranty) {
                resultRecord.setStatus(3);
                resultRecord.setFaultId(FAULT_ID_SMASH_SCREEN_WARRANTY);
                resultRecord.setRepairId(ADVICE_ID_SMASH_SCREEN_WARRANTY);
            } else {
                resultRecord.setStatus(2);
            }
        } else {
            // The SN check needs the three serials from the extra JSON, so without extra info it
            // is skipped and its result stays null.
            ResultRecord snConsistencyResult = null;
            if (mExtraInfoJson != null) {
                SnConsistencyDetection snConsistencyDetection = new SnConsistencyDetection();
                snConsistencyResult = snConsistencyDetection.startDetection(mContext,
                        mExtraInfoJson.optString("tpLcdSn"),
                        mExtraInfoJson.optString("batterySn"),
                        mExtraInfoJson.optString("boardSn"));
            }
            // A null SN result leaves the record with no status or extras. Otherwise extras are
            // always copied, and a refused warranty forces status 3 whatever the SN check found.
            if (snConsistencyResult != null) {
                resultRecord.setExtras(snConsistencyResult.getExtras());
                if (isAllowWarranty) {
                    resultRecord.setStatus(snConsistencyResult.getStatus());
                } else {
                    resultRecord.setStatus(3);
                }
            }
        }
        return resultRecord;
    }
}
