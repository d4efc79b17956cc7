/*
 * Adds a validateFault overload that also takes a fault id and floor.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

public interface InterfaceRuleValidatorWithFaultId extends InterfaceRuleValidator {
    boolean validateFault(String faultName, String faultId, String faultFloor);
}
