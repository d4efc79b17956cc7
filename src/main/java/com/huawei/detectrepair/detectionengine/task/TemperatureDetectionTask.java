/*
 * Runs the temperature detection on the async path and reports startDetection's boolean as the
 * test outcome.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.temperature.TemperatureDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 功能检测：温度检测
 *
 */
public class TemperatureDetectionTask extends AsyncDetectionTask {

    private static final String TAG = "TemperatureDetectionTask";

    /**
     * Replaced by a new detection on each run.
     */
    private TemperatureDetection mDetection;

    /**
     * 构造函数
     *
     * @param context    上下文
     * @param taskId     任务Id
     * @param detectFlag 检测模式
     */
    public TemperatureDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new TemperatureDetection(mContext, mDetectFlag);
        onTestComplete(mDetection.startDetection());
    }

    @Override
    protected void finishTest() {
        // Finishing only logs, and the detection object is not touched.
        Log.d(TAG, "TemperatureDetectionTask finish");
    }
}
