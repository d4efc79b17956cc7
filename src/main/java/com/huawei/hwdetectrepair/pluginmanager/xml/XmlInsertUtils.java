/*
 * Builds the SAX parser used by XmlParser and sets factory features whose names are read from
 * urlConfig.xml: external general entities, external parameter entities and external DTD loading
 * are switched off, and DOCTYPE declarations are disallowed. The feature names are data, so a key
 * missing from the asset leaves that feature at the factory's default.
 */
package com.huawei.hwdetectrepair.pluginmanager.xml;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class XmlInsertUtils {
    private static final String TAG = "XmlInsertUtils";

    private XmlInsertUtils() {
    }

    /**
     * A null context skips every feature and returns a parser from the default factory. Each key
     * lookup reopens and rescans the asset, so this reads it four times. Errors from newSAXParser
     * itself propagate to the caller.
     */
    static SAXParser newSaxParser(Context context) throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        if (context != null) {
            String externalGeneralEntitiesUrl = UrlConfigUtils.getUrlFromAssetsByKey(context,
                UrlConfigUtils.KEY_EXTERNAL_GENERAL_ENTITIES_URL).orElse(null);
            String externalParameterEntitiesUrl = UrlConfigUtils.getUrlFromAssetsByKey(context,
                UrlConfigUtils.KEY_EXTERNAL_PARAMETER_ENTITIES_URL).orElse(null);
            String disallowDoctypeDeclUrl = UrlConfigUtils.getUrlFromAssetsByKey(context,
                UrlConfigUtils.KEY_DISALLOW_DOCTYPE_DECL_URL).orElse(null);
            String loadExternalDtdUrl = UrlConfigUtils.getUrlFromAssetsByKey(context,
                UrlConfigUtils.KEY_LOAD_EXTERNAL_DTD_URL).orElse(null);
            // Failures are logged and not rethrown; each feature is set on its own, so an
            // unsupported feature skips only itself and a parser is still built.
            if (!TextUtils.isEmpty(externalGeneralEntitiesUrl)) {
                setFeatureLogged(factory, externalGeneralEntitiesUrl, false);
            }
            if (!TextUtils.isEmpty(externalParameterEntitiesUrl)) {
                setFeatureLogged(factory, externalParameterEntitiesUrl, false);
            }
            if (!TextUtils.isEmpty(disallowDoctypeDeclUrl)) {
                // This is the only feature passed true; the other three are passed false.
                setFeatureLogged(factory, disallowDoctypeDeclUrl, true);
            }
            if (!TextUtils.isEmpty(loadExternalDtdUrl)) {
                setFeatureLogged(factory, loadExternalDtdUrl, false);
            }
        }
        return factory.newSAXParser();
    }

    private static void setFeatureLogged(SAXParserFactory factory, String name, boolean value) {
        try {
            // Features are set on the factory before newSAXParser runs at the end of newSaxParser,
            // so the parser built there is created with them.
            factory.setFeature(name, value);
        } catch (ParserConfigurationException exception) {
            Log.e(TAG, "Parser configuration error.");
        } catch (SAXException exception) {
            Log.e(TAG, "SAX analysis error.");
        }
    }
}
