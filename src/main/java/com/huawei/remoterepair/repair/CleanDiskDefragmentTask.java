/*
 * Starts a storage clean through HwStorageManagerEx on Android releases newer than 8.1. It returns
 * "true" unless startClean reports -10; that value, and any older release, yield unsupported JSON
 * with code 199207000.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.os.Build;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.systemmanager.spacecleanner.HwStorageManagerEx;

/**
 * Clean disk defragment task
 */
public class CleanDiskDefragmentTask extends RepairTask {
    private static final String TAG = CleanDiskDefragmentTask.class.getSimpleName();
    private static final int START_CLEAN_INVALID_VALUE = -10;

    /**
     * Clean disk constructor
     * @param context Context
     * @param data RemoteRepairData
     */
    public CleanDiskDefragmentTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        Log.i(TAG, "begin to repair disk defragment");
        // O_MR1 is API 27, so only API 28 and later reach startClean.
        if (Build.VERSION_CODES.O_MR1 < Build.VERSION.SDK_INT) {
            HwStorageManagerEx hwStorageManager = new HwStorageManagerEx(mContext);
            int result = hwStorageManager.startClean();
            // Only -10 is treated as unsupported; every other return value, including other
            // negative ones, reports "true".
            if (result == START_CLEAN_INVALID_VALUE) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199207000");
            }
            return String.valueOf(true);
        } else {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
    }
}
