/*
 * Result levels stored on ResultItem entries; DetectionResult.saveFaultTreeResultItems marks every
 * fault-tree root cause with LVL_INFO.
 */
package com.huawei.diagnosis.pluginsdk;

/**
 * 维护检测执行力度的备选值
 *
 */
public class  Constants {
    public static final int LVL_PASS = 0;

    public static final int LVL_ERR = 1;

    public static final int LVL_NFF = 2;

    public static final int LVL_INFO = 3;
    /**
     * 不确定
     */
    public static final int LVL_UNSURE = 4;

    private Constants() {
    }
}
