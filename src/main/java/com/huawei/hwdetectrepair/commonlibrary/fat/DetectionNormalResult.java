package com.huawei.hwdetectrepair.commonlibrary.fat;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTreeNode;

import java.util.List;

/**
 * standard suggestion result
 */
public class DetectionNormalResult {
    private List<String> mRepairIds;
    private String mTreeId = null;
    private String mTreeType = null;
    private String mDefaultId;
    private String mUserDefined;
    private boolean mIsResult;
    private List<String> mSuggestionIds = null;
    private List<FaultTreeNode> mFaultTreeNodeList;

    /**
     * Stores the given list itself, not a copy, so later changes made through either reference
     * show in both.
     */
    public DetectionNormalResult(String defaultId, List<String> repairIds) {
        this.mDefaultId = defaultId;
        this.mRepairIds = repairIds;
    }

    /**
     * Every field starts null and the result flag starts false until the setters are called.
     */
    public DetectionNormalResult() {
        this(null,null);
    }

    /**
     * the flag of tree if success
     * @return boolean
     */
    public boolean isResult() {
        return mIsResult;
    }

    /**
     * user defined value
     * @return string
     */
    public String getUserDefined() {
        return mUserDefined;
    }

    /**
     * set user defined value
     * @param userDefined user defined value
     */
    public void setUserDefined(String userDefined) {
        this.mUserDefined = userDefined;
    }

    /**
     * set fault tree result
     * @param isResult success of the tree traversal
     */
    public void setResult(boolean isResult) {
        this.mIsResult = isResult;
    }

    /**
     * detection result id
     * @return string
     */
    public String getDefaultId() {
        return mDefaultId;
    }

    /**
     * set detection result id
     * @param defaultId id of the detection result
     */
    public void setDefaultId(String defaultId) {
        this.mDefaultId = defaultId;
    }

    /**
     * the list of repair ids
     * @return list of string
     */
    public List<String> getRepairIds() {
        return mRepairIds;
    }

    /**
     * set the list of repair ids
     * @param repairIds list of repair ids
     */
    public void setRepairIds(List<String> repairIds) {
        this.mRepairIds = repairIds;
    }

    /**
     * get id of the suggestion
     * @return list of string
     */
    public List<String> getSuggestionIds() {
        return mSuggestionIds;
    }

    /**
     * set the id of the suggestion
     * @param suggestionIds list of suggestion ids
     */
    public void setSuggestionIds(List<String> suggestionIds) {
        // Stays null unless this setter is called; neither constructor sets it.
        this.mSuggestionIds = suggestionIds;
    }

    /**
     * get current fault tree id which is used for tree analysis
     * @return string value
     */
    public String getTreeId() {
        return mTreeId;
    }

    /**
     * set current fault tree id which is used for tree analysis
     * @param treeId fault tree id
     */
    public void setTreeId(String treeId) {
        this.mTreeId = treeId;
    }

    /**
     * set tree type.
     * @param treeType tree type.
     */
    public void setTreeType(String treeType) {
        mTreeType = treeType;
    }

    /**
     * set fault tree node list
     * @param mFaultTreeNodeList node list
     */
    public void setFaultTreeNodeList(List<FaultTreeNode> mFaultTreeNodeList) {
        // Keeps the caller's list reference; getFaultTreeNodeList returns that same instance.
        this.mFaultTreeNodeList = mFaultTreeNodeList;
    }

    /**
     * get fault tree node list
     * @return node list
     */
    public List<FaultTreeNode> getFaultTreeNodeList() {
        return mFaultTreeNodeList;
    }
}
