/*
 * Runs one microphone check through MicStemDetection and turns the outcome into a ResultRecord
 * keyed by this task's id. When isMicStem reports true, the record gets status 3 and fixed fault
 * and repair ids. Otherwise it gets status 2 and no ids. endDetection runs after either branch,
 * before the record is returned.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.huawei.detectrepair.detectionengine.detections.function.communication.MicStemDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * mic stem detection task
 *
 */
public class SmartCareMicStemDetectionTask extends DetectionTask {
    private static final String TAG = "SmartCareMicStemDetectionTask";

    public SmartCareMicStemDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected ResultRecord performDetectionInner() {
        // 1. Init result record with taskId
        ResultRecord record = new ResultRecord(getTaskId());

        // 2. Execute
        MicStemDetection mic = new MicStemDetection(mDetectFlag);
        // The fault and repair ids are set only on this branch, so a status-2 record carries
        // neither.
        if (mic.isMicStem()) {
            Log.d(TAG, "mic stem happened");
            record.setFaultId("804003008");
            record.setRepairId("504003008");
            record.setStatus(3);
        } else {
            record.setStatus(2);
        }
        // Placed after the if/else so the detection is ended whichever status was chosen.
        mic.endDetection();
        // 3. Return result
        return record;
    }
}
