package com.huawei.hwdetectrepair.commonlibrary.fat.model;

/**
 * A rule parameter: its id, the key it is stored under, its value type and, once a rule ran, its
 * value. Conditions on it carry a logic and a key name.
 */
public class Param {
    /**
     * Every field is a string and null until set; nothing here parses or checks them.
     */
    private String mId;
    private String mKey;
    private String mKeyName;
    /**
     * Kept as text whatever mValueType says.
     */
    private String mValue;
    private String mType;
    private String mValueType;
    private String mLogic;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getKeyName() {
        return mKeyName;
    }

    public void setKeyName(String keyName) {
        mKeyName = keyName;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getValueType() {
        return mValueType;
    }

    public void setValueType(String valueType) {
        mValueType = valueType;
    }

    public String getLogic() {
        return mLogic;
    }

    public void setLogic(String logic) {
        mLogic = logic;
    }
}
