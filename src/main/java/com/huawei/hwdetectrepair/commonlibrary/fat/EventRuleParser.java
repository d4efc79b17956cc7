/*
 * Parses an XML stream of event rules into a map from event id to EventRule, where each rule holds
 * a list of OrRuleSingle entries built from the event's or elements. The pull-parser loop keeps
 * its state in local variables: the gating flags, the EventRule and OrRuleSingle being built, the
 * current or list and a pending list of rule names. Each helper takes the current value and
 * returns the updated one. Elements are read only after an EventRules start tag and then a
 * rootName start tag, and parsing stops at the rootName end tag. Parse or I/O failures are logged
 * and give an empty map.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.EventRule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.OrRuleSingle;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * event rule config parser
 */
public class EventRuleParser {
    private static final String CODE_FORMAT_UTF8 = "UTF-8";
    private static final String XML_EVENT_RULE_TAG = "EventRules";
    private static final String XML_EVENT_ELEMENT = "Event";
    private static final String XML_ID_ELEMENT = "ID";
    private static final String XML_OR_ELEMENT = "or";
    private static final String XML_TYPE_ATTR = "type";
    private static final String XML_RULE_NAME_ELEMENT = "Rule-name";
    private static final String SINGLE_RULE = "singleRule";
    private static final String MULTIPLE_RULE = "multipleRule";
    private static final int INIT_LIST_SIZE = 10;
    private static final String TAG = "EventRuleParser";

    private EventRuleParser() {
    }

    /**
     * get event rule map
     * @param inputStream xml file stream
     * @param rootName root element name in xml file
     * @return mapping of event id and event rule
     */
    public static Map<String, EventRule> getEventRuleMap(InputStream inputStream, String rootName) {
        // Parse and I/O failures give an immutable empty map, while null arguments give the inner
        // method's empty mutable HashMap.
        Map<String, EventRule> eventRuleMap;
        try {
            eventRuleMap = getEventRuleMapWithThrows(inputStream, rootName);
        } catch (XmlPullParserException e) {
            eventRuleMap = Collections.emptyMap();
            Log.e(TAG, "XML parser false.");
        } catch (IOException e) {
            eventRuleMap = Collections.emptyMap();
            Log.e(TAG, "file IO error.");
        }
        return eventRuleMap;
    }

    private static Map<String, EventRule> getEventRuleMapWithThrows(
            InputStream inputStream, String rootName) throws XmlPullParserException, IOException {
        // The map is created before the null check, so null input returns it empty.
        Map<String, EventRule> eventRuleMap = new HashMap<>(INIT_LIST_SIZE);
        if (inputStream == null || rootName == null) {
            Log.w(TAG, "getEventRuleMap input is null");
            return eventRuleMap;
        }
        EventRule eventRule = null;
        XmlPullParser xmlParser = XmlInsertUtils.newPullParser();
        xmlParser.setInput(inputStream, CODE_FORMAT_UTF8);
        int evtType = xmlParser.getEventType();
        boolean endParse = false;
        // isFocus and isGarbage latch false in the same way: isFocus on the first EventRules start
        // tag, and isGarbage on a rootName start tag after that.
        boolean isFocus = true;
        boolean isGarbage = true;

        List<OrRuleSingle> orList = null;
        OrRuleSingle orRuleS = null;
        List<String> ruleNames = null;

        while (evtType != XmlPullParser.END_DOCUMENT && !endParse) {
            switch (evtType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    isFocus = isFocus(XML_EVENT_RULE_TAG, xmlParser, isFocus);
                    isGarbage = isGarbage(rootName, xmlParser, isFocus, isGarbage);
                    if (!isGarbage && !isFocus) {
                        // Each helper acts only when the tag name matches its own element (Event,
                        // ID, or, Rule-name). Because these names differ, at most one of them
                        // changes state for a given tag.
                        eventRule = initEventRule(eventRule, xmlParser);
                        orList = setEventId(orList, eventRule, xmlParser);
                        orRuleS = getOrRuleSingle(orRuleS, xmlParser);
                        ruleNames = setRuleName(ruleNames, orRuleS, xmlParser);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (!isGarbage && !isFocus) {
                        // Closing an or element hands any pending multiple-rule names to it and
                        // appends it to the event's or list. orRuleS is then cleared so the next
                        // or starts fresh.
                        if (XML_OR_ELEMENT.equals(xmlParser.getName())) {

                            ruleNames = addSingleRule(orList, ruleNames, orRuleS);
                            orRuleS = null;
                        }
                        // Example: <Event><ID>e1</ID><or
                        // type="multipleRule"><Rule-name>r1</Rule-name><Rule-name>r2</Rule-name></or><or
                        // type="singleRule"><Rule-name>r3</Rule-name></or></Event> maps e1 to a
                        // rule whose list holds an or with names [r1, r2] and an or with name r3.
                        eventRule = setEventMap(eventRuleMap, orList, eventRule, xmlParser);
                        // Closing the rootName element ends the loop, so content after it is never
                        // read.
                        if (rootName.equals(xmlParser.getName()) && !isFocus) {
                            endParse = true;
                        }
                    }
                    break;
                default:
                    break;
            }
            evtType = xmlParser.next();
        }
        return eventRuleMap;
    }

    private static EventRule initEventRule(EventRule eventRule, XmlPullParser xmlParser) {
        if (XML_EVENT_ELEMENT.equals(xmlParser.getName())) {
            eventRule = new EventRule();
        }
        return eventRule;
    }

    /**
     * The or entry is appended even when ruleNames is null or empty, which is the case for a
     * singleRule or that stores its name directly. ruleNames is reset to null only after it has
     * been handed over.
     */
    private static List<String> addSingleRule(List<OrRuleSingle> orList,
                                              List<String> ruleNames, OrRuleSingle orRuleS) {
        if (orRuleS != null && ruleNames != null && ruleNames.size() > 0) {
            orRuleS.setRuleNames(ruleNames);
            ruleNames = null;
        }
        if (orList != null) {
            orList.add(orRuleS);
        }
        return ruleNames;
    }

    /**
     * On an Event end tag, the current or list becomes the rule list and the rule is stored under
     * its event id. A repeated id replaces the earlier entry because HashMap.put overwrites. The
     * rule is then reset to null.
     */
    private static EventRule setEventMap(Map<String, EventRule> eventRuleMap,
        List<OrRuleSingle> orList, EventRule eventRule, XmlPullParser xmlParser) {
        if (XML_EVENT_ELEMENT.equals(xmlParser.getName())) {
            if (orList != null && eventRule != null) {
                eventRule.setRuleList(orList);
            }
            if (eventRule != null && eventRuleMap != null) {
                eventRuleMap.put(eventRule.getEventId(), eventRule);
                eventRule = null;
            }
        }
        return eventRule;
    }

    /**
     * For a singleRule or, Rule-name text goes to setRuleName. For a multipleRule or, the text is
     * appended to the pending list, which is created on first use. For any other type nothing is
     * read here.
     */
    private static List<String> setRuleName(List<String> ruleNames,
                                            OrRuleSingle orRuleS, XmlPullParser xmlParser) throws XmlPullParserException, IOException {
        if (orRuleS != null && XML_RULE_NAME_ELEMENT.equals(xmlParser.getName())) {
            if (orRuleS.getType().equals(SINGLE_RULE)) {
                orRuleS.setRuleName(xmlParser.nextText());
            }
            if (orRuleS.getType().equals(MULTIPLE_RULE)) {
                if (ruleNames == null) {
                    ruleNames = new ArrayList<String>(INIT_LIST_SIZE);
                }
                ruleNames.add(xmlParser.nextText());
            }
        }
        return ruleNames;
    }

    /**
     * An or element is recognised only when its first attribute is named type. That attribute's
     * value decides how setRuleName stores the names that follow.
     */
    private static OrRuleSingle getOrRuleSingle(OrRuleSingle orRuleS, XmlPullParser xmlParser) {
        if (XML_OR_ELEMENT.equals(xmlParser.getName()) && xmlParser.getAttributeName(0).equals(XML_TYPE_ATTR)) {
            orRuleS = new OrRuleSingle();
            orRuleS.setType(xmlParser.getAttributeValue(0));
        }
        return orRuleS;
    }

    /**
     * Reading an ID always starts a new or list, so an event's ID must come before its or
     * elements.
     */
    private static List<OrRuleSingle> setEventId(List<OrRuleSingle> orList,
             EventRule eventRule, XmlPullParser xmlParser) throws XmlPullParserException, IOException {
        if (XML_ID_ELEMENT.equals(xmlParser.getName())) {
            if (eventRule != null) {
                eventRule.setEventId(xmlParser.nextText());
            }
            orList = new ArrayList<OrRuleSingle>(INIT_LIST_SIZE);
        }
        return orList;
    }

    private static boolean isFocus(String eventRuleTag, XmlPullParser xmlParser, boolean isFocus) {
        if (eventRuleTag.equals(xmlParser.getName()) || !isFocus) {
            isFocus = false;
        } else {
            isFocus = true;
        }
        return isFocus;
    }

    private static boolean isGarbage(String rootName, XmlPullParser xmlParser, boolean isFocus, boolean isGarbage) {
        if (rootName.equals(xmlParser.getName()) && (!isFocus)) {
            isGarbage = false;
        }
        return isGarbage;
    }
}
