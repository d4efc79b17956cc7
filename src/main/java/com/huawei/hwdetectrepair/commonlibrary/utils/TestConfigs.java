/*
 * Holds a shared stability-test id constant; the private constructor prevents instances.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

/**
 * 测试配置信息
 *
 */
public class TestConfigs {
    /**
     * 稳定性测试ID
     */
    public static final int TEST_ID_STABILITY = 901000000;

    private TestConfigs() {
    }
}
