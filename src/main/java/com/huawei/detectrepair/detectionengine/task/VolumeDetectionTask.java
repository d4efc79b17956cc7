/*
 * Runs VolumeDetection and converts its integer result into a record status through the inherited
 * setDetectResultStatus.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.audio.VolumeDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * 音量检测
 *
 */
public class VolumeDetectionTask extends DetectionTask {

    /**
     * 构造函数
     *
     * @param context    上下文
     * @param taskId     任务Id
     * @param detectFlag 检测模式
     */
    public VolumeDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        VolumeDetection volumeDetection = new VolumeDetection(mContext, mDetectFlag);
        int volumeResult = volumeDetection.startDetection();
        ResultRecord detectionRecord = new ResultRecord(getTaskId());
        // The int is passed as it is, without first being reduced to a boolean, and its mapping to
        // a status is left to setDetectResultStatus.
        setDetectResultStatus(volumeResult, detectionRecord);
        return detectionRecord;
    }
}
