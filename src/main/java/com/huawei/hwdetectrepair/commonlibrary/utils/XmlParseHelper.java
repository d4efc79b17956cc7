/*
 * Parses XML streams into one shared static Document and hands its elements to ParametersUtils.
 * initXmlParseByPath parses a stream through XmlInsertUtils.parse and stores the result in
 * sDocument. Callers then read that tree through getDocument, so each read must directly follow
 * its own successful parse. parseTestParaXml takes its streams in a fixed order: prop, overlay,
 * optional project, and finally the config stream. parseThresholdXml instead passes the child
 * elements of the first "default" tag on as threshold items.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XmlParseHelper类用于解析xml文件
 */
public class XmlParseHelper {

    private static final String TAG = "xmlParseHelper";

    private static final String TAG_NAME_DEFAULT = "default";

    private static final String TEST_ITEM = "testItem";

    /**
     * Overwritten by every successful parse and never cleared, so it always holds the last
     * document that parsed without error.
     */
    private static Document sDocument;

    private XmlParseHelper() {}

    /**
     * saveResult的xml中，添加prop的param属性
     * @param defaultXmlStream 用户可配置参数的文件
     * @param overlayXmlFileStream 默认参数的文件
     * @param projectXmlFileStream projectXmlFileStream的文件
     * @param propXmlStream propXmlStream的文件
     * @param context 上下文
     */
    public static void parseTestParaXml(InputStream defaultXmlStream, InputStream overlayXmlFileStream,
            InputStream projectXmlFileStream,InputStream propXmlStream, Context context) {
        // A null prop or overlay stream stops the whole method, so the project and config streams
        // are skipped as well. A null project or config stream skips only its own step.
        if (propXmlStream == null || overlayXmlFileStream == null) {
            Log.e(TAG, "propXml or default xml is null.");
            return;
        }

        // 解析prop参数
        if (initXmlParseByPath(propXmlStream, context)) {
            // getDocument is the prop document here because the true result above means sDocument
            // was just reassigned. getElementsByTagName searches the whole tree, so testItem
            // elements at any depth are included.
            NodeList propNodeList = XmlParseHelper.getDocument().getElementsByTagName(TEST_ITEM);
            int propLength = propNodeList.getLength();
            for (int indexVar = 0; indexVar < propLength; indexVar++) {
                // Nodes that do not convert to Element give an empty Optional and are skipped
                // instead of failing.
                Element propItemNode = Utils.safeTypeConvert(propNodeList.item(indexVar), Element.class).orElse(null);
                if (propItemNode != null) {
                    ParametersUtils.setPropItem(propItemNode);
                }
            }
        }

        // 解析默认参数
        if (initXmlParseByPath(overlayXmlFileStream, context)) {
            // Overlay items go to setItem after all prop items have gone to setPropItem.
            NodeList defaultNodeList = XmlParseHelper.getDocument().getElementsByTagName(TEST_ITEM);
            int length = defaultNodeList.getLength();
            for (int index = 0; index < length; index++) {
                Element item = Utils.safeTypeConvert(defaultNodeList.item(index), Element.class).orElse(null);
                if (item != null) {
                    ParametersUtils.setItem(item);
                }
            }
        }

        // 设置Test下项目参数
        if (projectXmlFileStream != null && initXmlParseByPath(projectXmlFileStream, context)) {
            // Project items go to the same setItem as the overlay items, but after them.
            NodeList len = XmlParseHelper.getDocument().getElementsByTagName(TEST_ITEM);
            int itemLen = len.getLength();
            for (int index = 0; index < itemLen; index++) {
                Element item = Utils.safeTypeConvert(len.item(index), Element.class).orElse(null);
                if (item != null) {
                    ParametersUtils.setItem(item);
                }
            }
        }

        // 解析用户可配置参数
        parseConfigXmlFile(defaultXmlStream, context);
    }

    /**
     * 保存config.xml的参数
     * @param configXmlStream configXmlStream文件
     * @param context 上下文
     */
    private static void parseConfigXmlFile(InputStream configXmlStream, Context context) {
        // The whole NodeList goes to changeItem in one call, unlike the per-element loops above.
        // This is the last step of parseTestParaXml.
        if (configXmlStream != null && initXmlParseByPath(configXmlStream, context)) {
            NodeList defaultNodeList = getDocument().getElementsByTagName(TEST_ITEM);
            ParametersUtils.changeItem(defaultNodeList);
        }
    }

    /**
     * 获取阈值参数配置文件，并将的参数放到map中
     * @param filePath 阈值xml输入流
     * @param xmlType xml类型，仅用于日志
     * @param context 上下文
     */
    public static void parseThresholdXml(InputStream filePath, int xmlType, Context context) {
        // A null stream is logged at debug level, and no threshold is set.
        if (filePath == null) {
            Log.d(TAG, "parseTestParaXml path is null.");
            return;
        }

        // 解析 用户可配置阈值参数
        Log.d(TAG, "parse Threshold XML parameter, xmlType is " + xmlType);
        // This return is needed because a failed parse leaves the previous document in sDocument.
        // Without it, thresholds would be read from that stale document.
        if (!initXmlParseByPath(filePath, context)) {
            return;
        }
        // Only the tag named "default" is read from the threshold document.
        setThresholdByTagName(TAG_NAME_DEFAULT, getDocument());
    }

    /**
     * 根据XML输入流，解析并保存Document
     * @param xmlInputStream XML输入流
     * @param context 上下文对象
     * @return 解析成功返回true
     */
    public static boolean initXmlParseByPath(InputStream xmlInputStream, Context context) {
        // On any exception sDocument is not assigned and keeps the previous document. The result
        // is false only in that case, and the callers above then skip that document.
        boolean result = true;
        try {
            sDocument = XmlInsertUtils.parse(xmlInputStream);
        } catch (SAXException e) {
            result = false;
            Log.e(TAG, "[initXmlParseByPath] occur SAX error.");
        } catch (IOException e) {
            result = false;
            Log.e(TAG, "[initXmlParseByPath] occur io exception.");
        } catch (ParserConfigurationException e) {
            result = false;
            Log.e(TAG, "[initXmlParseByPath] parser configuration error.");
        }

        return result;
    }

    /**
     * 获取从XML文件,并解析出来的Document
     * @return xml文件对象
     */
    public static Document getDocument() {
        // Returns null until the first successful parse.
        return sDocument;
    }

    /**
     * Only the direct children of the first matching element are visited. For example, with
     * <default><a/>text<b><c/></b></default>, setThresholdItem gets a and b; the text node is
     * skipped and c is never reached.
     */
    private static void setThresholdByTagName(String tagName, Document singleDocument) {
        if (NullUtil.isNull(tagName) || singleDocument == null) {
            Log.e(TAG, "function thresholdByTagName input parameter is invalid.");
            return;
        }

        NodeList thresholdNodeList = singleDocument.getElementsByTagName(tagName);
        if (NullUtil.isNull(thresholdNodeList)) {
            Log.d(TAG, "defaultNodeList is null.");
            return;
        }

        //return first item
        Node currentAttrNode = thresholdNodeList.item(0);
        // item(0) returns null when the tag is absent, which is how a document with no "default"
        // tag ends here.
        if (currentAttrNode == null) {
            Log.d(TAG, "that is not one valid index, threshold file has no default tag.");
            return;
        }

        NodeList childNodeList = currentAttrNode.getChildNodes();
        if (NullUtil.isNull(childNodeList)) {
            Log.e(TAG, "childNodeList is null.");
            return;
        }
        int length = childNodeList.getLength();
        for (int itemIndex = 0; itemIndex < length; itemIndex++) {
            Node childNode = childNodeList.item(itemIndex);
            // This skips text, comment and other non-element children such as whitespace between
            // tags.
            if (!NullUtil.isNull(childNode) && childNode.getNodeType() == Document.ELEMENT_NODE) {
                Element childElement = Utils.safeTypeConvert(childNode, Element.class).orElse(null);
                if (childElement != null) {
                    ParametersUtils.setThresholdItem(childElement);
                }
            }
        }
    }
}
