/*
 * Models one XML element as a tag, an attribute map, optional text and ordered child nodes, and
 * writes that tree through an XmlSerializer. After the tree is built, serial on the root writes
 * each element's start tag, attributes, text and then children depth-first before closing it.
 * Starting and ending the document are left to whoever owns the serializer.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult.xml;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.xmlpull.v1.XmlSerializer;

/**
 * XmlNode类封装用于XML文件的序列化
 */
public class XmlNode {
    private static final String TAG = "XmlNode";
    private static final int INIT_CAPACITY = 5;

    /**
     * 节点名称
     */
    private String mTag;
    /**
     * 属性列表
     */
    private Map<String, String> mAttributes = new HashMap<>(INIT_CAPACITY);
    /**
     * text内容
     */
    private String mText;
    /**
     * 子节点list
     */
    private List<XmlNode> mChilds = new ArrayList<>(INIT_CAPACITY);

    /**
     * XmlNode constructor.
     *
     * @param tag XmlNode tag.
     */
    public XmlNode(String tag) {
        mTag = tag;
    }

    /**
     * 设置text内容
     *
     * @param text 设置field文本
     */
    public void setText(String text) {
        mText = text;
    }

    /**
     * 获取text文本
     */
    public String getText() {
        return mText;
    }

    /**
     * 添加属性
     *
     * @param key field key
     * @param value field value
     */
    public void addAttribute(String key, String value) {
        // A null key is dropped silently. A repeated key replaces the earlier value, so each
        // attribute name appears once in the output.
        if (key == null) {
            return;
        }
        if (mAttributes != null) {
            mAttributes.put(key, value);
        }
    }

    /**
     * 添加子节点
     *
     * @param node XmlNode instance.
     */
    public void addChild(XmlNode node) {
        // Null children are ignored. Children are kept, and later written, in the order they were
        // added.
        if (mChilds != null && node != null) {
            mChilds.add(node);
        }
    }

    /**
     * Xml文件序列化:如果子类需要特殊处理，需要重写serial和adapt方法
     *
     * @param xmlSerializer XmlSerializer instance.
     * @throws IOException if the serializer fails to write.
     */
    public void serial(XmlSerializer xmlSerializer) throws IOException {
        if (xmlSerializer == null) {
            Log.w(TAG, "serial input is null");
            return;
        }
        // A null tag throws NullPointerException here, before anything has been written for this
        // node.
        Objects.requireNonNull(mTag, "tag cannot be empty!");
        xmlSerializer.startTag(null, mTag);
        // Attributes must directly follow startTag, before any text or child, or XmlSerializer
        // rejects them. Their order comes from HashMap iteration, not from insertion order.
        if (mAttributes != null && !mAttributes.isEmpty()) {
            for (Map.Entry<String, String> entry : mAttributes.entrySet()) {
                xmlSerializer.attribute(null, entry.getKey(), entry.getValue());
            }
        }
        if (mText != null) {
            xmlSerializer.text(mText);
        }
        if (mChilds != null && !mChilds.isEmpty()) {
            for (XmlNode xmlNode : mChilds) {
                xmlNode.serial(xmlSerializer);
            }
        }
        xmlSerializer.endTag(null, mTag);
    }

    /**
     * 将特定的内容转换为xml field存储
     */
    public void adapt() {
    }
}
