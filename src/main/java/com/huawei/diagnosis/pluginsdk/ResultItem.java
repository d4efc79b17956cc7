/*
 * Describes one detected fault: a fault id and text, a repair suggestion id and text, optional
 * extra parameter lists for each, a level and a list of RepairItem entries. The join helpers turn
 * these lists into single strings with a separator the caller chooses. equals and hashCode look
 * only at the fault id and the fault extras joined with a semicolon, which lets ResultSaver drop
 * duplicates with List.contains.
 */
package com.huawei.diagnosis.pluginsdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 诊断结果项
 *
 */
public class ResultItem implements Serializable {
    /**
     * 默认字符串长度
     */
    private static final int DEFAULT_STR_LEN = 20;

    /**
     * 故障ID
     */
    private String mFaultDescriptionId = "";

    /**
     * 故障描述
     */
    private String mFaultContent = "";

    /**
     * 维修建议ID
     */
    private String mRepairSuggestionId = "";

    /**
     * 维修建议要展示的信息
     */
    private String mRepairSuggestionContent = "";

    /**
     * Both extra-parameter lists start null, so their getters return null until set, while the
     * join helpers return an empty string.
     */
    private List<String> mRepairSuggestionExtraParams;
    private List<String> mFaultDescriptionExtraParams;
    /**
     * Starts empty rather than null, so callers can add RepairItem entries straight away.
     */
    private List<RepairItem> mRepairItems = new ArrayList<>(0);
    //故障级别
    private int mLevel = 0;

    public String getFaultDescriptionId() {
        return mFaultDescriptionId;
    }

    public void setFaultDescriptionId(String faultDescriptionId) {
        this.mFaultDescriptionId = faultDescriptionId;
    }

    public String getRepairSuggestionId() {
        return mRepairSuggestionId;
    }

    public void setRepairSuggestionId(String repairSuggestionId) {
        this.mRepairSuggestionId = repairSuggestionId;
    }

    public List<RepairItem> getRepairItems() {
        return mRepairItems;
    }

    /**
     * 将修复Id使用连接符进行拼接使用
     *
     * @param connector:连接符
     * @return 拼接后的修复Id
     */
    public String getRepairItemIdStr(String connector) {
        // Joins the ids in list order, with the connector between neighbours and none at the ends;
        // ids A, B and C with "," give A,B,C. A null or empty list gives an empty string.
        if (mRepairItems == null) {
            return "";
        }
        StringBuilder ids = new StringBuilder(DEFAULT_STR_LEN);
        int lenth = mRepairItems.size();
        for (int i = 0; i < lenth; i++) {
            ids.append(mRepairItems.get(i).getRepairId());
            if (i < lenth - 1) {
                ids.append(connector);
            }
        }
        return ids.toString();
    }

    /**
     * 将维修建议要展示的信息使用连接符进行拼接使用
     *
     * @param spilt 连接符
     * @return 拼接后的提示信息
     */
    public String getRepairSuggestionExtraParamStr(String spilt) {
        // Joins entries the same way as getRepairItemIdStr; a one-entry list gives just that
        // entry, with no separator.
        if (mRepairSuggestionExtraParams == null || mRepairSuggestionExtraParams.isEmpty()) {
            return "";
        }
        StringBuilder ids = new StringBuilder(DEFAULT_STR_LEN);
        int lenth = mRepairSuggestionExtraParams.size();
        for (int i = 0; i < lenth; i++) {
            ids.append(mRepairSuggestionExtraParams.get(i));
            if (i < lenth - 1) {
                ids.append(spilt);
            }
        }
        return ids.toString();
    }

    /**
     * 将故障描述信息使用连接符进行拼接使用
     *
     * @param spilt 连接符
     * @return 拼接后的故障描述信息
     */
    public String getFaultDescriptionExtraParamStr(String spilt) {
        // Its result with ";" is part of equals and hashCode, so changing how it joins changes
        // which items count as equal.
        if (mFaultDescriptionExtraParams == null || mFaultDescriptionExtraParams.isEmpty()) {
            return "";
        }
        StringBuilder ids = new StringBuilder(DEFAULT_STR_LEN);
        int lenth = mFaultDescriptionExtraParams.size();
        for (int i = 0; i < lenth; i++) {
            ids.append(mFaultDescriptionExtraParams.get(i));
            if (i < lenth - 1) {
                ids.append(spilt);
            }
        }
        return ids.toString();
    }

    /**
     * 使用连接符拼接修复结果
     *
     * @param connector 修复结果连接符
     * @return 拼接后的修复结果
     */
    public String getRepairItemResultStr(String connector) {
        if (mRepairItems == null) {
            return "";
        }
        StringBuilder ids = new StringBuilder(DEFAULT_STR_LEN);
        int lenth = mRepairItems.size();
        for (int i = 0; i < lenth; i++) {
            // Placeholder items from ResultSaver carry empty results, so three of them joined with
            // "," give ",,".
            ids.append(mRepairItems.get(i).getRepairResult());
            if (i < lenth - 1) {
                ids.append(connector);
            }
        }
        return ids.toString();
    }

    public void setRepairItems(List<RepairItem> repairItems) {
        this.mRepairItems = repairItems;
    }

    public String getFaultContent() {
        return mFaultContent;
    }

    public void setFaultContent(String faultContent) {
        this.mFaultContent = faultContent;
    }

    public List<String> getFaultDescriptionExtraParam() {
        return mFaultDescriptionExtraParams;
    }

    public void setFaultDescriptionExtraParam(List<String> faultDescriptionExtraParams) {
        this.mFaultDescriptionExtraParams = faultDescriptionExtraParams;
    }

    public String getRepairSuggestionContent() {
        return mRepairSuggestionContent;
    }

    public void setRepairSuggestionContent(String repairSuggestionContent) {
        this.mRepairSuggestionContent = repairSuggestionContent;
    }

    public List<String> getRepairSuggestionExtraParam() {
        return mRepairSuggestionExtraParams;
    }

    public void setRepairSuggestionExtraParam(List<String> repairSuggestionExtraParams) {
        this.mRepairSuggestionExtraParams = repairSuggestionExtraParams;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Because the classes are compared with getClass, a subclass instance never equals a
        // ResultItem.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!(obj instanceof ResultItem)) {
            return false;
        }

        final ResultItem otherObject = (ResultItem) obj;
        // Suggestion id, level, contents and repair items are ignored, so items with the same
        // fault id and extras are equal even when their repair ids differ. Because extras are
        // compared after joining, ["a;b"] and ["a", "b"] also count as equal.
        return this.mFaultDescriptionId.equals(otherObject.mFaultDescriptionId)
                && this.getFaultDescriptionExtraParamStr(";")
                        .equals(otherObject.getFaultDescriptionExtraParamStr(";"));
    }

    @Override
    public int hashCode() {
        // Uses the same two values as equals, so equal items share a hash code.
        return Objects.hash(this.mFaultDescriptionId, getFaultDescriptionExtraParamStr(";"));
    }
}
