/*
 * Records the advice of the NFC fault tree. startFtaDetect asks the FaultTreeInstance for the
 * results under the NFC tag, and for each result saves its fault id once per suggestion id, at
 * level 3, through the saver picked by the detect flag. Results from a prior run are cleared
 * first. Nothing is saved when no instance is set, which is also the case when the context passed
 * in was null.
 */
package com.huawei.detectrepair.detectionengine.detections.function.nfc;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

public class NfcFaultTreeDetection {
    private static final String TAG = "NfcFaultTreeDetection";
    private static final String TREE_TAG = "NFC";
    private List<DetectionNormalResult> mFtaResultList = new ArrayList<DetectionNormalResult>();
    private IncludeTreeInfoResult mIncludeTreeInfoResult;
    private int mDetectFlag;
    private FaultTreeInstance mFtInstance;
    private Context mContext;
    private String moduleName = "nfc";
    private static final String MODULE_NAME_FOR_REMOTE = "nfc_detection";

    public NfcFaultTreeDetection(Context context, int detectMode, FaultTreeInstance ftInstance) {
        if(context == null) {
            return;
        }
        mContext = context;
        mDetectFlag = detectMode;
        mFtInstance = ftInstance;
    }

    public void startFtaDetect() {
        Log.i(TAG, "startFtaDetect in");

        // Empties the previous run's list; when mFtInstance is null, the list stays empty.
        if(!NullUtil.isNull(mFtaResultList)) {
            mFtaResultList.clear();
        }
        if (mFtInstance != null) {
            mIncludeTreeInfoResult = mFtInstance.getNormalDetectionResult(TREE_TAG);
            // The list is replaced by the one held in the fault-tree result, which may be null,
            // hence the guard below.
            mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
            if(mFtaResultList != null) {
                Log.i(TAG, "startFtaDetect, size: " + mFtaResultList.size());
                for (DetectionNormalResult result : mFtaResultList) {
                    saveFaultAndAdvices(result);
                }
            }
        }
    }
    private void saveFaultAndAdvices(DetectionNormalResult result) {
        // A result with two suggestion ids yields two saved entries that share its fault id.
        for (String adviceId : result.getSuggestionIds()) {
            saveFaultAndAdvice(result.getDefaultId(), adviceId, 3);
        }
    }

    private void saveFaultAndAdvice(String faultId, String adviceId, int level) {
        // flag 1: remote detection
        if(mDetectFlag == 1) {
            // Once switched, the remote module name stays in place for all later saves.
            moduleName = MODULE_NAME_FOR_REMOTE;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(moduleName, faultId, adviceId, level);
    }
}
