/*
 * Checks radio-frequency hardware through a fault inference object. When any checked symptom is
 * present, it adds one fault id for this module to the result saver chosen by the detect flag.
 * performDetectionInner sleeps first and skips the check when the context is null or isDraPlatform
 * returns true. It returns a record holding only the task id, so findings travel through the saver
 * rather than through the returned record.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.CommFaultInference;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * RfHardWareDetectionTask is used for  hard ware fault detection.
 *
 */
public class RfHardWareDetectionTask extends DetectionTask {
    private static final String DETECT_MODULE = "RfHardWareDetectionTask";

    private static final String TAG = "RfHardWareDetectionTask";

    /**
     * Created together with the task, so every call to isRfAbnormal queries this one inference
     * instance.
     */
    private CommFaultInference mInference = new CommFaultInference();

    /**
     * Constructor of RfHardWareDetectionTask.
     *
     * @param context       context
     * @param itemId        itemid
     * @param detectionFlag detect flag
     */
    public RfHardWareDetectionTask(Context context, String itemId, int detectionFlag) {
        super(context, itemId, detectionFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // The sleep runs before the context and platform checks, so it happens even when detection
        // is then skipped.
        DetectUtil.threadSleepSecs();
        ResultRecord record = new ResultRecord(getTaskId());

        if (mContext != null) {
            if (!PlatformUtils.isDraPlatform()) {
                startDetection();
            }
        }
        return record;
    }

    public void startDetection() {
        Log.d(TAG, "start rf hard ware detection");
        /*
         * rf hard ware detect result report,only detect one fault id
         * fault id:804002008
         */
        if (isRfAbnormal()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultId(DETECT_MODULE, "804002008", 1);
        }
    }

    /**
     * Whether Rf is abnormal
     *
     * @return result
     */
    public boolean isRfAbnormal() {
        // The OR short-circuits: the checks run in this order and stop at the first that returns
        // true. For example, if isUplinkNoPower returns true, the other three are never called.
        return mInference.isUplinkNoPower()
                || mInference.isRficAbnormal()
                || mInference.isXoAbnormal()
                || mInference.isAntennaAbnormal();
    }
}
