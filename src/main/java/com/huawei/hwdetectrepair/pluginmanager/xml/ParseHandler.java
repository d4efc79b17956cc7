/*
 * Turns SAX events into a list of T records: start and end events go to one current T, and when
 * that object's endElement reports a finished record, it is appended and a new one is built from
 * the stored class. The list is never cleared, so one handler gathers records across every parse
 * it is given, and XmlParser returns that list through getData.
 */
package com.huawei.hwdetectrepair.pluginmanager.xml;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseHandler<T extends XmlElement> extends DefaultHandler {
    private static final String TAG = "ParseHandler";
    private static final int INIT_CAPACITY = 16;

    private List<T> mList = new ArrayList<>(INIT_CAPACITY);
    private T mCurrent;
    private Class<T> mClass;

    /**
     * Construction.
     *
     * @param type Xml type
     * @throws InstantiationException for instantiate current
     * @throws IllegalAccessException for instantiate current
     */
    public ParseHandler(Class<T> type) throws InstantiationException, IllegalAccessException {
        mClass = type;
        // Built up front so that the first startElement already has a target; a type without an
        // accessible no-argument constructor makes this constructor throw.
        mCurrent = type.newInstance();
    }

    @Override
    public void startElement(String uri, String localName, String qualName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qualName, attributes);
        mCurrent.startElement(uri, localName, qualName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qualName) throws SAXException {
        super.endElement(uri, localName, qualName);
        if (mCurrent.endElement(uri, localName, qualName)) {
            // Storing the object and then replacing it keeps each list entry a separate instance
            // that later events don't touch.
            mList.add(mCurrent);
            try {
                mCurrent = mClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                Log.e(TAG, "InstantiationException | IllegalAccessException");
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
    }

    /**
     * get data.
     *
     * @return xml element list
     */
    public List<T> getData() {
        return mList;
    }
}
