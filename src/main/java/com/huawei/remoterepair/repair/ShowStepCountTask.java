/*
 * Sets the Global step_count_settings switch from the task state once the health package and
 * stand-step counter support are both present. States 1 and 0 write 1 and 0, and the outcome is
 * "true" on success or a JSON fail result otherwise.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.DeviceInfoUtil;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * Repairs the step count display switch
 *
 */
public class ShowStepCountTask extends RepairTask {
    private static final String TAG = ShowStepCountTask.class.getSimpleName();

    private static final String KEY_STEP_COUNT_SETTINGS = "step_count_settings";

    /**
     * construction function
     *
     * @param context : context
     * @param data : data source
     */
    public ShowStepCountTask(Context context, RemoteRepairData data) {
        // Gives the inherited preprocessor a SuperSavePreProcessor over the same data and context.
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // If either support check fails, a JSON unsupported result is returned before any write.
        if (!DeviceInfoUtil.isHwHealthPackageExist(mContext)
            || !DeviceInfoUtil.isSupportStandStepCounter(mContext)) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "199207000");
        }

        // A state other than 0 or 1 writes nothing and leaves this false, so it returns the fail
        // result, the same as a rejected write.
        boolean result = false;
        if (mData.getState() == 1) {
            // Repair processing on display
            result = Settings.Global.putInt(mContext.getContentResolver(), KEY_STEP_COUNT_SETTINGS, 1);
        } else if (mData.getState() == 0) {
            // Repair processing unshown
            result = Settings.Global.putInt(mContext.getContentResolver(), KEY_STEP_COUNT_SETTINGS, 0);
        } else {
            Log.e(TAG, " repair state error");
        }

        if (!result) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                "199201000");
        } else {
            return String.valueOf(result);
        }
    }
}
