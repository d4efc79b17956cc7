/*
 * Runs the TP capacitance detection, then reads its stored result back from the detect-result
 * saver for the current flag instead of from the detection object.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.tp.TpCapacitanceDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * 功能检测：TP电容屏检测
 *
 */
public class TpCapacitanceDetectionTask extends AsyncDetectionTask {

    private static final String TAG = "TpCapacitanceDetectionTask";

    private TpCapacitanceDetection mDetection;

    /**
     * 构造函数
     *
     * @param context    上下文
     * @param taskId     任务Id
     * @param detectFlag 检测模式
     */
    public TpCapacitanceDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new TpCapacitanceDetection(mDetectFlag);
        mDetection.startDetection();
        // The result is read from the saver after startDetection returns, under the item key
        // "tp_capacitance".
        int result = DetectResultSaverFactory
            .getDetectResultSaver(mDetectFlag).getResultOfTestItem("tp_capacitance");
        // Only a stored value of 1 reports false, and any other value reports true.
        onTestComplete(result != 1);
    }

    @Override
    protected void finishTest() {
        Log.d(TAG, "TpCapacitanceDetectionTask finish");
    }
}
