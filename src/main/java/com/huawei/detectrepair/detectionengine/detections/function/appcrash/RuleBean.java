package com.huawei.detectrepair.detectionengine.detections.function.appcrash;

/**
 * One display rule of the server's app adaptation config: the screen type it is for and the
 * configured value.
 */
public class RuleBean {
    private String mType;
    private String mValue;

    /**
     * Both values are stored as given, with no check, so null comes back unchanged from the
     * getters.
     */
    public RuleBean(String type, String value) {
        mType = type;
        mValue = value;
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }
}
