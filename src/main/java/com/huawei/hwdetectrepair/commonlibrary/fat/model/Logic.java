package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * A condition of a common-part threshold item: a parameter equal to a value ("eq") or in a set
 * of values ("in").
 */
public class Logic {
    /**
     * Holds the logic name as read, such as "eq" or "in"; nothing here checks it.
     */
    private String mLogic;
    private String mParamId;
    private String mValue;
    /**
     * Null until set; there is no default list.
     */
    private List<String> mSetList;

    public String getLogic() {
        return mLogic;
    }

    public void setLogic(String logic) {
        mLogic = logic;
    }

    public String getParamId() {
        return mParamId;
    }

    public void setParamId(String paramId) {
        mParamId = paramId;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public List<String> getSetList() {
        return mSetList;
    }

    public void setSetList(List<String> setList) {
        mSetList = setList;
    }
}
