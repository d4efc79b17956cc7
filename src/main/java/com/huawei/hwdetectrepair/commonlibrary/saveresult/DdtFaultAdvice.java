/*
 * Holds a fault message and its advice text, plus ids and a level that are read through getters.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

/**
 * FaultAndAdvice
 */
public class DdtFaultAdvice {
    private String mFault;
    private String mAdvice;
    /**
     * The ids start empty and the level starts at zero, and nothing in this class assigns them
     * later.
     */
    private String mFaultId = "";
    private String mAdviceId = "";
    private String mRepairId = "";
    private int mLevel = 0;

    /**
     * Constructor
     *
     * @param message message
     * @param advice  advice
     */
    public DdtFaultAdvice(String message, String advice) {
        mFault = message;
        mAdvice = advice;
    }

    public String getFault() {
        return mFault;
    }

    public String getAdvice() {
        return mAdvice;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public String getAdviceId() {
        return mAdviceId;
    }

    public String getRepairId() {
        return mRepairId;
    }
}
