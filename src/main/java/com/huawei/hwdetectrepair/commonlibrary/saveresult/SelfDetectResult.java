package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import java.util.List;

/**
 * Detection result that adds descriptor ids, state and name to the whitelist fields, rendered by
 * toString as a labelled block.
 */
public class SelfDetectResult extends WhitelistItem {
    private static final String END_STR = " end.*/  ";
    private static final String SEPARATOR_COMMA = ",";
    private static final String START_STR = "/*start:";

    private static final String FAULT_ID_STR = "faultId:";
    private static final String FAULT_DES_STR = "faultDes:";
    private static final String ADVISE_ID_STR = "adviseId:";
    private static final String ADVISE_DES_STR = "adviseDes:";
    private static final String CHECKED_STATE_STR = "checkedState:";
    private static final String HANDLER_ACTION_STR = "handleAction:";
    private static final String CLICK_MORE_STR = "clickMore:";
    private static final String HANDLE_TYPE_STR = "HandleType:";
    private static final String REPAIR_ID_STR = "repairIds:";
    private static final String FAULT_LIST_STR = "mFaultExtraDataList:";
    private static final String ADVICE_LIST_STR = "mAdviceExtraDataList:";

    private static final int STRING_BUFFER_SIZE = 16;

    protected int mFaultDes;

    protected int mAdviseDes;

    protected int mCheckedState;

    protected String mState;

    protected String mName;

    protected String pkgName;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }


    /**
     * Constructor for SelfDetectResult
     */
    public SelfDetectResult() {
        // Every whitelist field starts as null.
        super(null, null, null, null);
    }

    /**
     * Constructor for SelfDetectResult
     *
     * @param handlerType   handler type
     * @param handlerAction handler action
     * @param clickMore     clickMore
     * @param faultId       failure id
     */
    public SelfDetectResult(String handlerType, String handlerAction, String clickMore, String faultId) {
        // The argument order differs from the superclass: faultId goes first there, then type,
        // action and clickMore.
        super(faultId, handlerType, handlerAction, clickMore);
    }

    /**
     * for set data
     *
     * @param adviseId      advise id
     * @param repairIdList  repairId List
     * @param faultDataList faultExtraData list
     * @param adivceDataList adviseExtraData list
     */
    public void setSelfDetectResultData(String adviseId, List<String> repairIdList, List<String> faultDataList, List<String> adivceDataList) {
        // The lists are stored by reference, so later changes made by the caller show through
        // here.
        mRepairSuggestionId = adviseId;
        mRepairIds = repairIdList;
        mFaultExtraDataList = faultDataList;
        mAdviceExtraDataList = adivceDataList;
    }

    /**
     * Get faultDes
     * @return detection result data
     */
    public int getFaultDes() {
        return mFaultDes;
    }

    /**
     * Set faultDes
     * @param faultDes detection result data
     */
    public void setFaultDes(int faultDes) {
        mFaultDes = faultDes;
    }

    /**
     * get adviceDes
     * @return detection result data
     */
    public int getAdviseDes() {
        return mAdviseDes;
    }

    /**
     * Set adviseDes
     * @param adviseDes detection result data
     */
    public void setAdviseDes(int adviseDes) {
        mAdviseDes = adviseDes;
    }

    /**
     * Get mCheckedState
     * @return detection result data
     */
    public int getCheckedState() {
        return mCheckedState;
    }

    /**
     * Get mState
     * @return detection result data
     */
    public String getState() {
        return mState;
    }

    /**
     * Set mState
     * @param state detection result data
     */
    public void setState(String state) {
        mState = state;
    }

    /**
     * Set checkedState
     * @param checkedState detection result data
     */
    public void setCheckedState(int checkedState) {
        mCheckedState = checkedState;
    }

    /**
     * Get mName
     * @return detection result data
     */
    public String getName() {
        return mName;
    }

    /**
     * Set mName
     * @param name detection result data
     */
    public void setName(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        // 16 is only the initial capacity; the buffer grows as needed.
        StringBuffer tmpStr = new StringBuffer(STRING_BUFFER_SIZE);
        // Each field goes on its own line after its label, and null fields print as "null". The
        // end marker and one more line separator close the block.
        tmpStr.append(START_STR).append(FAULT_ID_STR).append(mFaultDescriptionId).append(System.lineSeparator())
                .append(FAULT_DES_STR).append(mFaultDes).append(System.lineSeparator())
                .append(ADVISE_ID_STR).append(mRepairSuggestionId).append(System.lineSeparator())
                .append(ADVISE_DES_STR).append(mAdviseDes).append(System.lineSeparator())
                .append(CHECKED_STATE_STR).append(mCheckedState).append(System.lineSeparator())
                .append(HANDLER_ACTION_STR).append(mHandleAction).append(System.lineSeparator())
                .append(CLICK_MORE_STR).append(mClickMore).append(System.lineSeparator())
                .append(HANDLE_TYPE_STR).append(mHandleType).append(System.lineSeparator())
                .append(REPAIR_ID_STR).append(appendTmpString(mRepairIds)).append(System.lineSeparator())
                .append(FAULT_LIST_STR).append(appendTmpString(mFaultExtraDataList)).append(System.lineSeparator())
                .append(ADVICE_LIST_STR).append(appendTmpString(mAdviceExtraDataList)).append(END_STR)
                .append(System.lineSeparator());
        return tmpStr.toString();
    }

    /**
     * Every entry is followed by a comma, so the list a, b gives "a,b,". A null or empty list
     * gives an empty string.
     */
    private String appendTmpString(List<String> list) {
        StringBuffer tmpStr = new StringBuffer(STRING_BUFFER_SIZE);
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                tmpStr.append(list.get(i)).append(SEPARATOR_COMMA);
            }
        }
        return tmpStr.toString();
    }
}
