/*
 * Runs the reliability-enhanced check for one detection flag. It takes the advanced-detection
 * fault tree from the shared FaultTreeInstance, records its details, and turns each per-item
 * result into a FaultRecord. It then writes advice, repair and description entries, plus an
 * overall status, through the result saver chosen by mDetectFlag. Control flows startDetection,
 * startDetectReliability, saveDetectResult, then parseEnhancedDetectionFault and setFaultRecord
 * for each record. mErrorFaultCounts and mResult persist across records, so getStatusDetection
 * reflects a run only after startDetection.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊断核心业务流程
 */
public class ReliabilityEnhancedDetection {
    private static final int DEFAULT_LIST_SIZE = 10;
    private static final String TAG = "ReliabilityEnhancedDetection";
    // 维测树常量，查询进阶检测故障树的id
    private static final String TREE_TAG = "Reliability-EnhancedDetection";
    // xml中单条修复方案suggest id添加后缀
    private static final String REPAIR_ID_SUFFIX = "_SINGLE";
    /**
     * Counts records whose type is not 1; once above zero it pins mResult to 1 for the rest of the
     * loop.
     */
    private int mErrorFaultCounts = 0;
    private int mDetectFlag;
    private Context mContext;
    private FaultTreeInstance mFtInstance;
    // 进阶检测detectResult结果
    private IncludeTreeInfoResult mIncludeTreeInfoResult = null;
    // 进阶检测结果封装类列表
    private List<DetectionNormalResult> mFtaAdvList = new ArrayList<>(DEFAULT_LIST_SIZE);
    // 仅进阶检测返回结果，int型值，0表示无故障，1表示有故障
    private int mResult;
    public ReliabilityEnhancedDetection(Context context, int detectFlag, FaultTreeInstance ftInstance){
        mContext = context;
        mDetectFlag = detectFlag;
        mFtInstance = ftInstance;
    }
    public void startDetection() {
        // 若意外安装不支持，直接更新结果为软件不支持
        if (DetectHelper.isFinalTest()
                && (mDetectFlag != 1)
                && (mDetectFlag != 2)) {
            // Marks the item -1 and stops. mResult is left untouched, so getStatusDetection still
            // returns its prior value, 0 on a fresh object.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("reliability_enhanced", -1);
            return;
        }
        startDetectReliability();
    }
    private void startDetectReliability() {
        if (mFtInstance != null) {
            // 获取可靠性增强检测故障树进阶检测树
            mIncludeTreeInfoResult = mFtInstance.getNormalDetectionResult(TREE_TAG);
            // 将获取的故障树详情写入检测结果
            if (mIncludeTreeInfoResult != null) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultTreeDetails("reliability_enhanced", mIncludeTreeInfoResult.getFaultTrees());
            }
        }
        if (mIncludeTreeInfoResult != null) {
            // 获取进阶检测故障树结果供进阶检测用
            mFtaAdvList = mIncludeTreeInfoResult.getDetectionNormalResults();
        }
        saveDetectResult();
    }
    private void saveDetectResult() {
        Log.d(TAG, "saveDetectResult");
        // No advanced results means no fault, so status 0 is saved.
        if (NullUtil.isNull(mFtaAdvList)) {
            mResult = 0;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "reliability_enhanced", mResult);
            return;
        }
        List<FaultRecord> faultRecords = parseEnhancedDetectionFault(mFtaAdvList, mContext);
        // No fault records, so the item is recorded as fault-free.
        if (NullUtil.isNull(faultRecords)) {
            mResult = 0;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "reliability_enhanced", mResult);
            return;
        }
        for (FaultRecord faultRecord:faultRecords) {
            if (faultRecord == null) {
                continue;
            }
            // setFaultRecord may reset mResult to 0 for a type-1 record, so the next check
            // restores 1 if any error fault was seen earlier. For example, types [5, 1] give 1
            // after the first record and still 1 after the second.
            setFaultRecord(faultRecord);
            if (mErrorFaultCounts > 0) {
                mResult = 1;
            }
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "reliability_enhanced", mResult);
        }

    }
    /**
     * Skips null results and results with a zero count, so the returned list may be empty but is
     * never null.
     */
    private List<FaultRecord> parseEnhancedDetectionFault(List<DetectionNormalResult> collection, Context context) {
        List<FaultRecord> faultRecords = new ArrayList<>(DEFAULT_LIST_SIZE);
        for (DetectionNormalResult detectionResult:collection) {
            if (detectionResult == null) {
                Log.e(TAG, "detectionResult is null");
                continue;
            }
            FaultRecord faultRecord = initFaultRecord(detectionResult, context);
            int faultCount = faultRecord.getCount();
            if (faultCount == 0) {
                continue;
            }
            int faultType = 1;
            // Type 5 needs a threshold other than 1 that the count reaches: threshold 3 with count
            // 4 gives 5, while threshold 1 with count 10 stays 1.
            if (faultRecord.getFaultThreshold() != 1 && faultCount >= faultRecord.getFaultThreshold()) {
                faultType = 5;
            }
            faultRecord.setFaultType(faultType);
            faultRecord.setSuggestionId(detectionResult.getSuggestionIds());
            faultRecords.add(faultRecord);
        }
        return faultRecords;
    }

    private FaultRecord initFaultRecord(DetectionNormalResult result, Context context) {
        String userDefined = result.getUserDefined();
        String faultId = result.getDefaultId();
        FaultRecord faultRecord = new FaultRecord(faultId);
        faultRecord.initFaultRecord(userDefined, context);
        faultRecord.setRepairId(result.getRepairIds());
        return faultRecord;
    }
    private String parseRepairId(String repairIdValue) {
        String repairId = repairIdValue;
        // Strips the suffix, so "abc_SINGLE" becomes "abc"; other ids pass through unchanged.
        if (repairId.endsWith(REPAIR_ID_SUFFIX)) {
            repairId = repairId.substring(0, repairId.length() - REPAIR_ID_SUFFIX.length());
        }
        return repairId;
    }
    private void setFaultRecord(FaultRecord faultRecord) {
        String faultId = faultRecord.getFaultId();
        String suggestionId = faultRecord.getSuggestionId();
        int faultType = faultRecord.getFaultType();
        // Type 1 is saved at level 3 with status 0. Any other type is saved at level 1, bumps the
        // error count and sets status 1.
        int faultLevel = 1;
        if (faultType == 1) {
            mResult = 0;
            faultLevel = 3;
        } else {
            mErrorFaultCounts++;
            mResult = 1;
        }
        Log.i(TAG, "faultID:" + faultId + " suggestlist id: " + suggestionId);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("reliability_enhanced",
                faultId, NullUtil.isNull(suggestionId) ? "" : suggestionId, faultLevel);
        List<String> repairIdList = faultRecord.getRepairId();
        if (!NullUtil.isNull(repairIdList)) {
            for (String repairIdValue:repairIdList) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairDesc(
                        "reliability_enhanced", faultId, parseRepairId(repairIdValue), "", faultLevel);
            }
        }
        // Flag 0 gets no description extras.
        if (mDetectFlag != 0) {
            List<String> faultDescExtras = getFaultFaultDescExtras(faultRecord);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(
                    "reliability_enhanced", faultId, faultDescExtras, faultLevel);
        }
    }

    /**
     * Returns two entries: the localized fault text, then the abnormal count as a string.
     */
    private List<String> getFaultFaultDescExtras(FaultRecord faultRecord) {
        int abnormalCount = faultRecord.getCount();
        Log.i(TAG, "count:" + abnormalCount);
        String desc = mContext.getString(R.string.des_ed_fault);
        List<String> faultDescExtras = new ArrayList<>(DEFAULT_LIST_SIZE);
        faultDescExtras.add(desc);
        faultDescExtras.add(String.valueOf(abnormalCount));
        return faultDescExtras;
    }
    public int getStatusDetection(){
        return mResult;
    }
}
