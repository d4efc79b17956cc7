/*
 * Runs one fault tree, named by a tree tag, and turns its normal-detection results into abnormal
 * result items that subclasses save. startDetection installs the subclass's rule validator on the
 * shared FaultTreeInstance, asks it for the tree's results, and records the fault-tree details
 * under the input key. Only when isHasDbData holds does it convert each result into a ResultItem
 * in mFoundAbnormalList. The validator is then cleared from the instance, and saveResult runs on
 * every path, so subclasses read mResult and mFoundAbnormalList there. mResult becomes -1 when
 * there is no instance or no data, and 1 once any result is converted.
 */
package com.huawei.detectrepair.detectionengine.detections.function.rootupdate;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class FaultTreeDetection {
    private static final String TAG = "FaultTreeDetection";
    private static final int INIT_ARRAY_CAPACITY = 10;
    private static final String EMPTY_STRING = "";

    protected InterfaceRuleValidator mInterfaceRuleValidator;
    protected Context mContext;
    protected int mResult;
    /**
     * Filled by saveFtaResult with one item per tree result; subclasses read it in saveResult.
     */
    protected List<ResultItem> mFoundAbnormalList = new ArrayList<>(INIT_ARRAY_CAPACITY);
    protected String mModule;
    private String mTreeTag;
    private String mInputKey;
    private FaultTreeInstance mFaultTreeInstance;
    private IncludeTreeInfoResult mIncludeTreeInfoResult;
    private List<DetectionNormalResult> mFtaResultList = new ArrayList<>(INIT_ARRAY_CAPACITY);
    /**
     * Picks the result saver from DetectResultSaverFactory in every save call.
     */
    protected final int mDetectFlag;

    public FaultTreeDetection(Context context, int detectFlag, String treeTag, String inputKey,
                       FaultTreeInstance faultTreeInstance) {
        mDetectFlag = detectFlag;
        mContext = context;
        mTreeTag = treeTag;
        mInputKey = inputKey;
        mFaultTreeInstance = faultTreeInstance;
    }

    /**
     * When this returns false, startDetection skips the tree results and sets mResult to -1,
     * though the fault-tree details are already saved.
     */
    public boolean isHasDbData() {
        return ObtainEvent.isCheckEventDb(mContext);
    }

    public void startDetection() {
        if (mFaultTreeInstance != null) {
            // Must come before the instance call so that tree evaluation uses this subclass's
            // validator.
            setInterfaceRuleValidator();
            mFaultTreeInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
            mIncludeTreeInfoResult = mFaultTreeInstance.getNormalDetectionResult(mTreeTag);
            // Recorded before the data check, so the details are saved even when mResult ends as
            // -1.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultTreeDetails(mInputKey, mIncludeTreeInfoResult.getFaultTrees());
            if (isHasDbData()) {
                Log.d(TAG, "Enter into Imonitor");
                initFtaMap();
                startFtaCheck();
            } else {
                mResult = -1;
            }
            // Clears the validator so the shared instance does not keep this detection's validator
            // after the run.
            mFaultTreeInstance.setInterfaceRuleValidator(null);
        } else {
            mResult = -1;
        }
        // Runs on all paths, including a missing instance, so a result is always saved.
        saveResult();
    }

    protected abstract void setInterfaceRuleValidator();

    protected abstract void saveResult();

    public int getResult() {
        return mResult;
    }

    private void initFtaMap() {
        mFoundAbnormalList.clear();
        mFtaResultList.clear();
    }

    private void startFtaCheck() {
        // Replaces the list cleared in initFtaMap with the instance's own result list.
        mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
        saveFtaResult();
    }

    private void saveFtaResult() {
        mFoundAbnormalList.clear();
        if (NullUtil.isNull(mFtaResultList)) {
            Log.d(TAG, "result list is empty.");
            return;
        }
        Log.d(TAG, "suggestlist NO: " + mFtaResultList.size());
        for (DetectionNormalResult detectionNormalResult : mFtaResultList) {
            String defId = detectionNormalResult.getDefaultId();
            List<String> suggestids = detectionNormalResult.getSuggestionIds();
            List<String> repairIds = detectionNormalResult.getRepairIds();
            ResultItem item = new ResultItem(defId);
            // Every converted result gets the fixed level 1.
            item.setLevel(1);
            // Only the first suggestion becomes the advice: suggestions [a, b] give advice a, and
            // no suggestions give an empty string.
            item.setAdviceId(!NullUtil.isNull(suggestids) ? suggestids.get(0) : EMPTY_STRING);
            if (!NullUtil.isNull(repairIds)) {
                for (String id : repairIds) {
                    // Each repair id is added with an empty second argument.
                    item.addRepairAdvice(id, EMPTY_STRING);
                }
            }
            mFoundAbnormalList.add(item);
            this.mResult = 1;
        }
        if (NullUtil.isNull(mFoundAbnormalList)) {
            mResult = 0;
        }
    }
}
