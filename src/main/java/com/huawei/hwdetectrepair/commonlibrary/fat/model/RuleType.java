package com.huawei.hwdetectrepair.commonlibrary.fat.model;

/**
 * The kind of rule the rule parser is reading.
 */
public enum RuleType {
    /**
     * Parser state only; Rule.getRuleType returns strings, not these constants.
     */
    NONE, ALARM_RULE, COMMAND_RULE, NODE_RULE, CODE_RULE
}
