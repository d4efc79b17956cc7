/*
 * Turns on automatic updates in the app store after checking the current auto-update status. An
 * unknown or failed status gives a fail JSON result, and status -1 returns the bare string
 * "manual" without enabling. Any other status enables auto-update and returns "true".
 */
package com.huawei.remoterepair.repair;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.AppStoreInfoUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * Enables automatic updates in the app store.
 *
 */
class AppStoreAutoUpdateTask extends RepairTask {
    private static final String TAG = "AppStoreAutoUpdateTask";

    private static final String STR_TRUE = "true";

    /**
     * Constructor
     *
     * @param context    context
     * @param repairData remote repair data
     */
    AppStoreAutoUpdateTask(Context context, RemoteRepairData repairData) {
        super(context, repairData);
        mPreProcessor = new SuperSavePreProcessor(repairData, context);
    }

    @Override
    protected String performRepairTaskResult() {
        int state = AppStoreInfoUtils.getAutoUpdateStatus(mContext);
        Log.i(TAG, "app store update state " + state);
        // Integer.MIN_VALUE and -3 are both treated as failure, and -1 as manual.
        if (state == Integer.MIN_VALUE || state == -3) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                    "199209000");
        }
        if (state == -1) {
            return "manual";
        }
        // The enable call's outcome is not checked, so "true" is returned whenever this point is
        // reached.
        AppStoreInfoUtils.enableAutoUpdate(mContext);
        return STR_TRUE;
    }
}
