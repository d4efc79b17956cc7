/*
 * Holds one advice entry: an id given at construction, an advice text and a list of extra
 * parameter strings, with both strings starting empty. ResultItem creates and replaces these by
 * id.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AdviceItem
{
    private static final int DEFAULT_LIST_SIZE = 10;

    private static final String SEMICOLON_STRING = ";";

    private String mAdvice = "";

    private String mAdviceId = "";

    private List<String> mAdviceExtraParas = new ArrayList<>(DEFAULT_LIST_SIZE);

    public String getAdvice()
    {
        return mAdvice;
    }

    public void setAdvice(String advice)
    {
        mAdvice = advice;
    }

    public String getAdviceId()
    {
        return mAdviceId;
    }

    public void setAdviceId(String adviceId)
    {
        mAdviceId = adviceId;
    }

    public List<String> getAdviceExtraParas()
    {
        return mAdviceExtraParas;
    }

    public String getAdviceExtraParasStr()
    {
        return CommonUtils.spliceStrings(mAdviceExtraParas, SEMICOLON_STRING);
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getAdviceExtraParas and getAdviceExtraParasStr; null is stored as given.
     */
    public void setAdviceExtraParas(List<String> item)
    {
        mAdviceExtraParas = item;
    }

    public AdviceItem(String ad)
    {
        mAdviceId = ad;
    }
}
