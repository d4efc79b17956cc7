/*
 * Runs the link whitebox check for the communication_whitebox module and turns its success flag
 * into the status of the returned record. On platforms where PlatformUtils.isDraPlatform() is
 * true, it skips the check and returns the fresh record.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.WhiteboxDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * 运行链路whitebox白盒检测的任务
 */
public class CommunicationLinkWhiteboxTask extends DetectionTask {
    private static final String MODULE_NAME = "communication_whitebox";

    /**
     * 构造函数
     *
     * @param context Context
     * @param currentTestId String
     * @param detectFlag int
     */
    public CommunicationLinkWhiteboxTask(Context context, String currentTestId, int detectFlag) {
        super(context, currentTestId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord record = new ResultRecord(getTaskId());
        if (PlatformUtils.isDraPlatform()) {
            return record;
        }
        WhiteboxDetection whiteboxDetection = new WhiteboxDetection();
        // The status is taken from isSuccess, so that flag must be read only after
        // startCommunicationDetection returns.
        whiteboxDetection.startCommunicationDetection(MODULE_NAME);
        setDetectResultStatus(whiteboxDetection.isSuccess(), record);
        return record;
    }
}
