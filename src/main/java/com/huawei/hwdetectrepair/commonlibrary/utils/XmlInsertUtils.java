package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用于对Xml 解析Feature 的一些设置
 */
public class XmlInsertUtils {
    private static final String TAG = XmlInsertUtils.class.getSimpleName();

    // The maximum number of entities can be expanded
    private static final int ENTITY_LIMIT_NUMBER = 200;

    /**
     * 私有构造函数，防止外部调用
     */
    private XmlInsertUtils() {
    }

    /**
     * 生成xml解析器SAXParser
     *
     * @return SAXParser-xml解析器
     * @throws ParserConfigurationException 异常
     * @throws SAXException 异常
     */
    public static SAXParser newSaxParser()
        throws ParserConfigurationException, SAXException {
        // sax parser
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // 已取白名单校验方式
        String setExternalGeneralEntities = UrlConfigUtils.getUrlFromAssetsByKey("externalGeneralEntitiesUrl");
        String setLoadExternalDTD = UrlConfigUtils.getUrlFromAssetsByKey("externalParameterEntitiesUrl");
        String setDisallowDoctype = UrlConfigUtils.getUrlFromAssetsByKey("disallowDoctypeDeclUrl");
        String setLoadExternalFeature = UrlConfigUtils.getUrlFromAssetsByKey("loadExternalDtdUrl");
        // Each feature is set on its own: one the factory rejects is only logged and skips only
        // itself, and a parser is still built below.
        // Feature names come from the assets URL config. A missing or empty value leaves that
        // feature at the factory default instead of failing.
        if (!TextUtils.isEmpty(setExternalGeneralEntities)) {
            setSaxFeature(factory, setExternalGeneralEntities, false);
        }
        if (!TextUtils.isEmpty(setLoadExternalDTD)) {
            setSaxFeature(factory, setLoadExternalDTD, false);
        }
        if (!TextUtils.isEmpty(setDisallowDoctype)) {
            // This feature is set to true, while the other features here are switched off.
            setSaxFeature(factory, setDisallowDoctype, true);
        }
        if (!TextUtils.isEmpty(setLoadExternalFeature)) {
            setSaxFeature(factory, setLoadExternalFeature, false);
        }
        // sax parser
        return factory.newSAXParser();
    }

    private static void setSaxFeature(SAXParserFactory factory, String name, boolean value) {
        try {
            factory.setFeature(name, value);
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "Parser configuration error.");
        } catch (SAXException e) {
            Log.e(TAG, "SAX analysis error.");
        }
    }

    /**
     * 生成xml的pull解析器
     *
     * @return 返回xml的pull解析器
     */
    public static XmlPullParser newPullParser() {
        // A new parser is built on each call, so the features set here apply only to the returned
        // instance.
        XmlPullParser mParser = Xml.newPullParser();

        // 取nexpull白名单校验方式
        String setExternalGeneralEntities = UrlConfigUtils.getUrlFromAssetsByKey("externalGeneralEntitiesUrl");
        String setLoadExternalDTD = UrlConfigUtils.getUrlFromAssetsByKey("externalParameterEntitiesUrl");
        String setDisallowDoctype = UrlConfigUtils.getUrlFromAssetsByKey("disallowDoctypeDeclUrl");
        // Only three features are set here, each on its own. A failed setFeature is logged at
        // debug level and skips only that feature.
        if (!TextUtils.isEmpty(setExternalGeneralEntities)) {
            setPullFeature(mParser, setExternalGeneralEntities, false);
        }
        if (!TextUtils.isEmpty(setLoadExternalDTD)) {
            setPullFeature(mParser, setLoadExternalDTD, false);
        }
        if (!TextUtils.isEmpty(setDisallowDoctype)) {
            setPullFeature(mParser, setDisallowDoctype, true);
        }

        return mParser;
    }

    private static void setPullFeature(XmlPullParser parser, String name, boolean value) {
        try {
            parser.setFeature(name, value);
        } catch (XmlPullParserException e) {
            Log.d(TAG, "XmlPullParser error");
        }
    }

    /**
     * xe级别解析字节流输入类型的xml
     *
     * @param stream 需要解析的xml文档
     * @return 解析xml后返回得到Document对象
     * @throws ParserConfigurationException xml解析异常
     * @throws IOException 流读写异常
     * @throws SAXException xml解析异常
     */
    public static Document parse(InputStream stream)
        throws ParserConfigurationException, IOException, SAXException {
        // Each call builds a new DocumentBuilder carrying the settings from getDocumentBuilder.
        return getDocumentBuilder().parse(stream);
    }

    /**
     * Xe级别解析File文件类型的xml
     *
     * @param file 需要解析的xml文件
     * @return 返回解析后得到的Document对象
     * @throws ParserConfigurationException xml解析异常
     * @throws IOException 流读写异常
     * @throws SAXException xml解析异常
     */
    public static Document parse(File file)
        throws ParserConfigurationException, IOException, SAXException {
        return getDocumentBuilder().parse(file);
    }

    /**
     * 创建documentBuilder对象。这样做做的目的是后期可能需要改动。只需要改这里的setFeature
     * 之后根据需要修改该方法
     *
     * @return DocumentBuilder对象
     * @throws ParserConfigurationException 解析异常
     */
    private static DocumentBuilder getDocumentBuilder()
        throws ParserConfigurationException {
        // xe level parser return document which could be revised the attribute
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // 使用白名单方式校验
        String setExternalGeneralEntities = UrlConfigUtils.getUrlFromAssetsByKey("externalGeneralEntitiesUrl");
        String setLoadExternalDTD = UrlConfigUtils.getUrlFromAssetsByKey("externalParameterEntitiesUrl");
        String setDisallowDoctype = UrlConfigUtils.getUrlFromAssetsByKey("disallowDoctypeDeclUrl");
        String setEntityExpansionLimit = UrlConfigUtils.getUrlFromAssetsByKey("entityExpansionLimitUrl");
        // Each setting is made on its own, so one the factory rejects skips only itself.
        if (!TextUtils.isEmpty(setExternalGeneralEntities)) {
            setDocumentFeature(factory, setExternalGeneralEntities, false);
        }
        if (!TextUtils.isEmpty(setLoadExternalDTD)) {
            setDocumentFeature(factory, setLoadExternalDTD, false);
        }
        if (!TextUtils.isEmpty(setDisallowDoctype)) {
            setDocumentFeature(factory, setDisallowDoctype, true);
        }
        try {
            if (!TextUtils.isEmpty(setEntityExpansionLimit)) {
                // This is passed as an attribute rather than a feature, with ENTITY_LIMIT_NUMBER
                // (200) as its value. An IllegalArgumentException for an unsupported name is
                // logged and ignored.
                factory.setAttribute(setEntityExpansionLimit, ENTITY_LIMIT_NUMBER);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "occur illegal argument error.");
        }
        // newDocumentBuilder can still throw ParserConfigurationException, which reaches the parse
        // callers.
        return factory.newDocumentBuilder();
    }

    private static void setDocumentFeature(DocumentBuilderFactory factory, String name, boolean value) {
        try {
            factory.setFeature(name, value);
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "occur parser configuration error.");
        }
    }
}
