/*
 * Checks call quality on phone networks by running the call-drop detection and the call audio
 * detection one after the other. It merges their integer codes into one result stored under the
 * "networkOfCall" item. Wi-Fi only devices skip both detections and are marked -1.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.audio.CallAudioDetection;
import com.huawei.detectrepair.detectionengine.detections.function.communication.NetworkDetectOfCall;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

public class NetworkDetectOfCallTask extends DetectionTask {
    private static final String TAG = "NetworkDetectOfCallTask";

    private static final String MODULE = "networkOfCall";

    public NetworkDetectOfCallTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (mContext == null) {
            return resultRecord;
        }
        if (DetectUtil.isWifiOnly(mContext)) {
            Log.i(TAG, "Wi-Fi Only device");
            // The -1 result goes both to the saver and to the record, and the method returns
            // before either detection is created.
            setResultOfDetect(MODULE, -1);
            resultRecord.setStatus(-1);
            return resultRecord;
        }

        NetworkDetectOfCall networkDetectOfCall = new NetworkDetectOfCall();
        // The detector needs the context, module and flag before detectCallDropAndIntermittent is
        // called.
        networkDetectOfCall.initializationParameters(mContext, MODULE, mDetectFlag);
        int callRet = networkDetectOfCall.detectCallDropAndIntermittent();
        int audioRet = new CallAudioDetection(mContext, mDetectFlag, MODULE).startCheck(false);

        // The smaller code wins. For example, callRet 0 and audioRet -1 give -1, so the status is
        // -1. callRet 0 and audioRet 1 give 0, so the status is 2. Any merged value other than -1,
        // including non-zero ones, sets status 2, while the exact code is kept in the saver.
        int result = callRet < audioRet ? callRet : audioRet;
        if (result == -1) {
            resultRecord.setStatus(-1);
        } else {
            resultRecord.setStatus(2);
        }

        setResultOfDetect(MODULE, result);

        return resultRecord;
    }

    /**
     * The saver is looked up from mDetectFlag on each call rather than kept in a field.
     */
    private void setResultOfDetect(String moduleName, int detectResult) {
        DetectResultSaver detectSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        detectSaver.updateResultOfTestItem(moduleName, detectResult);
    }
}
