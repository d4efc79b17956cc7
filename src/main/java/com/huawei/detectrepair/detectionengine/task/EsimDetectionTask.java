/*
 * Runs the eSIM check once and reports its integer outcome in two places: as the returned record's
 * status and as an "EsimTest" entry in the result saver chosen by the detect flag. Outcomes other
 * than 0 also add a fault advice entry with fixed fault and repair ids.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.sim.EsimDetection;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * Detection task for eSIM.
 *
 */
public class EsimDetectionTask extends DetectionTask {
    private static final String TAG = "EsimDetectionTask";

    public EsimDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        EsimDetection esimDetection = new EsimDetection(mContext, mDetectFlag);
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // 0 gives status 2 and item value 0 with no advice.
        int res = esimDetection.startCheck();
        if (res == 0) {
            resultRecord.setStatus(2);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "EsimTest", 0);
        } else if (res == 1) {
            resultRecord.setStatus(3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("EsimTest",
                    "804006001", "504006001",
                    1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "EsimTest", 1);
        } else {
            resultRecord.setStatus(-1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("EsimTest",
                    "804006002", "504006002",
                    3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "EsimTest", -1);
        }
        return resultRecord;
    }

}
