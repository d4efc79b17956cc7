/*
 * Runs the stability detection on the async path and always signals completion with true. The
 * record is then built from the detection's own status code rather than from that boolean.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.stability.StabilityDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * 稳定性检测
 *
 */
public class StabilityDetectionTask extends AsyncDetectionTask {

    private static final String TAG = "StabilityDetectionTask";

    /**
     * Set in asyncPerformDetection and read in formDetectionRecord; it stays null if the detection
     * never started.
     */
    private StabilityDetection mDetection;

    /**
     * 构造函数
     *
     * @param context    上下文
     * @param taskId     任务Id
     * @param detectFlag 检测模式
     */
    public StabilityDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new StabilityDetection(mContext, mDetectFlag, mFaultTreeInstance);
        mDetection.startDetection();
        // formDetectionRecord below does not use its boolean argument, so this true does not
        // affect the status it builds.
        onTestComplete(true);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean detectResult) {
        ResultRecord detectionRecord = new ResultRecord(getTaskId());
        // A null detection counts as code 3. Only code 0 maps to status 2, and every other code
        // maps to status 3.
        int resultStatus = this.mDetection != null ? mDetection.getStatusDetection() : 3;
        if (resultStatus == 0) {
            detectionRecord.setStatus(2);
        } else {
            detectionRecord.setStatus(3);
        }
        return detectionRecord;
    }

    @Override
    protected void finishTest() {
        // Finishing only logs, and nothing is released here.
        Log.d(TAG, "StabilityDetectionTask finish");
    }
}
