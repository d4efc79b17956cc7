package com.huawei.hwdetectrepair.pluginmanager.xml;

import org.xml.sax.Attributes;

/**
 * Implemented by types that ParseHandler fills from SAX events; implementations need a no-argument
 * constructor because the handler creates them by reflection.
 */
public interface XmlElement {
    /**
     * Callback before analyzing XML.
     *
     * @param uri Namespace URI
     * @param localName Local Name
     * @param qName Qualified Name
     * @param attributes Specified or defaulted attribute
     */
    void startElement(String uri, String localName, String qName, Attributes attributes);

    /**
     * Callback after analyzing XML.
     *
     * @param uri Namespace URI
     * @param localName Local Name
     * @param qName Qualified Name
     * @return parsing result
     */
    boolean endElement(String uri, String localName, String qName);

    /**
     * Characters between tags.
     *
     * @param ch characters array
     * @param start start array index to be read
     * @param length character length to be read
     */
    void characters(char[] ch, int start, int length);

}
