/*
 * Pairs a module's detection results with its fault-tree details through plain getters and
 * setters.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTrees;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of one module's fault trees: the root causes found and the trees' details.
 */
public class IncludeTreeInfoResult {
    /**
     * Starts as an empty list so callers can add to it without a set call; a setter call replaces
     * it, and null may be set.
     */
    private List<DetectionNormalResult> mDetectionNormalResults = new ArrayList<>();
    /**
     * Null until setFaultTrees is called.
     */
    private FaultTrees mFaultTrees;

    public List<DetectionNormalResult> getDetectionNormalResults() {
        return mDetectionNormalResults;
    }

    public void setDetectionNormalResults(List<DetectionNormalResult> detectionNormalResults) {
        mDetectionNormalResults = detectionNormalResults;
    }

    public FaultTrees getFaultTrees() {
        return mFaultTrees;
    }

    public void setFaultTrees(FaultTrees faultTrees) {
        mFaultTrees = faultTrees;
    }
}
