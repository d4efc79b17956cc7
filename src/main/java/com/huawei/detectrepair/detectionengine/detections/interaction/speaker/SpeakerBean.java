/*
 * Holds one speaker's data: a name, a parameter string, a state code, a detection result, and
 * fault and advice ids. It is a plain mutable holder with no validation. The adapters in this
 * package read only the name and state to draw each cell.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.speaker;

/**
 * SpeakerBean
 *
 */
public class SpeakerBean {
    /**
     * Starts at 0 because no constructor sets it. Both adapters treat 0 as the case that shows the
     * speaker icon with animation off.
     */
    private int mSpeakerState;
    private String mSpeakerName;
    private String mParameter;
    private int mDetectResult;
    /**
     * The fault and advice ids stay null until their setters are called, since neither constructor
     * fills them.
     */
    private String mFaultId;
    private String mAdviceId;

    public SpeakerBean(String speakerName) {
        // Passes an empty string, so getParameter returns "" rather than null for beans built this
        // way.
        this(speakerName, "");
    }

    public SpeakerBean(String speakerName, String parameter) {
        mSpeakerName = speakerName;
        mParameter = parameter;
    }

    public int getSpeakerState() {
        return mSpeakerState;
    }

    /**
     * set speaker state
     *
     * @param speakerState speaker state
     */
    public void setSpeakerState(int speakerState) {
        mSpeakerState = speakerState;
    }

    public String getSpeakerName() {
        return mSpeakerName;
    }

    /**
     * set speaker name
     *
     * @param speakerName speaker name
     */
    public void setSpeakerName(String speakerName) {
        mSpeakerName = speakerName;
    }

    public String getParameter() {
        return mParameter;
    }

    /**
     * set parameter
     *
     * @param parameter parameter
     */
    public void setParameter(String parameter) {
        mParameter = parameter;
    }

    public int getDetectResult() {
        return mDetectResult;
    }

    /**
     * set detect result
     *
     * @param detectResult detect result
     */
    public void setDetectResult(int detectResult) {
        mDetectResult = detectResult;
    }

    public String getFaultId() {
        return mFaultId;
    }

    /**
     * set fault id
     *
     * @param faultId fault id
     */
    public void setFaultId(String faultId) {
        mFaultId = faultId;
    }

    public String getAdviceId() {
        return mAdviceId;
    }

    public void setAdviceId(String adviceId) {
        mAdviceId = adviceId;
    }
}
