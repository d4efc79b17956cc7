/*
 * Fault-id validator that can also be given a string of extra information.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

public interface InterfaceRuleValidatorWithExtra extends InterfaceRuleValidatorWithFaultId {
    void bindExtraInfo(String extraInfo);
}
