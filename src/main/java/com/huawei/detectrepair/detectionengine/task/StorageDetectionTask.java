package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * 硬件检测：SD卡详情检测
 *
 */
public class StorageDetectionTask extends DetectionTask {

    private static final String TAG = "StorageDetectionTask";
    private SdcardDetection mDetection;

    /**
     * 构造函数
     *
     * @param context    上下文
     * @param taskId     任务Id
     * @param detectFlag 检测模式
     */
    public StorageDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        // The detection is built once in the constructor, so every run of this task reuses the
        // same SdcardDetection.
        this.mDetection = new SdcardDetection(mContext, mDetectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // The boolean from checkStorage is turned into a status by the inherited
        // setDetectResultStatus.
        boolean simResult = mDetection.checkStorage();
        Log.d(TAG, "simDetection ended");
        return formRecord(simResult);

    }

    private ResultRecord formRecord(boolean simResult) {
        ResultRecord detectionRecord = new ResultRecord(getTaskId());
        setDetectResultStatus(simResult, detectionRecord);
        return detectionRecord;
    }
}
