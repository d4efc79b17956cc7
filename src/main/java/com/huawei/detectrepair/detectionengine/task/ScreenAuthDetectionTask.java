/*
 * Checks whether the display panel's serial passes authentication. It fetches display info through
 * the MMI test manager, extracts the serial, derives an auth key from it and asks the parser for a
 * status string. Only the exact string "false" marks a fault, with fixed fault and repair ids.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.utils.hidl.MmiTestManager;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.TpLcdSnParser;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * ScreenAuthDetectionTask
 *
 */
public class ScreenAuthDetectionTask extends DetectionTask {
    private static final String TAG = "ScreenAuthDetectionTask";
    private static final String RESULT_FALSE = "false";

    /**
     * ScreenAuthDetectionTask
     *
     * @param context       a Context
     * @param itemId        itemId
     * @param detectionFlag detect flag
     */
    public ScreenAuthDetectionTask(Context context, String itemId, int detectionFlag) {
        super(context, itemId, detectionFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord record = new ResultRecord(getTaskId());
        TpLcdSnParser tpLcdSnParser = new TpLcdSnParser();
        // Argument 0 selects which display info is fetched. Each of the three parser calls that
        // follow takes the previous call's output.
        String snString = MmiTestManager.displayGetInfo(0);
        String tplcdSn = tpLcdSnParser.getRealTpLcdSn(snString);
        String authkey = tpLcdSnParser.parseTpLcdSn(mContext, tplcdSn);
        String authsuc = tpLcdSnParser.getTpLcdSnStatus(mContext, tplcdSn, authkey);
        // A null or empty value, or any other value such as "true" or "FALSE", goes to the else
        // branch with status 2, because equals is case-sensitive.
        if (!TextUtils.isEmpty(authsuc) && authsuc.equals(RESULT_FALSE)) {
            record.setFaultId("850000007");
            record.setRepairId("550000007");
            record.setStatus(3);
        } else {
            Log.i(TAG, "auth pass");
            record.setStatus(2);
        }

        return record;
    }
}
