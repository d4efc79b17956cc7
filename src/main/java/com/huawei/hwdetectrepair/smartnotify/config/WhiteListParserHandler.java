package com.huawei.hwdetectrepair.smartnotify.config;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * white list config parsing controller
 *
 */
public class WhiteListParserHandler extends DefaultHandler {
    /**
     * Default string builder size
     */
    private static final int STRING_BUILDER_SIZE = 16;

    /**
     * item in Xml.
     */
    private static final String XML_TAG_ITEM = "item";

    /**
     * whitelistName in Xml.
     */
    private static final String XML_TAG_WHITELISTNAME = "whitelistName";

    /**
     * white list in Xml.
     */
    private static final String XML_TAG_WHITELIST = "whitelist";

    /**
     * Index of the first attribute
     */
    private static final int XML_INDEX_EVENT_ID = 0;

    /**
     * Str builder.
     */
    private StringBuilder mStrBuilder = null;

    /**
     * The white list to be read.
     */
    private List<String> mWhiteList;

    /**
     * The name of the white list to be read.
     */
    private String mWhiteListName = null;

    /**
     * Is the element you want to read.
     */
    private boolean mIsSelectedEvent = false;

    /**
     * Construction method.
     *
     * @param whiteList whiteList
     * @param name name
     */
    public WhiteListParserHandler(List<String> whiteList, String name) {
        this.mWhiteList = whiteList;
        this.mStrBuilder = new StringBuilder(STRING_BUILDER_SIZE);
        this.mWhiteListName = name;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // check white list name.
        if (XML_TAG_WHITELIST.equals(qName)) {
            // Only the attribute at index 0 is checked, so whitelistName must be the first
            // attribute of a whitelist element. A matching name in any other position leaves that
            // list unselected.
            String qname = attributes.getQName(XML_INDEX_EVENT_ID);
            String id = attributes.getValue(XML_INDEX_EVENT_ID);
            if (qname != null && XML_TAG_WHITELISTNAME.equals(qname)
                    && id != null && id.equals(mWhiteListName)) {
                mIsSelectedEvent = true;
            }
        }
        // The text buffer is cleared at every start tag, so an item's text holds only the
        // characters that follow its own opening tag.
        this.mStrBuilder.setLength(XML_INDEX_EVENT_ID);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (qName != null) {
            // Check whether to stop reading data
            if (qName.equals(XML_TAG_WHITELIST)) {
                mIsSelectedEvent = false;
            }
            if (!mIsSelectedEvent) {
                return;
            }
            // add white list item.
            switch (qName) {
                case XML_TAG_ITEM:
                    // The buffered text is added untrimmed. Duplicate items are kept, and an empty
                    // item adds an empty string.
                    this.mWhiteList.add(this.mStrBuilder.toString());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
        super.characters(chars, start, length);
        // SAX may split one text node across several calls, so chunks are appended rather than
        // replacing each other.
        this.mStrBuilder.append(chars, start, length);
    }
}
