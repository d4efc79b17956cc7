/*
 * Runs DetectUtil.enhanceNetworkCompatibility and maps its outcome to a result string. A false
 * outcome gives the fail JSON; otherwise the Dra platform gives the unsupport JSON, and every
 * other platform gives "true".
 */
package com.huawei.remoterepair.repair;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperAirPreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

public class EnhancedConnectivityTask extends RepairTask {
    public EnhancedConnectivityTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperAirPreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        boolean result = DetectUtil.enhanceNetworkCompatibility(mContext);
        if (!result) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                "fail", "199201000");
        }
        // The platform check comes after the action, so on the Dra platform the action has already
        // run and a success is still reported as unsupport.
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                "unsupport", "199207000");
        }
        return String.valueOf(result);
    }
}
