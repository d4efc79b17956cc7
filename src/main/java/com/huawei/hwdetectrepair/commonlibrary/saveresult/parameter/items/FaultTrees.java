/*
 * Wraps a list of FaultTreeDetails so a whole set of fault trees travels as one object; the setter
 * keeps the caller's list rather than a copy.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items;

import java.util.List;

/**
 * Fault Trees
 */
public class FaultTrees
{
    private List<FaultTreeDetails> mFaultTreeDetailsList;

    public List<FaultTreeDetails> getFaultTreeDetailsList()
    {
        return mFaultTreeDetailsList;
    }

    /**
     * Set mFaultTreeDetailsList
     *
     * @param faultTreeDetailsList List FaultTreeDetails
     */
    public void setFaultTreeDetailsList(List<FaultTreeDetails> faultTreeDetailsList)
    {
        mFaultTreeDetailsList = faultTreeDetailsList;
    }
}
