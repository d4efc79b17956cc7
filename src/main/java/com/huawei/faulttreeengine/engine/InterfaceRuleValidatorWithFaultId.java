package com.huawei.faulttreeengine.engine;

/**
 * Adds a variant that also receives the rule name and event name.
 */
public interface InterfaceRuleValidatorWithFaultId extends InterfaceRuleValidator {
    /**
     * 校验规则
     *
     * @param rule    规则名称
     * @param event   事件名字
     * @param faultId faultId
     * @return true/false
     */
    boolean validateFault(String rule, String event, String faultId);
}
