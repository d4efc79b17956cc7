/*
 * Answers whether UAT mode is active; as written it always returns false.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

/**
 * uat模式工具类
 */
public class UatModeUtils {
    /**
     * 判断是否是uat模式
     *
     * @return 是否是uat模式
     */
    public static boolean isUatMode() {
        return false;
    }
}
