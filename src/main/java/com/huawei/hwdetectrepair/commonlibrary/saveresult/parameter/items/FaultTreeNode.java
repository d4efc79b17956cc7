package com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items;

/**
 * A root-cause event of a fault tree in the result file.
 */
public class FaultTreeNode {
    /**
     * Both fields start null and stay so until set. Nothing here checks them.
     */
    private String mId;
    private String mName;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
