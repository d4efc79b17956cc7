/*
 * Parses an XML stream of repair descriptions into a list of FaultItem objects, each pairing an
 * Event ID with the id attributes of the description elements inside its Descriptions element. It
 * follows the same pull-parser pattern as EventDescriptionParser. Two latches hold off reading
 * until a RepairDescriptions start tag and then a rootName start tag appear, helpers take and
 * return the item and list being built, and the rootName end tag stops the loop. Read or parse
 * failures are logged and give an empty list.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * repair description parser
 */
public class FatRepairDesParser {
    private static final String CODE_FORMAT_UTF8 = "UTF-8";
    private static final String XML_REPAIR_DESCRIPTIONS_TAG = "RepairDescriptions";
    private static final String XML_DESCRIPTIONS_ELEMENT = "Descriptions";
    private static final String XML_EVENT_ELEMENT = "Event";
    private static final String XML_ID_ELEMENT = "ID";
    private static final String XML_DESCRIPTION_ELEMENT = "description";
    private static final String XML_LOW_CASE_ID_ELEMENT = "id";
    private static final int INIT_LIST_SIZE = 10;
    private static final String TAG = "FatRepairDesParser";
    private FatRepairDesParser() {
    }

    /**
     * get repair description list.
     * @param inputStream xml file stream
     * @param rootName root element name in xml file
     * @return event description list
     */
    public static List<FaultItem> getRepairDescList(InputStream inputStream, String rootName) {
        // Malformed XML and I/O errors are logged and replaced by an immutable empty list, so a
        // caller sees the same result as for a file with no events.
        List<FaultItem> list;
        try {
            list = getRepairDescListWithThrows(inputStream, rootName);
        } catch (XmlPullParserException e) {
            list = Collections.emptyList();
            Log.e(TAG, "XML parser false.");
        } catch (IOException e) {
            list = Collections.emptyList();
            Log.e(TAG, "file IO error.");
        }
        return list;
    }

    private static List<FaultItem> getRepairDescListWithThrows(
            InputStream inputStream, String rootName) throws XmlPullParserException, IOException {
        // A null stream or root name gives an empty immutable list instead of an exception.
        if (inputStream == null || rootName == null) {
            Log.w(TAG, "getRepairDescList input is null");
            return Collections.emptyList();
        }
        List<FaultItem> repairDescList = null;
        XmlPullParser xmlParser = XmlInsertUtils.newPullParser();
        xmlParser.setInput(inputStream, CODE_FORMAT_UTF8);
        int evtType = xmlParser.getEventType();

        boolean endParse = false;
        // isNeedTag clears on the first RepairDescriptions start tag, and isGarbage clears on a
        // rootName start tag after that; neither is set again once cleared.
        boolean isNeedTag = true;
        boolean isGarbage = true;

        FaultItem faultItem = null;
        ArrayList<String> descriptionList = null;
        while (evtType != XmlPullParser.END_DOCUMENT && !endParse) {
            switch (evtType) {
                case XmlPullParser.START_DOCUMENT:
                    // The parser reports START_DOCUMENT first after setInput, so the result list
                    // is created before any element is handled.
                    repairDescList = new ArrayList<FaultItem>(INIT_LIST_SIZE);
                    break;
                case XmlPullParser.START_TAG:
                    // isNeedTag is updated first, so a rootName equal to RepairDescriptions opens
                    // both gates on the same tag.
                    isNeedTag = isNeedTag(XML_REPAIR_DESCRIPTIONS_TAG, xmlParser, isNeedTag);
                    isGarbage = isGarbage(rootName, xmlParser, isNeedTag, isGarbage);
                    if (!isGarbage && !isNeedTag) {
                        // Example with rootName "Repairs":
                        // <RepairDescriptions><Repairs><Event><ID>e1</ID><Descriptions><description
                        // id="r1"/><description
                        // id="r2"/></Descriptions></Event></Repairs></RepairDescriptions> gives
                        // one FaultItem with id e1 and suggestions [r1, r2].
                        faultItem = handleFaultItem(faultItem, xmlParser);
                        descriptionList = handleRuleSuggests(descriptionList, xmlParser);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (!isGarbage && !isNeedTag) {
                        // Closing Descriptions attaches the collected ids to the item. Closing
                        // Event appends the item and resets it to null; end tags before the gates
                        // open are skipped.
                        faultItem = handleFaultList(repairDescList, faultItem, descriptionList, xmlParser);
                        // The rootName end tag stops the loop, so later content is not parsed.
                        endParse = isEndParse(rootName, isNeedTag, endParse, xmlParser);
                    }
                    break;
                default:
                    break;
            }
            evtType = xmlParser.next();
        }
        return repairDescList;
    }

    private static boolean isNeedTag(String repairDescriptionTag, XmlPullParser xmlParser, boolean isNeedTag) {
        if (repairDescriptionTag.equals(xmlParser.getName()) || !isNeedTag) {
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

    private static FaultItem handleFaultList(
            List<FaultItem> repairDescList, FaultItem faultItem, ArrayList<String> descriptionList, XmlPullParser xmlParser) {
        if (XML_DESCRIPTIONS_ELEMENT.equals(xmlParser.getName()) && faultItem != null) {
            faultItem.setResolutionSuggestions(descriptionList);
        }
        if (XML_EVENT_ELEMENT.equals(xmlParser.getName()) && faultItem != null && repairDescList != null) {
            repairDescList.add(faultItem);
            faultItem = null;
        }
        return faultItem;
    }

    private static boolean isEndParse(String rootName, boolean isNeedTag, boolean endParse, XmlPullParser xmlParser) {
        if (rootName.equals(xmlParser.getName()) && !isNeedTag) {
            endParse = true;
        }
        return endParse;
    }

    /**
     * A Descriptions start tag begins a new list. Each description then contributes its attribute
     * named id, looked up by name instead of position; a description without that attribute adds
     * an empty string.
     */
    private static ArrayList<String> handleRuleSuggests(ArrayList<String> descriptionList, XmlPullParser xmlParser) {
        if (XML_DESCRIPTIONS_ELEMENT.equals(xmlParser.getName())) {
            descriptionList = new ArrayList<String>();
        }
        if (XML_DESCRIPTION_ELEMENT.equals(xmlParser.getName()) && descriptionList != null) {
            descriptionList.add(getAttributeValueByName(xmlParser, XML_LOW_CASE_ID_ELEMENT));
        }
        return descriptionList;
    }

    /**
     * Scans the attributes in order and returns the value of the first one whose name matches. It
     * returns an empty string when NullUtil flags the name or no attribute matches.
     */
    private static String getAttributeValueByName(XmlPullParser parser, String attrName) {
        if (NullUtil.isNull(attrName)) {
            return "";
        }
        int num = parser.getAttributeCount();

        for (int i = 0; i < num; ++i) {
            if (attrName.equals(parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return "";
    }

    /**
     * An Event start tag begins a new item. An ID start tag fills its id through nextText, which
     * leaves the parser on the ID end tag, so the loop's next() moves past it.
     */
    private static FaultItem handleFaultItem(
            FaultItem faultItem, XmlPullParser xmlParser) throws XmlPullParserException, IOException {
        if (XML_EVENT_ELEMENT.equals(xmlParser.getName())) {
            faultItem = new FaultItem();
        }
        if (XML_ID_ELEMENT.equals(xmlParser.getName()) && faultItem != null) {
            faultItem.setFaultItemId(xmlParser.nextText());
        }
        return faultItem;
    }
}
