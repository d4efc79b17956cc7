/*
 * Runs the communication fault detection as a synchronous task, handing the task's ResultRecord to
 * CommunicationDetection to fill in. On platforms where PlatformUtils.isDraPlatform() is true, the
 * record is returned as created, without any detection.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.CommunicationDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * 执行通讯故障检测
 */
public class CommunicationDetectionTask extends DetectionTask {
    /**
     * 构造函数
     *
     * @param context Context
     * @param currentTestId String
     * @param detectFlag int
     */
    public CommunicationDetectionTask(Context context, String currentTestId, int detectFlag) {
        super(context, currentTestId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord record = new ResultRecord(getTaskId());
        if (PlatformUtils.isDraPlatform()) {
            return record;
        }
        CommunicationDetection communicationDetection = new CommunicationDetection(
                mContext, mFaultTreeInstance);
        // The detect flag and the record are passed through, so results land in the same record
        // the task returns.
        communicationDetection.startDetection(mDetectFlag, record);
        return record;
    }
}
