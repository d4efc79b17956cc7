/*
 * Holds one item value, a sub type and a list of sub item strings; callers set the fields and
 * append sub items before toString passes the whole object to JsonUtils.toJson.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult.entity;

import com.huawei.hwdetectrepair.commonlibrary.utils.CollectionUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.JsonUtils;

import java.util.List;

public class Item
{
    private final List<String> mSubItems = CollectionUtils.list();

    private String mItemVal;

    private String mSubType;

    public void setItemVal(String itemVal)
    {
        mItemVal = itemVal;
    }

    public void setSubType(String subType)
    {
        mSubType = subType;
    }

    public void addSubItem(String subItem)
    {
        mSubItems.add(subItem);
    }

    @Override
    public String toString()
    {
        return JsonUtils.toJson(this);
    }
}
