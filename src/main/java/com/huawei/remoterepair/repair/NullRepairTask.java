/*
 * Gives the repair flow a task whose only result is the fail JSON with code 199201000, while setup
 * still installs a SuperSavePreProcessor as NotificationClearTask and NotificationMethodTask do.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;

import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * Repair task without an action, always returns a failed repair result.
 */
public class NullRepairTask extends RepairTask {

    public NullRepairTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
            "fail",
            "199201000");
    }
}
