/*
 * Builds an element named by the given tag with one value attribute, used for each header entry of
 * the result report.
 */
package com.huawei.hwdetectrepair.taskmanager.xmlresult.node;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;

/**
 * Node for key and value
 *
 */
public class KeyValueNode extends XmlNode {
    private static final String TAG = KeyValueNode.class.getSimpleName();

    /**
     * Attribute for value
     */
    private static final String ATTRIBUTE_VALUE = "value";

    /**
     * Value for attribute
     */
    private String mValue;

    public KeyValueNode(String tag, String value) {
        super(tag);
        mValue = value;
    }

    @Override
    public void adapt() {
        // The value is passed through as given, so a null value reaches addAttribute unchanged.
        addAttribute(ATTRIBUTE_VALUE, mValue);
    }
}
