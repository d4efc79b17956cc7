/*
 * Runs the storage aging detection with the fault tree on the async path and reports its boolean
 * result as the test outcome.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.storageaging.StorageAgingDetection;

/**
 * 存储器老化检测
 *
 */
public class StorageAgingDetectionTask extends AsyncDetectionTask {

    private static final String TAG = "StorageAgingDetectionTask";

    /**
     * Replaced by a new detection on each run.
     */
    private StorageAgingDetection mDetection;

    /**
     * 构造函数
     *
     * @param context    上下文
     * @param taskId     任务Id
     * @param detectFlag 检测模式
     */
    public StorageAgingDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new StorageAgingDetection(mContext, mDetectFlag,
            mFaultTreeInstance);
        // startDetection returns the outcome directly, so completion is reported in the same call
        // that runs the detection.
        onTestComplete(mDetection.startDetection());
    }
}
