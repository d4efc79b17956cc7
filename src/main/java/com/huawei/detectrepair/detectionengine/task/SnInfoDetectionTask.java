/*
 * Runs SnInfoDetection, primed with a server certificate from the extra JSON when one is given,
 * and maps its success flag and extras onto a result record.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.smashscreen.SnInfoDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * 产品双证书检测
 *
 */
public class SnInfoDetectionTask extends DetectionTask {
    public SnInfoDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        SnInfoDetection snInfoDetection = new SnInfoDetection(mContext, mDetectFlag);
        // The certificate is set before startDetection runs, and without extra info none is set.
        if (mExtraInfoJson != null) {
            snInfoDetection.setServerCertification(mExtraInfoJson.optString("serverCert"));
        }
        snInfoDetection.startDetection();
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // Status 2 when isSuccess is true, 3 otherwise; the extras are copied in both cases.
        resultRecord.setStatus((snInfoDetection.isSuccess()) ? 2 : 3);
        resultRecord.setExtras(snInfoDetection.getResultExtras());
        return resultRecord;
    }

}
