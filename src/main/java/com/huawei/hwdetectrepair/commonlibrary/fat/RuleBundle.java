package com.huawei.hwdetectrepair.commonlibrary.fat;

import com.huawei.hwdetectrepair.commonlibrary.fat.model.EventRule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Rule;

import java.io.InputStream;
import java.util.Map;
import java.util.Optional;

/**
 * Both maps are built once in the constructor from the two XML streams, and nothing in this class
 * replaces them later.
 */
public class RuleBundle {
    private Map<String, Rule> mRuleMap;

    private Map<String, EventRule> mEventRuleMap;

    /**
     * Constructor to analysis rules into map
     *
     * @param xmlEventRules event and rules xml stream
     * @param xmlRuleFile   alarm and rules xml stream
     * @param path          file path
     */
    public RuleBundle(InputStream xmlEventRules, InputStream xmlRuleFile, String path) {
        // Preprocess the event rule
        mRuleMap = AlarmRuleParser.getRuleMap(xmlRuleFile, path);
        mEventRuleMap = EventRuleParser.getEventRuleMap(xmlEventRules, path);
    }

    /**
     * Determines whether an event contains rules to analyze
     *
     * @param event Event name
     * @return True is contains
     */
    public boolean isContains(String event) {
        // Unlike getEventRule, this does not guard against a null event rule map.
        return mEventRuleMap.containsKey(event);
    }

    /**
     * Gets the alarm rules
     *
     * @param event Event name
     * @return Optional rule
     */
    public Optional<Rule> getRule(String event) {
        // A missing map and a missing key both give an empty Optional.
        return mRuleMap == null ? Optional.empty() : Optional.ofNullable(mRuleMap.get(event));
    }

    /**
     * Gets event rule
     *
     * @param event Event name
     * @return Optional event rule
     */
    public Optional<EventRule> getEventRule(String event) {
        return mEventRuleMap == null ? Optional.empty() : Optional.ofNullable(mEventRuleMap.get(event));
    }

    /**
     * Gets event rule map
     *
     * @return Event rule map
     */
    public Map<String, EventRule> getEventRuleMap() {
        // Returns the held map itself, so changes made by the caller affect this bundle.
        return mEventRuleMap;
    }

    /**
     * Gets rule map
     *
     * @return Rule map
     */
    public Map<String, Rule> getRuleMap() {
        return mRuleMap;
    }
}
