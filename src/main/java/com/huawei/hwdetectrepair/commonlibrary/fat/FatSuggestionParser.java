/*
 * Streams an XML document with a pull parser and builds FaultItem objects for one named group of
 * events inside the EventSolutions section. Two flags gate the scan: nothing is collected until an
 * EventSolutions start tag and then the target group's start tag have been seen, and the loop
 * stops at the group's end tag. Inside the group, start tags create one item per Event, read its
 * ID text and gather solution attribute values under Solutions. End tags attach the gathered
 * values to the item and add the item to the result when its Event closes.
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
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * FatSuggestionParser parse FaultItem directly from xml file
 */
public class FatSuggestionParser {
    private static final String TAG = "FatSuggestionParser";
    private static final String CODE_FORMAT_UTF8 = "UTF-8";
    private static final String XML_EVENT_ELEMENT = "Event";
    private static final String XML_EVENT_SOLUTION_TAG = "EventSolutions";
    private static final String XML_SOLUTIONS_ELEMENT = "Solutions";
    private static final String XML_ID_ELEMENT = "ID";
    private static final String XML_SOLUTION_ELEMENT = "solution";
    private static final int INIT_LIST_SIZE = 10;

    private FatSuggestionParser() {
    }

    /**
     * get list from xml
     *
     * @param inputStream  xml file stream
     * @param targetEvents tag name of the target event group
     * @return List of fault items
     */
    public static List<FaultItem> getEventSolutionList(InputStream inputStream, String targetEvents) {
        List<FaultItem> faultItemList;
        try {
            // A parse or read failure part-way drops the items already found and returns an
            // immutable empty list.
            faultItemList = getEventSolutionListWithThrows(inputStream, targetEvents);
        } catch (XmlPullParserException xmlPullParserException) {
            faultItemList = Collections.emptyList();
            Log.e(TAG, "XML parser false.");
        } catch (IOException ioException) {
            faultItemList = Collections.emptyList();
            Log.e(TAG, "file IO error.");
        }
        return faultItemList;
    }

    private static List<FaultItem> getEventSolutionListWithThrows(InputStream inputStream, String targetEvents)
            throws XmlPullParserException, IOException {
        FaultItem faultItem = null;
        ArrayList<String> resolutionSuggestions = null;

        List<FaultItem> faultItemList = new ArrayList<>(INIT_LIST_SIZE);

        // Null input returns a new empty mutable list without creating a parser.
        if (inputStream == null || targetEvents == null) {
            Log.w(TAG, "getEventSolutionList input is null");
            return faultItemList;
        }

        XmlPullParser xmlPullParser = XmlInsertUtils.newPullParser();

        xmlPullParser.setInput(inputStream, CODE_FORMAT_UTF8);

        int eventType = xmlPullParser.getEventType();
        // Both flags start true, meaning not yet inside; each only ever changes from true to
        // false.
        boolean isEventSolutionStart = true;
        boolean isTreeTypeStart = true;
        boolean isParseFinish = false;

        while (eventType != XmlPullParser.END_DOCUMENT && !isParseFinish) {
            switch (eventType) {
                // Once an EventSolutions start tag is seen, the first flag stays false. The target
                // group counts only when it opens after that, so a same-named tag earlier in the
                // file is ignored. From the group's own start tag onward, every start tag goes to
                // both update helpers.
                case XmlPullParser.START_TAG:
                    // Open EventSolutionStart flag
                    isEventSolutionStart =
                            !XML_EVENT_SOLUTION_TAG.equals(xmlPullParser.getName()) && isEventSolutionStart;
                    // Open TreeTypeStart flag
                    if (targetEvents.equals(xmlPullParser.getName()) && !isEventSolutionStart) {
                        isTreeTypeStart = false;
                    }
                    // Open single TreeType element flag
                    if (!isTreeTypeStart && !isEventSolutionStart) {
                        faultItem = updateFaultItemOfStartTag(xmlPullParser, faultItem);
                        resolutionSuggestions = updateRuleSuggestsOfStartTag(xmlPullParser, resolutionSuggestions);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // End tags before the target group opens are skipped.
                    if (isTreeTypeStart || isEventSolutionStart) {
                        break;
                    }
                    // The helper returns the item still being built, or empty after its Event
                    // closes so the next Event starts fresh.
                    faultItem =
                            updateFaultItemOfEndTag(xmlPullParser, resolutionSuggestions, faultItem, faultItemList).orElse(null);

                    // Closing the target group ends the scan and later groups are never read. For
                    // example, with target Battery, an EventSolutions section holding a Battery
                    // group with one Event whose ID is e1 and whose Solutions hold one solution
                    // with attribute s1 yields one item, e1, with suggestions [s1].
                    isParseFinish = targetEvents.equals(xmlPullParser.getName());
                    break;
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }
        return faultItemList;
    }

    private static FaultItem updateFaultItemOfStartTag(XmlPullParser xmlPullParser, FaultItem elementFaultItem) {
        FaultItem faultItem = elementFaultItem;
        switch (xmlPullParser.getName()) {
            case XML_EVENT_ELEMENT:
                // Each Event start tag begins a new item and drops any unfinished one.
                faultItem = new FaultItem();
                break;
            case XML_ID_ELEMENT:
                if (faultItem != null) {
                    try {
                        // nextText reads the ID text and leaves the parser on the ID end tag,
                        // which the main loop then steps past, so that end tag never reaches the
                        // end-tag handler. A read error here leaves the id unset and parsing
                        // continues.
                        faultItem.setFaultItemId(xmlPullParser.nextText());
                    } catch (XmlPullParserException xmlPullParserException) {
                        Log.e(TAG, "XML parser false.");
                    } catch (IOException ioException) {
                        Log.e(TAG, "file IO error.");
                    }
                }
                break;
            default:
                break;
        }

        return faultItem;
    }

    private static ArrayList<String> updateRuleSuggestsOfStartTag(XmlPullParser xmlPullParser,
            ArrayList<String> elementRuleSuggests) {
        ArrayList<String> ruleSuggests = elementRuleSuggests;
        switch (xmlPullParser.getName()) {
            case XML_SOLUTIONS_ELEMENT:
                // Each Solutions start tag starts a fresh list; solution tags seen before any
                // Solutions tag are dropped.
                ruleSuggests = new ArrayList<>(INIT_LIST_SIZE);
                break;
            case XML_SOLUTION_ELEMENT:
                if (ruleSuggests != null) {
                    // Only the first attribute of a solution tag is kept, whatever its name.
                    ruleSuggests.add(xmlPullParser.getAttributeValue(0));
                }
                break;
            default:
                break;
        }
        return ruleSuggests;
    }

    private static Optional<FaultItem> updateFaultItemOfEndTag(XmlPullParser xmlPullParser,
            ArrayList<String> elementRuleSuggests, FaultItem elementFaultItem, List<FaultItem> faultItemList) {
        Optional<FaultItem> faultItem = Optional.ofNullable(elementFaultItem);

        switch (xmlPullParser.getName()) {
            case XML_EVENT_ELEMENT:
                // An Event end tag with no item in progress adds nothing.
                if (faultItem.isPresent()) {
                    if (faultItemList != null) {
                        faultItemList.add(faultItem.get());
                    }
                    faultItem = Optional.empty();
                }
                break;
            case XML_SOLUTIONS_ELEMENT:
                // The item receives the same list object that was gathered under Solutions.
                faultItem.ifPresent((item) -> item.setResolutionSuggestions(elementRuleSuggests));
                break;
            default:
                break;
        }
        return faultItem;
    }

}
