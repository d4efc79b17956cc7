package com.huawei.hwdetectrepair.commonlibrary.fat;

import java.io.Serializable;

/**
 * the command to detect device
 *
 *
 */
public class DetectionCommand implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized commands readable after compatible field changes.
     * Change it only when old serialized forms must be rejected.
     */
    private static final long serialVersionUID = 7585090838173351707L;

    private String mName;

    private String mType;

    private String mModule;

    /**
     * May be null. The array is held as given.
     */
    private String[] mFaultIds;

    private String mFaultType;

    private String mHandleType;

    private String mUserDefined;

    /**
     * False unless set.
     */
    private boolean mIsCheckCapability;

    /**
     * Kept as a string. No parsing or range check is done here.
     */
    private String mFrequency;

    private String mMaxNotify;

    /**
     * constructor of DetectionCommand
     */
    public DetectionCommand() {
        // Every field starts as null, or false for mIsCheckCapability. The remaining fields are
        // filled through the setters.
        this(null, null, null);
    }

    /**
     * constructor of DetectionCommand
     *
     * @param name name
     * @param type type
     * @param module module
     */
    public DetectionCommand(String name, String type, String module) {
        this(name, type, module, null);
    }

    /**
     * constructor of DetectionCommand
     *
     * @param name name
     * @param type type
     * @param module module
     * @param ids faultIds
     */
    public DetectionCommand(String name, String type, String module, String[] ids) {
        mName = name;
        mType = type;
        mModule = module;
        // The caller's array is stored without copying, so later changes to it are visible through
        // getFaultId.
        mFaultIds = ids;
    }

    /**
     * get detect object name
     *
     * @return String of detect object name
     */
    public String getName() {
        return mName;
    }

    /**
     * set detect object name
     *
     * @param name name
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * get detect module
     *
     * @return String of  detect module
     */
    public String getModule() {
        return mModule;
    }

    /**
     * set detect module
     *
     * @param module module
     */
    public void setModule(String module) {
        mModule = module;
    }

    /**
     * get detect object type
     *
     * @return String of detect object type
     */
    public String getType() {
        return mType;
    }

    /**
     * set detect object type
     *
     * @param type type
     */
    public void setType(String type) {
        mType = type;
    }

    /**
     * get fault id list
     *
     * @return String[] of fault id
     */
    public String[] getFaultId() {
        return mFaultIds;
    }

    /**
     * set fault id list
     *
     * @param ids fault ids
     */
    public void setFaultId(String[] ids) {
        mFaultIds = ids;
    }

    public String getFaultType() {
        return mFaultType;
    }

    public void setFaultType(String faultType) {
        this.mFaultType = faultType;
    }

    public String getHandleType() {
        return mHandleType;
    }

    public void setHandleType(String handleType) {
        this.mHandleType = handleType;
    }

    public String getUserDefined() {
        return mUserDefined;
    }

    public void setUserDefined(String userDefined) {
        this.mUserDefined = userDefined;
    }

    public boolean isCheckCapability() {
        return mIsCheckCapability;
    }

    public void setCheckCapability(boolean checkCapability) {
        this.mIsCheckCapability = checkCapability;
    }

    public String getFrequency() {
        return mFrequency;
    }

    public void setFrequency(String frequency) {
        this.mFrequency = frequency;
    }

    public String getMaxNotify() {
        return mMaxNotify;
    }

    public void setMaxNotify(String maxNotify) {
        this.mMaxNotify = maxNotify;
    }
}
