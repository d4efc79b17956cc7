package com.huawei.hwdetectrepair.pluginmanager.xml;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;

public class XmlParser {
    // Double check lock, so the static is NOT final
    private static volatile XmlParser sInstance;

    private static final String TAG = "XmlParser";

    private SAXParser mSaxParser;

    private XmlParser(Context context) {
        // If construction fails, mSaxParser stays null, parse calls return an empty list and
        // the instance is not kept as the singleton.
        try {
            // Get an XML parser from the SAXParserFactory factory.
            mSaxParser = XmlInsertUtils.newSaxParser(context);
        } catch (ParserConfigurationException | SAXException exception) {
            Log.e(TAG, "ParserConfigurationException | SAXException");
        }
    }

    /**
     * Get instance.
     *
     * @param context context
     * @return XmlParser
     */
    public static XmlParser getInstance(Context context) {
        if (sInstance == null) {
            synchronized (XmlParser.class) {
                if (sInstance == null) {
                    // The application context is stored so the singleton does not hold on to an
                    // Activity; the context passed on the first call fixes the configuration for
                    // every later caller.
                    XmlParser parser = new XmlParser(context.getApplicationContext());
                    if (parser.mSaxParser == null) {
                        return parser;
                    }
                    sInstance = parser;
                }
            }
        }
        return sInstance;
    }

    /**
     * Public API to parse the given {@link File} with the given {@link ParseHandler}.
     *
     * @param file filePath
     * @param handler Supplied DefaultHandler which controls the parse operation.
     * @param <T> Xml type
     * @return Xml Element list
     */
    public <T extends XmlElement> List<T> parse(File file, ParseHandler<T> handler) {
        if (mSaxParser == null) {
            return Collections.emptyList();
        }
        try {
            // A single SAXParser is shared by all callers and is not synchronized, so concurrent
            // parse calls are not supported.
            mSaxParser.parse(file, handler);
            return handler.getData();
        } catch (SAXException | IOException exception) {
            Log.e(TAG, "SAXException | IOException");
        }
        return Collections.emptyList();
    }

    /**
     * Public API to parse the contents of the file with the specified SaxParser.
     *
     * @param inputStream InputStream the Inputstream to parse
     * @param handler Supplied DefaultHandler which controls the parse operation.
     * @param <T> Xml type
     * @return Xml Element list
     */
    public <T extends XmlElement> List<T> parse(InputStream inputStream, ParseHandler<T> handler) {
        if (mSaxParser == null) {
            return Collections.emptyList();
        }
        try {
            // The caller owns the stream; this method does not close it.
            mSaxParser.parse(inputStream, handler);
            return handler.getData();
        } catch (SAXException | IOException exception) {
            Log.e(TAG, "SAXException | IOException");
        }
        return Collections.emptyList();
    }
}
