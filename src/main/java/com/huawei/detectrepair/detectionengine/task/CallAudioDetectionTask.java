/*
 * Checks call audio by combining the receiver audio check with an intermittent network check for
 * calls, keeping the lower result unless the audio check returned 1. The combined code sets the
 * record status and a value saved under callAudio in the result saver for the detect flag.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.audio.CallAudioDetection;
import com.huawei.detectrepair.detectionengine.detections.function.communication.NetworkDetectOfCall;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * 听筒音频检测
 *
 */
public class CallAudioDetectionTask extends DetectionTask {

    private static final String TAG = "CallAudioDetectionTask";

    public CallAudioDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        Log.i(TAG, "CallAudioDetectionTask performDetectionInner");
        CallAudioDetection detection = new CallAudioDetection(mContext, mDetectFlag, "callAudio");

        int ret = detection.startCheck(true);
        NetworkDetectOfCall callDetection = new NetworkDetectOfCall();
        callDetection.initializationParameters(mContext, "callAudio", mDetectFlag);
        int detectVolteResult = callDetection.detectIntermittent();
        // For example, audio 2 and network 0 gives 0, and network -1 below audio 0 gives -1. Audio
        // 1 stays 1 whatever the network check returns.
        if (detectVolteResult < ret && ret != 1) {
            ret = detectVolteResult;
        }
        ResultRecord recordItem = new ResultRecord(getTaskId());

        // Both 0 and -1 count as a pass, and 1 is the only code that gives status 3.
        if (ret == 0 || ret == -1) {
            recordItem.setStatus(2);
            setResultOfDetect(0);
        } else if (ret == 1) {
            recordItem.setStatus(3);
            setResultOfDetect(1);
        } else {
            // Any other code, such as 2, still gives status 2; the saved value is 0 with detect
            // flag 1 and -4 otherwise.
            recordItem.setStatus(2);
            if (mDetectFlag == 1) {
                setResultOfDetect(0);
            } else {
                setResultOfDetect(-4);
            }
        }

        return recordItem;
    }

    /**
     * Writes the given value for the callAudio item into the saver chosen by mDetectFlag.
     */
    private void setResultOfDetect(int fail) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .updateResultOfTestItem("callAudio", fail);
    }
}
