/*
 * Parses an XML stream of fault event descriptions into a list of FaultItem objects, each holding
 * an event ID and the description values found under its FaultDescriptions element. A single
 * pull-parser loop walks the events. Small static helpers take the current state (two gating
 * flags, the FaultItem being built and the current description list) and return its new value, so
 * the loop's local variables are the only shared state. Nothing is collected until an
 * EventFaultDescriptions start tag and then a start tag named rootName have both been seen, and
 * the rootName end tag stops the loop. Parse and I/O errors are logged and give an empty list.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * event description xml config file parser
 */
public class EventDescriptionParser {
    private static final String CODE_FORMAT_UTF8 = "UTF-8";
    private static final String XML_EVENT_DESCRIPTION_TAG = "EventFaultDescriptions";
    private static final String XML_FAULT_DESCRIPTION_ELEMENT = "FaultDescriptions";
    private static final String XML_EVENT_ELEMENT = "Event";
    private static final String XML_ID_ELEMENT = "ID";
    private static final String XML_DESCRIPTION_ELEMENT = "description";
    private static final int INIT_LIST_SIZE = 10;
    private static final String TAG = "EventDescriptionParser";

    private EventDescriptionParser() {
    }

    /**
     * get event description list.
     * @param inputStream xml file stream
     * @param rootName root element name in xml file
     * @return list of event description
     */
    public static List<FaultItem> getEventDescriptionList(InputStream inputStream, String rootName) {
        // Malformed XML and read failures are logged and replaced by an immutable empty list, so a
        // caller sees the same result as for a file with no events.
        List<FaultItem> list;
        try {
            list = getEventDescriptionListWithThrows(inputStream, rootName);
        } catch (XmlPullParserException e) {
            list = Collections.emptyList();
            Log.e(TAG, "XML parser false.");
        } catch (IOException e) {
            list = Collections.emptyList();
            Log.e(TAG, "file IO error.");
        }
        return list;
    }

    private static List<FaultItem> getEventDescriptionListWithThrows(
            InputStream inputStream, String rootName) throws XmlPullParserException, IOException {
        // A null stream or root name gives an empty immutable list instead of an exception.
        if (inputStream == null || rootName == null) {
            Log.w(TAG, "getEventDescriptionList input is null");
            return Collections.emptyList();
        }
        List<FaultItem> eventDescriptionList = null;
        XmlPullParser xmlParser = XmlInsertUtils.newPullParser();
        xmlParser.setInput(inputStream, CODE_FORMAT_UTF8);
        // Right after setInput the parser reports START_DOCUMENT, and that case is where the
        // result list is created.
        int evtType = xmlParser.getEventType();
        boolean endParse = false;
        // isNeedTag and isGarbage are one-way latches. isNeedTag clears on the first
        // EventFaultDescriptions start tag, and isGarbage clears only on a rootName start tag seen
        // after that; once cleared, neither is set again.
        boolean isNeedTag = true;
        boolean isGarbage = true;
        FaultItem faultItem = null;
        ArrayList<String> descriptionList = null;
        while (evtType != XmlPullParser.END_DOCUMENT && !endParse) {
            switch (evtType) {
                case XmlPullParser.START_DOCUMENT:
                    eventDescriptionList = new ArrayList<>(INIT_LIST_SIZE);
                    break;
                case XmlPullParser.START_TAG:
                    // isNeedTag is updated before isGarbage, so a rootName equal to
                    // EventFaultDescriptions clears both flags on the same tag.
                    isNeedTag = isNeedTag(XML_EVENT_DESCRIPTION_TAG, xmlParser, isNeedTag);
                    isGarbage = isGarbage(rootName, xmlParser, isNeedTag, isGarbage);
                    if (!isGarbage && !isNeedTag) {
                        // Example with rootName "Events":
                        // <EventFaultDescriptions><Events><Event><ID>e1</ID><FaultDescriptions><description
                        // v="d1"/></FaultDescriptions></Event></Events></EventFaultDescriptions>
                        // yields one FaultItem with id e1 and suggestions [d1].
                        faultItem = getFaultItem(faultItem, xmlParser);
                        descriptionList = getStrings(descriptionList, xmlParser);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // End tags seen before both gates open are ignored, so closing logic runs only
                    // inside the rootName element.
                    if (isGarbage || isNeedTag) {
                        break;
                    }
                    // Closing FaultDescriptions attaches the collected list to the item. Closing
                    // Event appends the item and resets it to null, so an ID tag before the next
                    // Event start is not applied to it.
                    faultItem = getFaultItem(eventDescriptionList, faultItem, descriptionList, xmlParser);
                    // Closing the rootName element ends the loop, so nothing after it is read.
                    endParse = isEndParse(rootName, isNeedTag, endParse, xmlParser);
                    break;
                default:
                    break;
            }
            evtType = xmlParser.next();
        }
        return eventDescriptionList;
    }

    private static boolean isEndParse(
            String rootName, boolean isNeedTag, boolean endParse, XmlPullParser xmlParser) {
        if (rootName.equals(xmlParser.getName()) && !isNeedTag) {
            endParse = true;
        }
        return endParse;
    }

    private static boolean isNeedTag(String eventDescriptionTag, XmlPullParser xmlParser, boolean isNeedTag) {
        if (eventDescriptionTag.equals(xmlParser.getName()) || !isNeedTag) {
            isNeedTag = false;
        } else {
            isNeedTag = true;
        }
        return isNeedTag;
    }

    private static boolean isGarbage(String rootName, XmlPullParser xmlParser, boolean isNeedTag, boolean isGarbage) {
        if (rootName.equals(xmlParser.getName()) && (!isNeedTag)) {
            isGarbage = false;
        }
        return isGarbage;
    }

    /**
     * An Event start tag begins a new item. An ID start tag sets the id from nextText, which moves
     * the parser onto the ID end tag, so the loop's next() skips that end tag. An ID with no open
     * item is ignored.
     */
    private static FaultItem getFaultItem(
            FaultItem faultItem, XmlPullParser xmlParser) throws XmlPullParserException, IOException {
        if (XML_EVENT_ELEMENT.equals(xmlParser.getName())) {
            faultItem = new FaultItem();
        }
        if (XML_ID_ELEMENT.equals(xmlParser.getName()) && faultItem != null) {
            faultItem.setFaultItemId(xmlParser.nextText());
        }
        return faultItem;
    }

    private static FaultItem getFaultItem(List<FaultItem> eventDescriptionList, FaultItem faultItem,
                                          ArrayList<String> descriptionList, XmlPullParser xmlParser) {
        if (XML_FAULT_DESCRIPTION_ELEMENT.equals(xmlParser.getName()) && faultItem != null) {
            faultItem.setResolutionSuggestions(descriptionList);
        }
        if (XML_EVENT_ELEMENT.equals(xmlParser.getName()) && faultItem != null && eventDescriptionList != null) {
            eventDescriptionList.add(faultItem);
            faultItem = null;
        }
        return faultItem;
    }

    /**
     * A FaultDescriptions start tag begins a fresh list. Each description tag then adds the value
     * of its first attribute, whatever that attribute is named.
     */
    private static ArrayList<String> getStrings(ArrayList<String> descriptionList, XmlPullParser xmlParser) {

        if (XML_FAULT_DESCRIPTION_ELEMENT.equals(xmlParser.getName())) {
            descriptionList = new ArrayList<>(INIT_LIST_SIZE);
        }
        if (XML_DESCRIPTION_ELEMENT.equals(xmlParser.getName()) && descriptionList != null) {
            descriptionList.add(xmlParser.getAttributeValue(0));
        }
        return descriptionList;
    }
}
