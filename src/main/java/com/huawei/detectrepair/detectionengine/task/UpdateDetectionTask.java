/*
 * Runs the firmware update or rollback detection with the fault tree and converts its integer
 * result into a record status.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.rootupdate.UpdateDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * 软件检测：固件升级或回退
 *
 */
public class UpdateDetectionTask extends DetectionTask {

    private static final String TAG = "UpdateDetectionTask";

    /**
     * 构造函数
     *
     * @param context    上下文
     * @param taskId     任务Id
     * @param detectFlag 检测模式
     */
    public UpdateDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        Log.d(TAG, "UpdateDetectionTask start...");
        UpdateDetection update = new UpdateDetection(mContext, mDetectFlag, mFaultTreeInstance);
        update.startDetection();
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // Only a result of 0 passes true to setDetectResultStatus. Any non-zero code passes false,
        // so codes are not told apart further.
        setDetectResultStatus(update.getResult() == 0, resultRecord);
        return resultRecord;
    }
}
