package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * What one run of a fault tree found: the tree, whether its top event is in error, and the basic
 * events that were raised.
 */
public class FaultTreeHistory {
    private String mFaultTreeId;
    private boolean mIsResult;
    private List<Event> mFaultEvent;

    public void setFaultTreeId(String faultTreeId) {
        mFaultTreeId = faultTreeId;
    }

    public void setResult(boolean result) {
        mIsResult = result;
    }

    /**
     * The list is stored as passed, not copied, so the caller's later changes show here.
     */
    public void setFaultEvent(List<Event> faultEvent) {
        mFaultEvent = faultEvent;
    }
}
