package com.huawei.hwdetectrepair.commonlibrary.fat.model;

/**
 * A file node a node rule reads, and the parameter its content goes to.
 */
public class NodeInfo {
    private String mParam;
    /**
     * The file path whose content is stored under mParam.
     */
    private String mPath;

    public String getParam() {
        return mParam;
    }

    public void setParam(String param) {
        mParam = param;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }
}
