/*
 * Holds one found fault with plain getters and setters: setters store whatever they get, including
 * null, and every field stays null until set.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * One fault (root-cause event) of a tree with its suggestion, description or repair ids, and the
 * tree it was found in.
 */
public class FaultItem {
    private String mFaultItemId;
    /**
     * Kept by reference, so later changes to the caller's list show up here and changes through
     * the getter reach the caller.
     */
    private List<String> mResolutionSuggestions;
    /**
     * Tree id and type together tell which tree produced this fault.
     */
    private String mTreeId;
    private String mTreeType;
    private String mUserDefined;

    public String getFaultItemId() {
        return mFaultItemId;
    }

    public void setFaultItemId(String faultItemId) {
        mFaultItemId = faultItemId;
    }

    public List<String> getResolutionSuggestions() {
        return mResolutionSuggestions;
    }

    public void setResolutionSuggestions(List<String> resolutionSuggestions) {
        mResolutionSuggestions = resolutionSuggestions;
    }

    public String getTreeId() {
        return mTreeId;
    }

    public void setTreeId(String treeId) {
        mTreeId = treeId;
    }

    public String getTreeType() {
        return mTreeType;
    }

    public void setTreeType(String treeType) {
        mTreeType = treeType;
    }

    public String getUserDefined() {
        return mUserDefined;
    }

    public void setUserDefined(String userDefined) {
        mUserDefined = userDefined;
    }
}
