/*
 * Runs the proximity sensor check at once and maps its integer result to a record. A 0 gives
 * status 2. Any other value gives status 3 with the dt_fail and remarks texts and an auto item of
 * 2 at position 4.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.sensor.ProximityDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

public class ProximityDetectionTask extends DetectionTask {
    public ProximityDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ProximityDetection proximityDetection = new ProximityDetection(mContext, mDetectFlag);
        int result = proximityDetection.startCheck(mContext);
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // Only 0 counts as a pass; every non-zero code, including negative ones, is treated as a
        // failure.
        if (result == 0) {
            resultRecord.setStatus(2);
        } else {
            resultRecord.setStatus(3);
            int title = R.string.dt_fail;
            int remarks = R.string.dt_remarks;
            resultRecord.addAutoItem(title, 2);
            resultRecord.addAutoItem(remarks, 3);
            resultRecord.addAutoItem(2, 4);
        }
        return resultRecord;
    }
}
