/*
 * Runs the power consumption detection on the asynchronous task path, then reads its outcome back
 * from the result saver for the current detect flag rather than from the detection object.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.consumption.ConsumptionDetection;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * 执行耗电量故障检测
 */
public class ConsumptionDetectionTask extends AsyncDetectionTask {
    /**
     * 构造函数
     *
     * @param context
     * @param currentTestId String
     * @param detectFlag int
     */
    public ConsumptionDetectionTask(Context context, String currentTestId, int detectFlag) {
        super(context, currentTestId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        ConsumptionDetection consumptionDetection = new ConsumptionDetection(mContext,
                mDetectFlag, mFaultTreeInstance);
        consumptionDetection.startDetection();
        int result = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).getResultOfTestItem(
                "consumption");
        // Only the saved codes 1 and -3 count as a failed test; any other value reports success.
        onTestComplete(result != 1 && result != -3);
    }
}
