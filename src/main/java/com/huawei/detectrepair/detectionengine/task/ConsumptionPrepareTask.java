/*
 * Prepares the power consumption detection: the asynchronous step completes at once with success,
 * and the real work happens when the record is built.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.interaction.consumption.ConsumptionDataLoader;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * 执行耗电量检测准备工作
 */
public class ConsumptionPrepareTask extends AsyncDetectionTask {
    private final Context mContext;

    /**
     * 构造函数
     *
     * @param context
     * @param currentTestId String
     * @param detectFlag int
     */
    public ConsumptionPrepareTask(Context context, String currentTestId, int detectFlag) {
        super(context, currentTestId, detectFlag);
        this.mContext = context;
    }

    @Override
    protected void asyncPerformDetection() {
        onTestComplete(true);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean result) {
        ResultRecord record = new ResultRecord(getTaskId());
        // The result argument is ignored, so the record always gets status 2.
        record.setStatus(2);

        // Log directory setup and the consumption marker run here, each time a record is formed,
        // before battery_remain is read from the data loader.
        ParametersUtils.initLogFileDir(mContext);
        Utils.markConsumptionSelf(1);

        record.addExtra("battery_remain", ConsumptionDataLoader.getInstance(mContext).getUseTimeTask());

        return record;
    }
}
