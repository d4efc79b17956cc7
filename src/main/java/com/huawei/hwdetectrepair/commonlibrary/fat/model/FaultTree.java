package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import org.w3c.dom.Element;

/**
 * One fault tree: its id, type and version (attributes of its XML element) and its top event.
 */
public class FaultTree {
    private static final String ATTR_ID = "id";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_VERSION = "version";

    private String mId;
    private String mType;
    private String mVersion;
    private IntermediateEvent mIntermediateEvent;

    /**
     * Missing attributes give "" rather than null. The top event is not set here; it is given
     * later through setIntermediateEvent.
     */
    public FaultTree(Element element) {
        mId = element.getAttribute(ATTR_ID);
        mType = element.getAttribute(ATTR_TYPE);
        mVersion = element.getAttribute(ATTR_VERSION);
    }

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getVersion() {
        return mVersion;
    }

    public IntermediateEvent getIntermediateEvent() {
        return mIntermediateEvent;
    }

    public void setIntermediateEvent(IntermediateEvent intermediateEvent) {
        mIntermediateEvent = intermediateEvent;
    }

    /**
     * Works the results of the rules up from the leaves to the top event.
     */
    public void check() {
        // Without a top event, check and reset do nothing and isResult is false.
        if (mIntermediateEvent != null) {
            mIntermediateEvent.check();
        }
    }

    /**
     * True when the top event is in error.
     */
    public boolean isResult() {
        // Reads the result the top event holds, so check must run first to bring the rules'
        // results up to it.
        return mIntermediateEvent != null && mIntermediateEvent.getResult().isError();
    }

    public void reset() {
        if (mIntermediateEvent != null) {
            mIntermediateEvent.reset();
        }
    }
}
