package com.huawei.faulttreeengine.engine;

/**
 * Checks whether a rule holds for the given fault id.
 */
public interface InterfaceRuleValidator {
    /**
     * 接口校验规则validateFault
     *
     * @param faultId faultId
     * @return boolean
     */
    boolean validateFault(String faultId);
}
