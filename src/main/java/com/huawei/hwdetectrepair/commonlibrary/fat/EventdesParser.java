/*
 * Reads an XML stream with a pull parser and collects FaultItem objects from the Event elements
 * inside the element the caller names, which must open after an EventFaultDescriptions element.
 * Two flags gate collection: tags are skipped until both elements have opened, and the loop stops
 * once the caller's element closes. Each Event builds one item. Its ID text becomes the item id,
 * and the first attribute of each description under FaultDescriptions becomes a suggestion. Parse
 * or IO errors are logged, and whatever was gathered so far is returned.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import android.util.Xml;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * event description xml parser class
 **/
public class EventdesParser {
    private static final String TAG = "EventdesParser";

    private static final String XML_EVENTDESCRIPTION_TAG = "EventFaultDescriptions";
    private static final String XML_EVENT_ELEMENT = "Event";
    private static final String XML_ID_ELEMENT = "ID";
    private static final String XML_FAULTDESCRIPTION_ELEMENT = "FaultDescriptions";

    private static final String XML_DESCRIPTION_ELEMENT = "description";



    /**
     * get event des list from xml
     *
     * @param inputStream inputstrem
     * @param treetag treetag
     * @return list of FaultItem
     */
    public static List<FaultItem> getEventDescriptionList(InputStream inputStream, String treetag) {
        // Stays true until the caller's tag opens after EventFaultDescriptions; while it is true,
        // every start and end tag is skipped.
        boolean start = true;
        boolean mIsfirstEvent = true;
        FaultItem faultItem = null;
        List<FaultItem> eventlist = null;
        ArrayList<String> mSuggestion = null;
        // Set when the caller's tag closes, which ends the loop so later sections of the document
        // are never read.
        boolean isMtaged = false;

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT && !isMtaged) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        // The list is created only when the START_DOCUMENT event is seen, so if
                        // setInput throws first, the method returns null rather than an empty
                        // list.
                        eventlist = new ArrayList<FaultItem>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (XML_EVENTDESCRIPTION_TAG.equals(parser.getName())) {
                            mIsfirstEvent = false;
                        }
                        // This is tested after the line above, so passing EventFaultDescriptions
                        // itself as treetag starts collection at that same tag.
                        if (treetag.equals(parser.getName()) && !mIsfirstEvent) {
                            start = false;
                        }
                        if (start) {
                            break;
                        }
                        if (mIsfirstEvent) {
                            break;
                        }

                        if (XML_EVENT_ELEMENT.equals(parser.getName())) {
                            faultItem = new FaultItem();
                        }

                        if (XML_ID_ELEMENT.equals(parser.getName()) && faultItem != null) {
                            // nextText moves the parser onto the ID's closing tag, so that END_TAG
                            // never reaches the switch.
                            faultItem.setFaultItemId(parser.nextText());
                        }
                        if (XML_FAULTDESCRIPTION_ELEMENT.equals(parser.getName())) {
                            mSuggestion = new ArrayList<String>();
                        }
                        if (XML_DESCRIPTION_ELEMENT.equals(parser.getName()) && (mSuggestion != null)) {
                            mSuggestion.add(parser.getAttributeValue(0));
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (start) {
                            break;
                        }
                        if (mIsfirstEvent) {
                            break;
                        }
                        if (XML_FAULTDESCRIPTION_ELEMENT.equals(parser.getName()) && (faultItem != null)) {
                            // Suggestions attach only while an Event is open. For example,
                            // <Event><ID>5</ID><FaultDescriptions><description
                            // a="x"/></FaultDescriptions></Event> yields an item with id "5" and
                            // suggestions ["x"].
                            faultItem.setResolutionSuggestions(mSuggestion);
                        }

                        if (XML_EVENT_ELEMENT.equals(parser.getName()) && (faultItem != null) &&
                                (eventlist != null)) {
                            eventlist.add(faultItem);
                            // Clearing the item means an ID or FaultDescriptions outside any Event
                            // leaves earlier items untouched.
                            faultItem = null;
                        }
                        if (treetag.equals(parser.getName()) && !mIsfirstEvent) {
                            isMtaged = true;
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException xmlException) {
            // An error ends the loop, but items already added stay in the returned list.
            Log.e(TAG, "XML parser false.");
        } catch (IOException faile) {
            Log.e(TAG, "file IO error..");
        }
        return eventlist;
    }
}
