/*
 * Keeps a single process-wide DetectResultSaver that records one DdtResult per test item in the
 * inherited mResultSaves map, and reports whether any item has failed.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import java.util.List;
import java.util.Map;

public class FieldResultSaver extends DetectResultSaver {

    private static final String TAG = "FieldResultSaver";

    private static FieldResultSaver sFieldResultSaver;

    private FieldResultSaver() {

    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    protected synchronized static DetectResultSaver getFieldResultInstance() {
        if (sFieldResultSaver == null) {
            sFieldResultSaver = new FieldResultSaver();
        }
        return sFieldResultSaver;
    }

    /**
     * Empties the items without changing mIsInited.
     */
    public void init() {
        mResultSaves.clear();
    }

    @Override
    public void resetResultSaver(List<String> initList) {
        // Replaces any previous items. Each title gets a fresh DdtResult, a duplicate title keeps
        // only the last one, and mIsInited is set only after the map is filled.
        mResultSaves.clear();
        for (String itemTitle : initList) {
            // init DetectResult
            DdtResult ddtResult = new DdtResult();
            mResultSaves.put(itemTitle, ddtResult);
        }
        mIsInited = true;
    }

    /**
     * Returns false at the first item whose fail count is above zero. With no items, or with none
     * failed, it returns true.
     */
    public boolean isFinalTestAllPass() {
        boolean testResultState = true;
        for (Map.Entry<String, DdtResult> detectResult : mResultSaves.entrySet()) {
            if (detectResult.getValue().getFailTimes() > 0) {
                testResultState = false;
                return testResultState;
            }
        }
        return testResultState;
    }
}
