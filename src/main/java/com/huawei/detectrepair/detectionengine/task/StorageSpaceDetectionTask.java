/*
 * Runs StorageSpaceDetection with the fault tree and turns its integer result into a record status
 * through the inherited setDetectResultStatus.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.storagespace.StorageSpaceDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * 存储空间检测检测项
 *
 */
public class StorageSpaceDetectionTask extends DetectionTask {

    private static final String TAG = "StorageSpaceDetectionTask";

    /**
     * 构造函数
     *
     * @param context    上下文
     * @param taskId     任务Id
     * @param detectFlag 检测模式
     */
    public StorageSpaceDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        StorageSpaceDetection detection = new StorageSpaceDetection(mContext, mDetectFlag,
            mFaultTreeInstance);
        // The int result is passed on unchanged, and its meaning is left to the int form of
        // setDetectResultStatus.
        int result = detection.storageDetection();
        Log.d(TAG, "StorageDetection ended，result =" + result);
        return formDetectionRecord(result);
    }

    /**
     * Builds a fresh record per call, keyed by the task id, with only the status set.
     */
    private ResultRecord formDetectionRecord(int detectResult) {
        ResultRecord detectionRecord = new ResultRecord(getTaskId());
        setDetectResultStatus(detectResult, detectionRecord);
        return detectionRecord;
    }
}
