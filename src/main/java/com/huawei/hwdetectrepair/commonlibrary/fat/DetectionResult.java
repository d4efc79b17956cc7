package com.huawei.hwdetectrepair.commonlibrary.fat;

import java.io.Serializable;
import java.util.List;

/**
 * detection result
 */
public class DetectionResult implements Serializable {
    /**
     * Repair source the no-argument constructor uses when no source is known.
     */
    private static final int VALUE = -1;
    /**
     * Keep this fixed so serialized forms stay readable; changing it makes earlier serialized
     * instances fail with InvalidClassException. Serializing only succeeds if the lists stored
     * here are serializable implementations.
     */
    private static final long serialVersionUID = -920049199059974799L;

    /**
     * id of fault description
     */
    protected String mFaultDescriptionId;

    /**
     * a list of id of repair.
     */
    protected List<String> mRepairIds;

    /**
     * id of suggestion.
     */
    protected String mRepairSuggestionId;

    /**
     * repair source.
     */
    protected int mReplaceType;

    /**
     * list of extra data
     */
    protected List<String> mFaultExtraDataList;

    /**
     * list of extra data
     */
    protected List<String> mAdviceExtraDataList;

    /**
     * translation values for the fault description.
     */
    protected int[] mFaultDescriptionTransArray = null;

    /**
     * translation values for the repair suggestion.
     */
    protected int[] mRepairSuggestionTransArray = null;

    /**
     * custom fault attribute
     */
    protected String mFaultCustomAtrribute = null;

    /**
     * set fault description id
     * @param defaultId fault description id
     * @param suggestionId suggestion id
     * @param repairIds repairId list
     * @param repairSource repair source
     */
    public DetectionResult(String defaultId, String suggestionId,
                           List<String> repairIds, int repairSource) {
        // The suggestion id is the second argument, ahead of the repair id list, although the
        // fields are declared the other way round.
        this.mFaultDescriptionId = defaultId;
        this.mRepairIds = repairIds;
        this.mRepairSuggestionId = suggestionId;
        this.mReplaceType = repairSource;
    }

    public DetectionResult() {
        // All ids and the repair list start null and the repair source starts at -1.
        this(null,null, null, VALUE);
    }

    /**
     * get fault description id
     * @return default id
     */
    public String getFaultDescriptionId() {
        return mFaultDescriptionId;
    }

    /**
     * set fault description id
     * @param defaultId fault description id
     */
    public void setFaultDescriptionId(String defaultId) {
        this.mFaultDescriptionId = defaultId;
    }

    /**
     * get a list of id of repair.
     * @return list of repair id
     */
    public List<String> getRepairId() {
        return mRepairIds;
    }

    /**
     * set a list of id of repair.
     * @param repairId list of repair id
     */
    public void setRepairId(List<String> repairId) {
        // Keeps the caller's list, not a copy; getRepairId returns the same instance.
        this.mRepairIds = repairId;
    }

    /**
     * get id of suggestion.
     * @return suggestion id
     */
    public String getSuggestionId() {
        return mRepairSuggestionId;
    }

    /**
     * set id of suggestion.
     * @param suggestionId suggestion id
     */
    public void setSuggestionId(String suggestionId) {
        this.mRepairSuggestionId = suggestionId;
    }

    /**
     * get list of extra data
     * @return extra data list
     */
    public List<String> getFaultExtraData() {
        return mFaultExtraDataList;
    }

    /**
     * set list of extra data
     * @param faultExtraDataList information list
     */
    public void setFaultExtraData(List<String> faultExtraDataList) {
        this.mFaultExtraDataList = faultExtraDataList;
    }

    /**
     * get advice extra data.
     * @return advice extra data
     */
    public List<String> getAdviceExtraData() {
        return mAdviceExtraDataList;
    }

    /**
     * set advice extra data
     * @param adviceExtraData advice extra data
     */
    public void setAdviceExtraData(List<String> adviceExtraData) {
        this.mAdviceExtraDataList = adviceExtraData;
    }

    /**
     * set fault description trans field.
     * @param faultDescriptionTransArray int array
     */
    public void setFaultDescriptionTransArray(int[] faultDescriptionTransArray) {
        // The array is stored by reference, so later writes by the caller show through the getter.
        this.mFaultDescriptionTransArray = faultDescriptionTransArray;
    }

    /**
     * set repair suggestion trans field.
     * @param repairSuggestionTransArray int array
     */
    public void setRepairSuggestionTransArray(int[] repairSuggestionTransArray) {
        // Stored by reference, like the fault description array.
        this.mRepairSuggestionTransArray = repairSuggestionTransArray;
    }

    /**
     * get fault description trans field
     * @return int array
     */
    public int[] getFaultDescriptionTransArray() {
        return mFaultDescriptionTransArray;
    }

    /**
     * get repair suggestion trans field
     * @return int array
     */
    public int[] getRepairSuggestionTransArray() {
        return mRepairSuggestionTransArray;
    }

    /**
     * get repair source.
     * @return repair source.
     */
    public int getReplaceType() {
        return mReplaceType;
    }

    /**
     * set repair source.
     * @param replaceType repair source.
     */
    public void setReplaceType(int replaceType) {
        this.mReplaceType = replaceType;
    }

    /**
     * get custom fault attribute
     * @return custom fault attribute
     */
    public String getFaultCustomAttribute() {
        return mFaultCustomAtrribute;
    }

    /**
     * set custom fault attribute
     * @param customAtrribute custom fault attribute
     */
    public void setFaultCustomAttribute(String customAtrribute) {
        this.mFaultCustomAtrribute = customAtrribute;
    }

}
