/*
 * Records one repair suggestion under its repair id, with a description and a result that both
 * start as empty strings; ResultItem fills both into the same item by id.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items;

public class RepairItem
{
    private String mRepair = "";

    private String mRepairId;

    private String mResult = "";

    public RepairItem(String repairId)
    {
        mRepairId = repairId;
    }

    public String getRepair()
    {
        return mRepair;
    }

    public void setRepair(String repair)
    {
        mRepair = repair;
    }

    public String getRepairId()
    {
        return mRepairId;
    }

    public void setRepairId(String repairId)
    {
        mRepairId = repairId;
    }

    public String getResult()
    {
        return mResult;
    }

    public void setResult(String result)
    {
        mResult = result;
    }
}
