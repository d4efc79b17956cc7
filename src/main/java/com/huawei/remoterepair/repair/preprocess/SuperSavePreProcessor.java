/*
 * Preprocessor whose one check is super power save mode: a true system property yields the
 * unsupport JSON, otherwise SUPPORT lets the repair go on.
 */
package com.huawei.remoterepair.repair.preprocess;

import android.content.Context;

import com.huawei.remoterepair.parsetask.RemoteRepairData;

/**
 * Refuses a repair in super power save mode.
 */
public class SuperSavePreProcessor extends RepairTaskPreProcessor {
    public SuperSavePreProcessor(RemoteRepairData data, Context context) {
        super(data, context);
    }

    @Override
    public String preProcess() {
        return checkSuperSave();
    }
}
