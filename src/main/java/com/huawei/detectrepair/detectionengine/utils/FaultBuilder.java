package com.huawei.detectrepair.detectionengine.utils;

/**
 * Specific builder for fault id
 *
 */
public class FaultBuilder {
    /**
     * Compared against isTestFolding. Any value other than 1 or 2 falls back to the default ids.
     */
    public static final int DEFAULT_FAULT_STATE = 0;
    public static final int UNFOLDED_FAULT_STATE = 1;
    public static final int FOLDED_FAULT_STATE = 2;
    /**
     * default fault id
     */
    private String mDefaultFaultId;
    /**
     * fault id of unfolded state
     */
    private String mUnFoldFaultId;
    /**
     * fault id of folded state
     */
    private String mFoldFaultId;
    /**
     * default advice id
     */
    private String mDefaultAdvId;
    /**
     * advice id of unfolded state
     */
    private String mUnFoldAdvId;
    /**
     * advice id of folded state
     */
    private String mFoldAdvId;
    /**
     * testing fold or not
     */
    private int mIsTestFolding;

    /**
     * isTestFolding is fixed for the builder's lifetime. It picks which of the three id pairs
     * getFaultId and getAdvId return.
     */
    public FaultBuilder(int isTestFolding) {
        mIsTestFolding = isTestFolding;
    }

    /**
     * add original fault id,advice id
     *
     * @param faultId fault id
     * @param advId   advice id
     * @return faultbuilder
     */
    public FaultBuilder addPhone(String faultId, String advId) {
        // Each add method overwrites the pair it owns, so a repeated call keeps the last pair. It
        // returns this for chaining.
        mDefaultFaultId = faultId;
        mDefaultAdvId = advId;
        return this;
    }

    /**
     * add unfolded fault id,advice id
     *
     * @param faultId fault id
     * @param advId   advice id
     * @return faultbuilder
     */
    public FaultBuilder addUnFold(String faultId, String advId) {
        mUnFoldFaultId = faultId;
        mUnFoldAdvId = advId;
        return this;
    }

    /**
     * add folded fault id,advice id
     *
     * @param faultId fault id
     * @param advId   advice id
     * @return faultbuilder
     */
    public FaultBuilder addFold(String faultId, String advId) {
        mFoldFaultId = faultId;
        mFoldAdvId = advId;
        return this;
    }

    /**
     * get specific fault id according to the fault type
     *
     * @return fault id
     */
    public String getFaultId() {
        // There is no fallback between pairs. For example, state 2 without addFold returns null,
        // not the default id.
        if (mIsTestFolding == UNFOLDED_FAULT_STATE) {
            return mUnFoldFaultId;
        } else if (mIsTestFolding == FOLDED_FAULT_STATE) {
            return mFoldFaultId;
        }
        return mDefaultFaultId;
    }

    /**
     * get specific advice id according to the fault type
     *
     * @return advice id
     */
    public String getAdvId() {
        // Uses the same selection as getFaultId, so fault and advice ids always come from the same
        // pair.
        if (mIsTestFolding == UNFOLDED_FAULT_STATE) {
            return mUnFoldAdvId;
        } else if (mIsTestFolding == FOLDED_FAULT_STATE) {
            return mFoldAdvId;
        }
        return mDefaultAdvId;
    }
}
