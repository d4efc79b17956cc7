/*
 * Looks up a string by key in the XML asset urlConfig.xml. Each call opens the asset through the
 * application context, pull-parses it, and returns the value attribute of the first start tag
 * whose name attribute equals the key. An I/O or parse error, or a key that no tag names, gives an
 * empty string. Nothing is cached, so the file is parsed again on every call.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Xml;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 这里读取URL配置文件
 */
public class UrlConfigUtils {
    /**
     * 中国服务器 key
     */
    public static final String KEY_CHINA_SERVER_URL = "keyChinaServerUrl";

    /**
     * 海外服务器 key
     */
    public static final String KEY_ABROAD_CONNECT = "keyAbroadServerUrl";

    /**
     * 隐私政策 key
     */
    public static final String KEY_PRIVACY_POLICYURL = "keyPrivacyPolicyUrl";

    /**
     * 德国服务器
     */
    public static final String KEY_GERMANY_SERVER_URL = "keyGermanyServerUrl";

    /**
     * 新加坡服务器
     */
    public static final String KEY_SINGAPORE_SERVER_URL = "keySingaporeServerUrl";

    /**
     * 墨西哥服务器
     */
    public static final String KEY_MEXICO_SERVER_URL = "keyMexicoServerUrl";

    /**
     * 俄罗斯服务器
     */
    public static final String KEY_RUSSIAN_SERVER_URL = "keyRussianServerUrl";

    /**
     * assets文件夹目录 key
     */
    public static final String KEY_ASSET_PATH = "assetPath";

    /**
     * 检测工具的URL key
     */
    public static final String KEY_DISALLOW_DOC_TYPE_DECL_URL =
        "disallowDoctypeDeclUrl";

    /**
     * 检测工具的URL key
     */
    public static final String KEY_EXTERNAL_GENERAL_ENTITIES_URL =
        "externalGeneralEntitiesUrl";

    /**
     * 检测工具的URL key
     */
    public static final String KEY_EXTERNAL_PARAMETER_ENTITIES_URL =
        "externalParameterEntitiesUrl";

    /**
     * 检测工具的URL key
     */
    public static final String KEY_LOAD_EXTERNAL_DTD_URL = "loadExternalDtdUrl";

    /**
     * 检测工具的URL key
     */
    public static final String KEY_ENTITY_EXPANSION_LIMIT_URL =
        "entityExpansionLimitUrl";

    /**
     * 智能提醒的配置文件URL key
     */
    public static final String KEY_SMART_NOTIFY_CONFIG_FILE_URL =
        "smartNotifyConfigFileUrl";

    /**
     * hilink 字符串URL key
     */
    public static final String KEY_HI_LINK_STR_URL = "hiLinkStrUrl";

    /**
     * These keys are likewise matched against the name attribute of tags in urlConfig.xml.
     */
    public static final String KEY_HIVIEW_PROVIDER_URI = "hiviewProviderUri";

    public static final String KEY_APP_INFO_CHECK_URL = "appInfoCheckUrl";

    public static final String KEY_THIRD_APP_CHECK_URL = "thirdAppCheckUrl";

    public static final String KEY_CONTACT_US_URL = "contactUsUrl";

    public static final String KEY_CONSUMER_HUAWEI_CN_URL = "consumerHuaweiCnUrl";

    public static final String KEY_CONSUMER_HUAWEI_PRIVACY_URL = "consumerHuaweiPrivacyUrl";

    public static final String KEY_CONSUMER_HUAWEI_CCPCE_URL = "consumerHuaweiCcpceUrl";

    private static final String FILE_NAME = "urlConfig.xml";

    private static final String DEFAULT_CHARSET = "utf-8";

    /**
     * Attribute names read from each start tag: the key is compared with name, and the result is
     * taken from value.
     */
    private static final String URL_NAME = "name";

    private static final String URL_VALUE = "value";

    private UrlConfigUtils() {
    }

    /**
     * 读取 URL 配置文件
     *
     * @param key key
     * @return 返回一个 url
     */
    public static String getUrlFromAssetsByKey(String key) {
        return loadAssets(key);
    }

    private static String loadAssets(String key) {
        // BaseApplication must already hold an application context before any lookup.
        AssetManager assetManager = BaseApplication.getAppContext().getAssets();
        String urlValue = "";
        // try-with-resources closes the asset stream; parseXml closes the same stream as well.
        try (InputStream inStream = assetManager.open(FILE_NAME)) {
            urlValue = parseXml(inStream, key);
        } catch (IOException e) {
            Log.e("loadAssets", "load asset failed.");
        }
        return urlValue;
    }

    private static String parseXml(InputStream inStream, String key) {
        String urlValue = "";
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(inStream, DEFAULT_CHARSET);
            int eventType = xmlPullParser.getEventType();
            // Walks parser events until END_DOCUMENT or until a start tag gives a non-empty value.
            // Example: with key "contactUsUrl", a tag with name="contactUsUrl" and value="x" sets
            // urlValue to "x", and the loop breaks before reading further.
            while (true) {
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (eventType == XmlPullParser.START_TAG) {
                    urlValue = parseStartTag(xmlPullParser, key);
                }
                // Non-start events leave urlValue as the last start tag set it, which is empty
                // unless that tag matched.
                if (!TextUtils.isEmpty(urlValue)) {
                    break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("parseXml", "load xml error.");
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Log.e("parseXml", "inStream close error.");
                }
            }

        }
        return urlValue;
    }

    /**
     * Attributes are read in the tag's own namespace, and an empty key never matches. If a tag
     * matches but has no value attribute, the null result does not stop the scan, and later start
     * tags reset the result.
     */
    private static String parseStartTag(XmlPullParser xmlPullParser, String key) {
        if (xmlPullParser == null
            || TextUtils.isEmpty(key)) {
            return "";
        }
        String namespace = xmlPullParser.getNamespace();
        String compareKey = xmlPullParser.getAttributeValue(namespace, URL_NAME);

        if (key.equals(compareKey)) {
            return xmlPullParser.getAttributeValue(namespace, URL_VALUE);
        }
        return "";
    }
}
