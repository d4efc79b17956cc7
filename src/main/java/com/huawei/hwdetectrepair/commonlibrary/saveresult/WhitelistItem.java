package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionResult;

import java.io.Serializable;

/**
 * WhitelistItem class for saving way and method of repair
 *
 */

public class WhitelistItem extends DetectionResult implements Serializable {
    /**
     * A fixed serial UID keeps serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 7992229431385332647L;

    /**
     * These fields are protected so that subclasses such as SelfDetectResult can read them
     * directly in toString.
     */
    protected String mHandleType;

    protected String mHandleAction;

    protected String mClickMore;

    /**
     * WhitelistItem Constructor
     */
    public WhitelistItem() {
        // Every field starts as null.
        this(null, null, null, null);
    }

    /**
     * WhitelistItem Constructor
     *
     * @param id            Id to problem item
     * @param handler_type  handler_type value
     * @param handler_action  handler_action value
     * @param click_more  click_more value
     */
    public WhitelistItem(String id, String handler_type, String handler_action, String click_more) {
        // The id is stored in the inherited fault description id, so getId, setId and
        // DetectionResult share one field.
        mFaultDescriptionId = id;
        mHandleType = handler_type;
        mHandleAction = handler_action;
        mClickMore = click_more;
    }

    /**
     * get detection result data
     *
     * @return detection result data
     */
    public String getId() {
        return mFaultDescriptionId;
    }

    /**
     * set detection result data
     *
     * @param id detection result data
     */
    public void setId(String id) {
        mFaultDescriptionId = id;
    }

    /**
     * Get mHandleType
     *
     * @return detection result data
     */
    public String getHandleType() {
        return mHandleType;
    }

    /**
     * Set mHandleType
     *
     * @param handlerType detection result data
     */
    public void setHandleType(String handlerType) {
        mHandleType = handlerType;
    }

    /**
     * Get mHandleAction
     *
     * @return detection result data
     */
    public String getHandleAction() {
        return mHandleAction;
    }

    /**
     * Set mHandleAction
     *
     * @param handlerAction detection result data
     */
    public void setHandleAction(String handlerAction) {
        mHandleAction = handlerAction;
    }

    /**
     * Get mClickMore
     *
     * @return detection result data
     */
    public String getClickMore() {
        return mClickMore;
    }

    /**
     * set mClickMore
     *
     * @param clickMore detection result data
     */
    public void setClickMore(String clickMore) {
        mClickMore = clickMore;
    }
}
