/*
 * Bundles the parsed rule data: configuration entries keyed by id and the list of fault level
 * rules. Both start null until set, and the RuleDataUtils constructor reads them.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability.model;

import java.util.List;
import java.util.Map;

/**
 * fault data bean class
 */
public class FaultRuleData {
    private Map<String, CommonConfigData> mMap;
    private List<FaultLevelRule> mFaultLevelRuleList;

    public void setConfigMap(Map<String, CommonConfigData> configMap) {
        mMap = configMap;
    }

    public Map<String, CommonConfigData> getConfigMap() {
        return mMap;
    }

    public void setFaultLevelRuleList(List<FaultLevelRule> faultLevelRules) {
        mFaultLevelRuleList = faultLevelRules;
    }

    public List<FaultLevelRule> getFaultLevelRuleList() {
        return mFaultLevelRuleList;
    }
}
