/*
 * Groups a type, a value and a list of Item objects into one repair parameter; callers set the
 * fields and append items, and toString passes the whole object to JsonUtils.toJson.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult.entity;

import com.huawei.hwdetectrepair.commonlibrary.utils.CollectionUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.JsonUtils;

import java.util.List;

public class RepairParam
{
    private final List<Item> mItems = CollectionUtils.list();

    private String mType;

    private String mValue;

    public void setType(String type)
    {
        mType = type;
    }

    public void addItem(Item item)
    {
        mItems.add(item);
    }

    public void setValue(String value)
    {
        mValue = value;
    }

    @Override
    public String toString()
    {
        return JsonUtils.toJson(this);
    }
}
