/*
 * Waits through DetectUtil.threadSleepSecs, then runs two call checks under this task's module
 * name: a call-ratio check and a call-drop/intermittent check. Every path returns a record
 * carrying only the task id. Nothing the checks produce is written into that record.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.ChrCallCheck;
import com.huawei.detectrepair.detectionengine.detections.function.communication.NetworkDetectOfCall;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * History call detection task
 *
 */
public class HistoryCallDetectionTask extends DetectionTask {
    private static final String MODULE = "HistoryCallDetectionTask";

    public HistoryCallDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // The sleep comes before the null-context and platform checks, so the delay is paid even
        // when both checks are then skipped.
        DetectUtil.threadSleepSecs();
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (mContext == null) {
            return resultRecord;
        }
        // When isDraPlatform is true, both checks are skipped and the bare record is returned.
        if (PlatformUtils.isDraPlatform()) {
            return resultRecord;
        }

        // call-ratio detection
        ChrCallCheck chrCallCheck = new ChrCallCheck();
        chrCallCheck.callRatioDetection(MODULE);

        // call-drop and call-intermittent detection
        NetworkDetectOfCall networkDetectOfCall = new NetworkDetectOfCall();
        // The context, module name and flag are handed in first, before
        // detectCallDropAndIntermittent is called.
        networkDetectOfCall.initializationParameters(mContext, MODULE, mDetectFlag);
        networkDetectOfCall.detectCallDropAndIntermittent();
        return resultRecord;
    }
}
