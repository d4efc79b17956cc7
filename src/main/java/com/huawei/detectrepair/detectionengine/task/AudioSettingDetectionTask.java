/*
 * Runs AudioSettingDetection with the context and flag and saves its raw return code under
 * AudioSetting in the saver for this flag. It then maps 0 to status 2 and any other value to
 * status 3.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.audio.AudioSettingDetection;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * The detection to auto audio setting.
 *
 */

public class AudioSettingDetectionTask extends DetectionTask {
    private AudioSettingDetection mDetection;
    private Context mContext;


    public AudioSettingDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        mContext = context;
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord record = new ResultRecord(getTaskId());
        mDetection = new AudioSettingDetection();
        int ret = mDetection.startDetection(mContext, mDetectFlag);
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        // The unmapped code is stored, so the saver can hold values other than 0 that all become
        // status 3.
        saver.updateResultOfTestItem("AudioSetting", ret);
        if (ret == 0) {
            record.setStatus(2);
        } else {
            record.setStatus(3);
        }
        return record;
    }
}
