package com.huawei.remoterepair.repair.preprocess;

import android.content.Context;

import com.huawei.remoterepair.parsetask.RemoteRepairData;

/**
 * Refuses a repair in super power save or airplane mode.
 */
public class SuperAirPreProcessor extends RepairTaskPreProcessor {
    public SuperAirPreProcessor(RemoteRepairData data, Context context) {
        super(data, context);
    }

    @Override
    public String preProcess() {
        // Both checks run. When both modes are on, the super power save errno is returned.
        return firstRefusal(checkSuperSave(), checkAirMode());
    }
}
