/*
 * Checks the app store's auto-update status when the detection flag is 1, and for a status of -2,
 * -1 or 0 records a level-3 fault with a manual repair advice under the given module. The result
 * saver used is the one chosen by the same flag. The constructor only stores its arguments, and
 * startDetection calls saveResult when a fault is found.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.AppStoreInfoUtils;

public class AppStoreAutoUpdateDetection {
    private static final String REPAIR_MANUAL_APPGALLERY_AUTO_UPDATE_OVER_WLAN =
            "REPAIR_MANUAL_APPGALLERY_AUTO_UPDATE_OVER_WLAN";
    private static final String ADVICE_ID_APPSTORE_AUTO_UPDATE_OFF = "547001084";
    private static final String FAULT_ID_APPSTORE_AUTO_UPDATE_OFF = "847001084";

    private static final String TAG = "AppStoreAutoUpdateDetection";
    private int mDetectFlag;
    private Context mContext;
    private String mModule;

    public AppStoreAutoUpdateDetection(Context context, int detectFlag, String module) {
        mContext = context;
        mDetectFlag = detectFlag;
        mModule = module;
    }

    public void startDetection() {
        // Any flag other than 1 skips the whole check, so nothing is logged or saved.
        if (mDetectFlag != 1) {
            return;
        }

        Log.i(TAG, "start AppStoreAutoUpdateDetection");

        int status = AppStoreInfoUtils.getAutoUpdateStatus(mContext);
        Log.i(TAG, "checkAutoUpdateStatus status:" + status);
        // Any other status, for example 1, is treated as no fault.
        if (status == -2
                || status == -1
                || status == 0) {
            saveResult();
        } else {
            Log.i(TAG, "no something!");
        }
    }

    private void saveResult() {
        ResultItem item = new ResultItem(FAULT_ID_APPSTORE_AUTO_UPDATE_OFF, null);
        item.setAdviceId(ADVICE_ID_APPSTORE_AUTO_UPDATE_OFF);
        item.addRepairAdvice(REPAIR_MANUAL_APPGALLERY_AUTO_UPDATE_OVER_WLAN, "");
        item.setLevel(3);
        // The saver is looked up by mDetectFlag, which is always 1 here because saveResult is only
        // reached past the gate in startDetection.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, item);
    }
}
