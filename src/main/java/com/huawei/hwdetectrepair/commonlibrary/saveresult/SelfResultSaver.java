/*
 * Stores self-detection results per test key in a lazily created singleton and applies a whitelist
 * callback to them. Before each save to XML or to cache, each stored result's four fault-advice
 * maps are cut down to the fault ids the callback accepts, and its chart data is cleared. Only
 * then does the parent class persist the result. checkDetectResult filters a single result the
 * same way without changing it, then maps it to one of the status codes defined here.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.huawei.hwdetectrepair.commonlibrary.connection.callback.GenericCallback;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for save detection result to memory.it will be single instance.
 *
 */
public class SelfResultSaver extends DetectResultSaver {
    /**
     * Status codes returned by checkDetectResult.
     */
    public static final String RESULT_NO_DETECT = "-1";

    public static final String RESULT_SUCCESS = "2";

    public static final String RESULT_FAIL = "3";

    public static final String RESULT_NO_PERMISSION = "5";

    public static final String UNAUTHORIZED = "unauthorized";

    private static final int TASK_DEFAULT_SIZE = 100;

    private static SelfResultSaver sSelfResultSaver = null;

    private SelfResultSaver() {
    }

    protected static synchronized DetectResultSaver getSelfSaverInstance() {
        if (sSelfResultSaver == null) {
            sSelfResultSaver = new SelfResultSaver();
        }
        return sSelfResultSaver;
    }


    @Override
    public void resetResultSaver(List<String> resultKey) {
        // resultKey must be non-null because addResultSaver iterates it directly; clearing first
        // drops results for keys that are not in the new list.
        mResultSaves.clear();
        addResultSaver(resultKey);
        mIsInited = true;
    }

    @Override
    public void addResultSaver(List<String> resultList) {
        // Nothing is cleared here, so a key that already exists is overwritten with a fresh empty
        // result.
        for (String key : resultList) {
            DdtResult result = new DdtResult();
            mResultSaves.put(key, result);
        }
    }

    public void saveResultXmlFile(String key, Pair<Long, Long> resultData, Context context,
                                  DetectResultSaver.DetectionType detectionType, GenericCallback<String, Boolean> callback) {
        // Filtering changes the stored results before the parent writes them, so the saved output
        // holds only whitelisted fault ids and no chart data; entries removed here cannot be
        // restored later.
        filterWhiteList(callback);
        super.saveResultXmlFile(key, resultData.first, resultData.second, context, detectionType);
    }

    public void saveResultCache(Bundle resultBundle, String key, long duration, Context context, GenericCallback<String, Boolean> callback) {
        filterWhiteList(callback);
        super.saveResultCache(resultBundle, key, duration, context, DetectResultSaver.DetectionType.SELF_DETECTION_TYPE);
    }

    /**
     * filter repair information that exceeds the white list
     *
     * @param callback import call back
     */
    private void filterWhiteList(GenericCallback<String, Boolean> callback) {
        for (String testKey : mResultSaves.keySet()) {
            DdtResult beforeDdtResult = mResultSaves.get(testKey);
            beforeDdtResult.setErrFaultAdvice(filter(beforeDdtResult.getErrFaultAdvice(), callback));
            beforeDdtResult.setNffFaultAdvice(filter(beforeDdtResult.getNffFaultAdvice(), callback));
            beforeDdtResult.setInfoFaultAdvice(filter(beforeDdtResult.getInfoFaultAdvice(), callback));
            beforeDdtResult.setPassFaultAdvice(filter(beforeDdtResult.getPassFaultAdvice(), callback));
            beforeDdtResult.setChartOthers(null);
        }
    }

    /**
     * filter repair information that exceeds the white list
     *
     * @param beforeExceedRepairRule before exceed the repair rule list
     * @param callback               import call back
     * @return finally list after filter
     */
    private Map<String, ResultItem> filter(Map<String, ResultItem> beforeExceedRepairRule, GenericCallback<String, Boolean> callback) {
        // Builds a new map instead of removing entries from the input, which must be non-null. For
        // input ids {A, B} where the callback accepts only A, the result is {A}.
        Map<String, ResultItem> afterExceedRepairRule = new HashMap<>(TASK_DEFAULT_SIZE);
        for (String faultId : beforeExceedRepairRule.keySet()) {
            if (callback.satisfied(faultId)) {
                afterExceedRepairRule.put(faultId, beforeExceedRepairRule.get(faultId));
            }
        }
        return afterExceedRepairRule;
    }

    /**
     * Check detection whether success or failed
     *
     * @param itemKey    detection key
     * @param whiteCheck white check
     * @return detection result
     */
    public String checkDetectResult(String itemKey, GenericCallback<String, Boolean> whiteCheck) {
        DdtResult testResultEntity = mResultSaves.get(itemKey);
        if (testResultEntity != null) {
            // An extra string equal to "unauthorized" returns "5" before any filtering is done;
            // getExtraStr must be non-null here.
            if (testResultEntity.getExtraStr().equals(UNAUTHORIZED)) {
                return RESULT_NO_PERMISSION;
            }
            Map<String, ResultItem> errs = filter(testResultEntity.getErrFaultAdvice(), whiteCheck);
            Map<String, ResultItem> accurates = filter(testResultEntity.getInfoFaultAdvice(), whiteCheck);
            Map<String, ResultItem> nffs = filter(testResultEntity.getNffFaultAdvice(), whiteCheck);
            Map<String, ResultItem> infos = filter(testResultEntity.getPassFaultAdvice(), whiteCheck);
            // Example: if the only error id is rejected by whiteCheck and the other three maps are
            // empty, all four filtered maps are empty and "2" is returned; one accepted id in any
            // map gives "3".
            if (errs.size() == 0 && accurates.size() == 0 && nffs.size() == 0 && infos.size() == 0) {
                return RESULT_SUCCESS;
            }
            return RESULT_FAIL;
        } else {
            return RESULT_NO_DETECT;
        }
    }
}
