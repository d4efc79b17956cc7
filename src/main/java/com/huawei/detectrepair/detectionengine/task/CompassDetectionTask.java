/*
 * Runs the compass check synchronously and converts its integer result into the record's status
 * through setDetectResultStatus.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.sensor.CompassDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * 电子罗盘检测线程类
 */

public class CompassDetectionTask extends DetectionTask {
    /**
     * 构造函数
     *
     * @param context      Context
     * @param currentTestId String
     * @param detectFlag int
     */
    public CompassDetectionTask(final Context context, final String currentTestId,
            final int detectFlag) {
        super(context, currentTestId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // The context goes both to the constructor and to startCheck; the detect flag goes only to
        // the constructor.
        CompassDetection compassDetection = new CompassDetection(mContext, mDetectFlag);
        int result = compassDetection.startCheck(mContext);
        ResultRecord record = new ResultRecord(getTaskId());
        setDetectResultStatus(result, record);
        return record;
    }
}
