/*
 * On a DRA platform, returns a record with no status. Otherwise runs WhiteboxDetection's audio
 * check under the audio_whitebox module name and sets the status from isSuccess.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.WhiteboxDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * The detect class of audio link.
 *
 */

public class AudioLinkWhiteboxTask extends DetectionTask {
    private static final String MODULE_NAME = "audio_whitebox";

    public AudioLinkWhiteboxTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord record = new ResultRecord(getTaskId());
        if (PlatformUtils.isDraPlatform()) {
            return record;
        }
        WhiteboxDetection detection = new WhiteboxDetection();
        detection.startAudioDetection(MODULE_NAME);
        setDetectResultStatus(detection.isSuccess(), record);
        return record;
    }
}
