/*
 * Sets the system font scale from the requested state: 0 writes 0.85, 1 writes 1.15 and 2 writes
 * 1.45 to Settings.System.FONT_SCALE. The boolean returned by putFloat becomes "true", or the fail
 * JSON when it is false.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

public class FontSizeTask extends RepairTask {
    private static final String TAG = "FontSizeTask";
    /**
     * States 0, 1 and 2 select REPAIR_FONT_LOW, REPAIR_FONT_MID and REPAIR_FONT_HIGH respectively.
     */
    private static final int STATE_PROGRESS_LOW = 0;
    private static final int STATE_PROGRESS_MID = 1;
    private static final int STATE_PROGRESS_HIG = 2;
    private static final float REPAIR_FONT_LOW = 0.85f;
    private static final float REPAIR_FONT_MID = 1.15f;
    private static final float REPAIR_FONT_HIGH = 1.45f;

    public FontSizeTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        boolean result;
        if (mData.getState() == STATE_PROGRESS_LOW) {
            result = Settings.System.putFloat(mContext.getContentResolver(),
                Settings.System.FONT_SCALE, REPAIR_FONT_LOW);
        } else if (mData.getState() == STATE_PROGRESS_MID) {
            result = Settings.System.putFloat(mContext.getContentResolver(),
                Settings.System.FONT_SCALE, REPAIR_FONT_MID);
        } else if (mData.getState() == STATE_PROGRESS_HIG) {
            result = Settings.System.putFloat(mContext.getContentResolver(),
                Settings.System.FONT_SCALE, REPAIR_FONT_HIGH);
        } else {
            // Any state outside 0 to 2, e.g. 3, writes nothing and ends in the fail JSON.
            Log.e(TAG, "Repair state error");
            result = false;
        }

        if (!result) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                "fail", "199201000");
        }
        return String.valueOf(result);
    }
}
