/*
 * Contract that returns a yes or no verdict for a fault name.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

public interface InterfaceRuleValidator {
    boolean validateFault(String faultName);
}
