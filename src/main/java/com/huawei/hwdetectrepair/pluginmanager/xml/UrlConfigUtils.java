/*
 * Looks up one string in the app's urlConfig.xml asset by key. The file is opened and pull-parsed
 * until the first start tag whose name attribute equals the key and whose value attribute is
 * non-empty, and that value is returned. Nothing is cached, so every call reopens and rescans the
 * file. The constants are the keys callers pass in, and XmlInsertUtils uses four of them to fetch
 * SAX feature names.
 */
package com.huawei.hwdetectrepair.pluginmanager.xml;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UrlConfigUtils {
    /**
     * Consumer url key.
     */
    public static final String KEY_CONSUMER_HUAWEI_URL = "consumerHuaweiUrl";

    /**
     * Consumer CCPCE url key.
     */
    public static final String KEY_CONSUMER_HUAWEI_CCPCE_URL = "consumerHuaweiCcpceUrl";

    /**
     * Consumer cn url key.
     */
    public static final String KEY_CONSUMER_HUAWEI_CN_URL = "consumerHuaweiCnUrl";

    /**
     * Consumer privacy url key.
     */
    public static final String KEY_CONSUMER_HUAWEI_PRIVACY_URL = "consumerHuaweiPrivacyUrl";

    /**
     * China server url key.
     */
    public static final String KEY_CHINA_SERVER_URL = "keyChinaServerUrl";

    /**
     * Abroad server url key.
     */
    public static final String KEY_ABROAD_CONNECT = "keyAbroadServerUrl";

    /**
     * Privacy policy url key.
     */
    public static final String KEY_PRIVACY_POLICYURL = "keyPrivacyPolicyUrl";

    /**
     * Contact Us url key.
     */
    public static final String KEY_CONTACT_US_URL = "contactUsUrl";

    /**
     * Contact us prompt.
     */
    public static final String KEY_CONTACT_US = "contactUs";

    /**
     * Third-party APP informed url.
     */
    public static final String KEY_THIRD_APP_CHECK_URL = "thirdAppCheckUrl";

    /**
     * Check the version updates of the Url.
     */
    public static final String KEY_APP_INFO_CHECK_URL = "appInfoCheckUrl";
    /**
     * thec220 camopt url.
     */
    public static final String KEY_THEC_CAMOTP_URL = "thecCamOtpUrl";

    /**
     * notify config from server url
     */
    public static final String KEY_SMART_NOTIFY_CONFIGFILE_TEST_URL = "smartNotifyConfigFileTestUrl";
    /**
     * germany server url.
     */
    public static final String KEY_GERMANY_SERVER_URL = "keyGermanyServerUrl";

    /**
     * singapore server url.
     */
    public static final String KEY_SINGAPORE_SERVER_URL = "keySingaporeServerUrl";

    /**
     * mexico server url.
     */
    public static final String KEY_MEXICO_SERVER_URL = "keyMexicoServerUrl";

    /**
     * russia server url.
     */
    public static final String KEY_RUSSIAN_SERVER_URL = "keyRussianServerUrl";

    /**
     * Entity Expansion Limit url.
     */
    public static final String KEY_ENTITY_EXPANSION_LIMIT_URL = "entityExpansionLimitUrl";

    /**
     * OAuth URL.
     */
    public static final String KEY_OAUTH_URL = "oAuthUrl";

    /**
     * External general entities feature url.
     */
    public static final String KEY_EXTERNAL_GENERAL_ENTITIES_URL = "externalGeneralEntitiesUrl";

    /**
     * External parameter entities feature url.
     */
    public static final String KEY_EXTERNAL_PARAMETER_ENTITIES_URL = "externalParameterEntitiesUrl";

    /**
     * Disallow doctype declaration feature url.
     */
    public static final String KEY_DISALLOW_DOCTYPE_DECL_URL = "disallowDoctypeDeclUrl";

    /**
     * Load external DTD feature url.
     */
    public static final String KEY_LOAD_EXTERNAL_DTD_URL = "loadExternalDtdUrl";

    /**
     * Asset path.
     */
    public static final String KEY_ASSET_PATH = "assetPath";

    /**
     * urlConfig.xml url name.
     */
    public static final String URL_NAME = "name";

    /**
     * urlConfig.xml url.
     */
    public static final String URL_VALUE = "value";

    /**
     * Opened by name from the assets root on each lookup.
     */
    public static final String FILE_NAME = "urlConfig.xml";

    public static final String DEFAULT_CHARSET = "utf-8";

    private static final String TAG = "UrlConfigUtils";

    private UrlConfigUtils() {

    }

    /**
     * Withdrawal url from assets.
     *
     * @param context context
     * @param key parameter key
     * @return url
     */
    public static Optional<String> getUrlFromAssetsByKey(Context context, String key) {
        // Only a null context or key gives an empty Optional; otherwise the result comes from
        // loadAssets and is present, holding "" when the asset can't be opened or no element
        // matches.
        if ((context == null) || (key == null)) {
            return Optional.empty();
        }

        // ergodic Xml
        return loadAssets(context, key);
    }

    private static Optional<String> loadAssets(Context context, String key) {
        AssetManager manager = context.getAssets();
        InputStream stream = null;
        // Starts as "" so that a failure to open the asset still yields a present Optional holding
        // an empty string instead of an exception.
        String value = "";
        try {
            stream = manager.open(FILE_NAME);
            value = parseXml(stream, key);

        } catch (IOException exception) {
            Log.e("loadAssets", "load asset failed.");

        } finally {
            // Runs even when open throws; stream is then still null and closeStream skips it.
            closeStream(stream);
        }
        return Optional.of(value);
    }

    private static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException exception) {
                Log.e(TAG, "IOException");
            }
        }
    }

    private static String parseXml(InputStream inputStream, String key) {
        String value = "";
        XmlPullParser parser = Xml.newPullParser();
        try {
            // Reads the bytes as UTF-8.
            parser.setInput(inputStream, DEFAULT_CHARSET);
            int eventType = parser.getEventType();
            // Walks events until the document ends or a match is found; a parse or read error ends
            // the walk early and returns whatever value held at that point, usually "".
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Each start tag overwrites value, so only the tag just checked counts, and a
                    // non-matching tag resets it to "".
                    value = parseStartTag(parser, key);
                }
                // The first non-empty match wins: with two elements named oAuthUrl holding "a" and
                // then "b", the result is "a". A matching element with an empty value is passed
                // over and the search goes on.
                if (!TextUtils.isEmpty(value)) {
                    break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException | IOException exception) {
            Log.e("parseXml", "load xml error.");

        } finally {
            // The stream is closed here and again in the finally block of loadAssets.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("parseXml", "inStream close error.");
                }
            }
        }
        return value;
    }

    /**
     * Checks only the name and value attributes of the current start tag, not the tag's own name,
     * so any element type can carry an entry.
     */
    private static String parseStartTag(XmlPullParser parser, String key) {
        if (parser == null || TextUtils.isEmpty(key)) {
            return "";
        }
        String value = "";
        // Attributes are looked up in the namespace of the current element.
        String name = parser.getNamespace();
        if (key.equals(parser.getAttributeValue(name, URL_NAME))) {
            value = parser.getAttributeValue(name, URL_VALUE);
        }
        return value;
    }
}
