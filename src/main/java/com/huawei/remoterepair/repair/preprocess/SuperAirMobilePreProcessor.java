package com.huawei.remoterepair.repair.preprocess;

import android.content.Context;

import com.huawei.remoterepair.parsetask.RemoteRepairData;

/**
 * Refuses a repair in super power save or airplane mode, or without a SIM card.
 */
public class SuperAirMobilePreProcessor extends RepairTaskPreProcessor {
    public SuperAirMobilePreProcessor(RemoteRepairData data, Context context) {
        super(data, context);
    }

    @Override
    public String preProcess() {
        // All three checks run. When several refuse, super save wins over airplane mode, and
        // airplane mode wins over the SIM check.
        return firstRefusal(checkSuperSave(), checkAirMode(), checkSimCard());
    }
}
