package com.huawei.remoterepair.repair.preprocess;

import android.content.Context;

import com.huawei.remoterepair.parsetask.RemoteRepairData;

/**
 * Refuses a repair that needs mobile network when no SIM card is in.
 */
public class MobilePreProcessor extends RepairTaskPreProcessor {
    public MobilePreProcessor(RemoteRepairData data, Context context) {
        super(data, context);
    }

    @Override
    public String preProcess() {
        // An unknown SIM state counts as no card, so it refuses too.
        return checkSimCard();
    }
}
