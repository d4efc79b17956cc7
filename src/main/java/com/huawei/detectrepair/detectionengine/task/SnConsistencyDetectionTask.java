/*
 * Passes the tpLcdSn, batterySn and boardSn values from the task's extra JSON to
 * SnConsistencyDetection and copies its status and extras into a record for this task.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.smashscreen.SnConsistencyDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * LCD、电池、主板SN一致性检查
 *
 */
public class SnConsistencyDetectionTask extends DetectionTask {
    private static final String TAG = "SnConsistencyDetectionTask";

    public SnConsistencyDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // Without extra info there are no serials to compare, so the record gets status 3 at once.
        if (mExtraInfoJson == null) {
            resultRecord.setStatus(3);
            return resultRecord;
        }
        // Missing keys reach the detection as optString's default rather than as null.
        ResultRecord snConsistencyRecord =
            new SnConsistencyDetection().startDetection(mContext,
                mExtraInfoJson.optString("tpLcdSn"),
                mExtraInfoJson.optString("batterySn"),
                mExtraInfoJson.optString("boardSn"));
        // A null result leaves the record with no status and no extras.
        if (snConsistencyRecord != null) {
            resultRecord.setStatus(snConsistencyRecord.getStatus());
            resultRecord.setExtras(snConsistencyRecord.getExtras());
        }
        return resultRecord;
    }
}
