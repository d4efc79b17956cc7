/*
 * Turns a list of detection results into weighted fault records and chooses which of them to
 * report. detectInit reads the log service update and reset times and the algorithm config. For
 * each non-null result it builds a FaultRecord and drops it if an exclusion rule matches. It then
 * weights the record, and if the count stays nonzero runAlgorithm sends it either to the hung list
 * (tree id ends in the hung code) or to the general list. getDetectAlgorithmResult reads what
 * detectInit stored: it sorts the general list in place and returns one chosen record plus every
 * remind record. Neither list is cleared, so repeated detectInit calls add to the same lists.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.stability.model.FaultLevelRule;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.FaultRuleData;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.RuleDataUtils;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.RulesCheck;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.TimeRange;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.FileParse;
import com.huawei.hwdetectrepair.commonlibrary.utils.ParseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * the result of function detect correlation
 *
 */
public class DetectAlgorithmResult {
    private static final String TAG = "DetectAlgorithmResult";
    private static final int DEFAULT_LIST_SIZE = 5;
    private static final String FAULT_TREE_HUNG = "1318";
    private static final int NEGATIVE_CODE_ONE = -1;
    /**
     * Records scored by the weight algorithm; getDetectAlgorithmResult reorders this list in
     * place, so its order changes after that call.
     */
    private List<FaultRecord> mFaultRecordList = new ArrayList<>(DEFAULT_LIST_SIZE);
    /**
     * Created in detectInit only once both config lists are non-empty; runAlgorithm depends on it
     * already being set.
     */
    private WeightAlgorithm mWeightAlgorithm;
    private List<FaultRecord> mHungFaultRecordList = new ArrayList<>(DEFAULT_LIST_SIZE);
    private FaultRuleData mFaultRuleData;

    /**
     * FTA reusult
     *
     * @return the List
     */
    public List<FaultRecord> getFaultRecordList() {
        return mFaultRecordList;
    }

    /***
     * getHungFaultRecordList
     *
     * @return List
     */
    public List<FaultRecord> getHungFaultRecordList() {
        return mHungFaultRecordList;
    }

    /**
     * detect Algorithm object for initialization
     *
     * @param detectionNormalResults
     *            the detectResult
     * @param context
     *            Context
     * @param configName
     *            file name
     * @param isChanged
     *            isChanged
     */
    public void detectInit(List<DetectionNormalResult> detectionNormalResults, Context context, String configName,
            int isChanged) {
        // A null context returns before any parsing, leaving both lists as they were.
        if (context == null) {
            return;
        }
        new FileParse().parseLogService();
        long updateTime = FileParse.getUpdateTime();
        long resetTime = FileParse.getResetTime();

        ParserInstance parserInstance = new ParserInstance(context);
        List<FaultLevelRule> ruleList = parserInstance.parseAlgorithmConfig(configName, isChanged);
        List<TimeRange> timeRangeList = parserInstance.getTimeRangeList();
        // If either config list is null or empty, nothing is scored, and mWeightAlgorithm keeps
        // its earlier value, which is null on a first call.
        if (ruleList == null || ruleList.isEmpty() || (timeRangeList == null || timeRangeList.isEmpty())) {
            Log.e(TAG, "ruleList or timeRangeList is empty");
            return;
        }
        mWeightAlgorithm = new WeightAlgorithm(updateTime, resetTime);

        mFaultRuleData = parserInstance.parseConfigFiles(configName, isChanged);
        CorrelationDetection correlationDetection = new CorrelationDetection(context);
        correlationDetection.initCorrelationDetection(parserInstance.getCorrelationInfoMap());

        // This check comes after the correlation detector is initialised, so the config is still
        // parsed when the result list is null.
        if (detectionNormalResults == null) {
            Log.e(TAG, "detectInit : ftaAdvList is null !");
            return;
        }
        int faultNum = detectionNormalResults.size();
        RulesCheck rulesCheck = new RulesCheck(ruleList, timeRangeList);
        for (int i = 0; i < faultNum; i++) {
            DetectionNormalResult detectionResult = detectionNormalResults.get(i);
            if (detectionResult == null) {
                Log.e(TAG, "detectionResult is null");
                continue;
            }
            String userDefined = detectionResult.getUserDefined();
            String faultId = detectionResult.getDefaultId();
            List<String> repairId = detectionResult.getRepairIds();
            FaultRecord faultRecord = new FaultRecord(faultId);
            faultRecord.initFaultRecord(userDefined, context);
            faultRecord.setRepairId(repairId);
            faultRecord.setFaultTreeNodeList(detectionResult.getFaultTreeNodeList());
            // A record is dropped when its EXCLUSION value names a node of its fault tree, and
            // also when weighting leaves its count at zero.
            if (!faultRecord.isHasExclusionRule()) {
                mWeightAlgorithm.initWeightAlgorithm(faultRecord, rulesCheck);
                if (faultRecord.getCount() != 0) {
                    runAlgorithm(faultRecord, correlationDetection, detectionResult, isChanged);
                }
            }
        }
    }

    private void runAlgorithm(FaultRecord faultRecord, CorrelationDetection correlationDetection,
            DetectionNormalResult detectionResult, int isChanged) {
        // Because && binds tighter than ||, attribute "0" always qualifies, while "-1" qualifies
        // only with fault type 3 or lower; records marked as hardware from the database skip
        // correlation entirely.
        if (!faultRecord.isHardwareFromDb()) {
            if ("0".equals(faultRecord.getAttribute())
                    || (NEGATIVE_CODE_ONE + "").equals(faultRecord.getAttribute()) && faultRecord.getFaultType() <= 3) {
                correlationDetection.runCorrelationDetection(faultRecord);
            }
        }

        String treeId = detectionResult.getTreeId();
        Log.i(TAG, "treeId: " + treeId);
        // With isChanged equal to 0, a hung-tree record goes into neither list; otherwise it is
        // rated and kept only if the rating marked it for upload.
        if (treeId.endsWith(FAULT_TREE_HUNG)) {
            if (isChanged == 0) {
                return;
            }
            Log.i(TAG, "isHung " + detectionResult.getDefaultId());
            RuleDataUtils ruleDataUtils = new RuleDataUtils(mFaultRuleData);
            List<TimeRange> timeRangeList = AlgorithmRulesParse.getTimeRangeList();
            FaultToleranceRatingAlgorithm faultRatingAlgorithm = new FaultToleranceRatingAlgorithm(timeRangeList);
            faultRatingAlgorithm.runHungWeightResult(ruleDataUtils, faultRecord, detectionResult.getSuggestionIds());
            if (faultRecord.isUpload()) {
                mHungFaultRecordList.add(faultRecord);
            }
        } else {
            // Every record whose tree id does not end in the hung code is weighted and added, with
            // no upload check.
            mWeightAlgorithm.runWeightResult(faultRecord, detectionResult.getSuggestionIds());
            mFaultRecordList.add(faultRecord);
        }
    }

    /**
     *
     * the detect algorithm result
     *
     * @return a list
     */
    public List<FaultRecord> getDetectAlgorithmResult() {
        Log.d(TAG, "getDetectAlgorithmResult sort the list to get the result");
        List<FaultRecord> resultList = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (mFaultRecordList == null || mFaultRecordList.isEmpty()) {
            return resultList;
        }
        // Sorts by ascending result; on a tie, the attribute parsed as an int scales getResult, so
        // with attribute "0" ties compare equal and with "-1" the sign of the timestamp comparison
        // is reversed.
        Collections.sort(mFaultRecordList, new Comparator<FaultRecord>() {
            @Override
            public int compare(FaultRecord o1, FaultRecord o2) {
                if (o1.getResult() > o2.getResult()) {
                    return 1;
                } else if (o1.getResult() == o2.getResult()) {
                    return ParseUtils.parseInt(o1.getAttribute()) * getResult(o1, o2);
                }
                return -1;
            }
        });

        // If the lowest-result record has attribute "-1", that record is picked; otherwise the
        // highest-result record, the last one, is picked. Example: results 2.0 ("0") and 5.0 ("0")
        // pick 5.0.
        if (mFaultRecordList.get(0).getAttribute().equals("-1")) {
            resultList.add(mFaultRecordList.get(0));
        } else {
            resultList.add(mFaultRecordList.get(mFaultRecordList.size() - 1));
        }
        // Remind records follow the chosen one in sorted order; contains stops the chosen record
        // from appearing twice.
        mFaultRecordList.forEach(x -> {
            if (x.isRemind() && !resultList.contains(x)) {
                resultList.add(x);
            }
        });
        return resultList;
    }

    private int getResult(FaultRecord o1, FaultRecord o2) {
        // Compares each record's timestamp at index count minus 1. Example: o1 count 3 with times
        // [10,20,30] gives 30, o2 count 2 with times [5,40] gives 40, and 30 <= 40 returns -1. An
        // index outside either list also returns -1.
        int x = o1.getCount() - 1;
        if (x < 0 || x >= o1.getTimeList().size()) {
            return -1;
        }
        int y = o2.getCount() - 1;
        if (y < 0 || y >= o2.getTimeList().size()) {
            return -1;
        }
        return o1.getTimeList().get(x) <= o2.getTimeList().get(y) ? -1 : 1;
    }
}
