package com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items;

/**
 * A fault tree in the result file: its id and whether a root cause was found ("true"/"false").
 */
public class FaultTreeItem {
    private String mTreeId;
    /**
     * Kept as the text "true" or "false", as written to the result file, not as a boolean.
     */
    private String mResult;

    public String getTreeId() {
        return mTreeId;
    }

    public void setTreeId(String treeId) {
        mTreeId = treeId;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }
}
