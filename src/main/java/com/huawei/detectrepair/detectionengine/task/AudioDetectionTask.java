/*
 * Marks tablets with status -1. On other devices, AutoAudioDetection runs only when no other
 * instance holds the shared fair lock. A caller that finds the lock held gets status -1 and a
 * warning.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.audio.AutoAudioDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The detect class of auto audio.
 *
 */

public class AudioDetectionTask extends DetectionTask {
    private static final String TAG = "AudioDetectionTask";
    /**
     * Static, so one lock is shared by all instances of this task.
     */
    private static final ReentrantLock REENTRANT_LOCK = new ReentrantLock(true);
    private AutoAudioDetection mDetection;
    /**
     * This field is set from the same constructor argument that the base class receives.
     */
    private Context mContext;

    public AudioDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        mContext = context;
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord record = new ResultRecord(getTaskId());
        if (PlatformUtils.isTablet()) {
            record.setStatus(-1);
            return record;
        }
        if (REENTRANT_LOCK != null && !REENTRANT_LOCK.isLocked()) {
            REENTRANT_LOCK.lock();
            mDetection = new AutoAudioDetection();
            int ret = mDetection.startDetection(mContext);
            // The return code is mapped as 0 to status 2, -1 to status -1, and any other value to
            // status 3.
            if (ret == 0) {
                record.setStatus(2);
            } else {
                if (ret == -1) {
                    record.setStatus(-1);
                } else {
                    record.setStatus(3);
                }
            }
            REENTRANT_LOCK.unlock();
        } else {
            Log.w(TAG, "AutoAudioDetection perform ignore");
            record.setStatus(-1);
        }
        return record;
    }

}
