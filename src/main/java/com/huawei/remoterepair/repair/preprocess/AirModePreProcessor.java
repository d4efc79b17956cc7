/*
 * Preprocessor that answers SUPPORT unless airplane mode is on. In that case it returns the
 * unsupport JSON from the base class's airplane check.
 */
package com.huawei.remoterepair.repair.preprocess;

import android.content.Context;

import com.huawei.remoterepair.parsetask.RemoteRepairData;

/**
 * Refuses a repair in airplane mode.
 */
public class AirModePreProcessor extends RepairTaskPreProcessor {
    public AirModePreProcessor(RemoteRepairData data, Context context) {
        super(data, context);
    }

    @Override
    public String preProcess() {
        return checkAirMode();
    }
}
