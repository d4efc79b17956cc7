/*
 * Runs the ringtone detection asynchronously. The task hands itself to the detection at init time,
 * and formDetectionRecord later maps the detection's status into the record, while finishTest
 * forwards to the detection only if one was created.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.RingtoneDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * RingtoneDetectionTask to run RingtoneDetection
 *
 */
public class RingtoneDetectionTask extends AsyncDetectionTask {
    private RingtoneDetection mDetection = null;

    /**
     * RingtoneDetectionTask constructor
     *
     * @param context       context
     * @param itemId        item id
     * @param detectionFlag detection mode
     */
    public RingtoneDetectionTask(Context context, String itemId, int detectionFlag) {
        super(context, itemId, detectionFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new RingtoneDetection(mContext, mDetectFlag, mFaultTreeInstance);
        // Init must come before start, and the detection receives this task. This method itself
        // never calls onTestComplete.
        mDetection.initRingtoneDetection(this);
        mDetection.startRingtoneDetection();
    }

    @Override
    protected void finishTest() {
        if (mDetection != null) {
            mDetection.finishTest();
        }
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean isCompleted) {
        // Defaults to 0, so when there is no detection the first argument below is true. Only a
        // status of exactly 1 makes it false.
        int resultRecod = 0;
        if (mDetection != null) {
            resultRecod = mDetection.getStatusDetection();
        }
        ResultRecord detectionRecord = new ResultRecord(getTaskId());
        setDetectResultStatus((resultRecod != 1), detectionRecord);
        return detectionRecord;
    }
}
