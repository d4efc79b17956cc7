/*
 * Base class for events that gates combine. It holds an id, name, value, user-defined text, detect
 * mode, an observable flag that is true by default, and a result that starts as UNKNOWN.
 * Subclasses decide how check and reset set the result. Gates such as AndGate call check on each
 * event before reading getResult.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat.model;

/**
 * This is the super class for all types of events, including basic and
 * user-defined events
 */
public abstract class Event {
    /**
     * If event is observable
     */
    protected boolean mIsObservable = true;

    /**
     * The event result
     */
    protected EventStatus mResult = EventStatus.UNKNOWN;
    private static final String INFO_ID = "mID=";
    private static final String INFO_NAME = ",mName=";
    private static final String INFO_VALUE = ",mValue=";
    private static final String INFO_OBSERVABLE = ",mObservable=";
    private static final String INFO_RESULT = ",result=";
    private String mValue;
    private String mId;
    private String mName;
    private String mUserDefined;
    private String mDetectMode;

    public String getDetectMode() {
        return this.mDetectMode;
    }

    public void setDetectMode(String detectMode) {
        this.mDetectMode = detectMode;
    }

    /**
     * Builds a single line such as mID=E1,mName=n,mValue=v,mObservable=true,result=UNKNOWN; null
     * fields print as null.
     */
    @Override
    public String toString() {
        String id = INFO_ID + mId;
        String name = INFO_NAME + mName;
        String value = INFO_VALUE + mValue;
        String observable = INFO_OBSERVABLE + mIsObservable;
        String result = INFO_RESULT + mResult;
        return id + name + value + observable + result;
    }

    /**
     * Get the EVENT ID
     *
     * @return Event ID
     */
    public String getId() {
        return this.mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getValue() {
        return this.mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    public String getName() {
        return this.mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public boolean isObservable() {
        return this.mIsObservable;
    }

    public void setObservable(boolean observable) {
        this.mIsObservable = observable;
    }

    public EventStatus getResult() {
        return this.mResult;
    }

    public void setResult(EventStatus result) {
        this.mResult = result;
    }

    public String getUserDefined() {
        return this.mUserDefined;
    }

    public void setUserDefined(String userDefined) {
        this.mUserDefined = userDefined;
    }

    /**
     * To check basic event
     */
    public abstract void check();

    /*
     * To reset event
     */
    public abstract void reset();

    /**
     * Sets all five fields in one call and returns this for chaining. Only the id is trimmed, so "
     * E1 " is stored as "E1". A null id stays null, and the other values are stored as given.
     */
    public Event fillEventInfo(String value, String id, String name, String userDefined,
            String detectMode) {
        setValue(value);
        id = id == null ? null : id.trim();
        setId(id);
        setName(name);
        setUserDefined(userDefined);
        setDetectMode(detectMode);
        return this;
    }
}
