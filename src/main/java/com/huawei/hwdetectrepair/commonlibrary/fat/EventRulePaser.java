/*
 * Reads an event-rule XML stream and builds a map from event id to Event_Rule for the rule tree
 * that the caller names inside EventRules. Each Event element yields one Event_Rule whose rule
 * list holds one ORrulesingle per or element, carrying either a single rule name or a list of
 * names depending on its type attribute. Parsing is a single pull loop over local state that stops
 * at the end tag of the named tree.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import android.util.Xml;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Event_Rule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.ORrulesingle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EventRulePaser {

    private static final String TAG = "EventRulePaser";

    private static final String XML_EVENTRULE_TAG = "EventRules";

    private static final String XML_EVENT_ELEMENT = "Event";

    private static final String XML_ID_ELEMENT = "ID";

    private static final String XML_OR_ELEMENT = "or";

    private static final String XML_RULENAME_ELEMENT = "Rule-name";

    private static final String XML_TYPE_ATTR = "type";


    /**
     * 类本地解析规则库方法
     *
     * @param inputStream 规则库输入流
     * @param treetag 需要解析的规则树标签
     * @return Map<String, Event_Rule>
     */
    public static Map<String, Event_Rule> getEventRuleMap(InputStream inputStream, String treetag) {
        int eventType;
        Map<String, Event_Rule> eMap = null;
        List<ORrulesingle> singlerulels = null;
        List<String> ruleNames = null;
        Event_Rule eventrule = null;
        ORrulesingle orsinglerule = null;
        // Both flags start true; rule elements are only read after an EventRules start tag and
        // then a start tag named treetag.
        boolean skiptotag = true;
        boolean skiptoeventrule = true;
        boolean endparse = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            eventType = parser.getEventType();
            while (XmlPullParser.END_DOCUMENT != eventType && !endparse) {
                switch (eventType) {
                    // The first event after setInput is START_DOCUMENT, so the map exists before
                    // any rule is read; if setInput fails it stays null and null is returned.
                    case XmlPullParser.START_DOCUMENT:
                        eMap = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (XML_EVENTRULE_TAG.equals(parser.getName())) {
                            skiptoeventrule = false;
                        }
                        if (treetag.equals(parser.getName()) && !skiptoeventrule) {
                            skiptotag = false;
                        }
                        if (!skiptotag) {
                            if (!skiptoeventrule) {
                                if (XML_EVENT_ELEMENT.equals(parser.getName())) {
                                    eventrule = new Event_Rule();
                                }
                                // The ID text becomes the event id, and a new rule list is started
                                // here rather than at the Event tag.
                                if (XML_ID_ELEMENT.equals(parser.getName())) {
                                    if (null != eventrule) {
                                        eventrule.setEvent_id(parser.nextText());
                                    }
                                    singlerulels = new ArrayList<>();
                                }
                                // Only an or whose first attribute is named type starts a rule;
                                // that value selects how the Rule-name children are read.
                                if (XML_OR_ELEMENT.equals(parser.getName()) && parser.getAttributeName(0).equals(XML_TYPE_ATTR)) {
                                    orsinglerule = new ORrulesingle();
                                    orsinglerule.setType(parser.getAttributeValue(0));
                                }
                                if (null != orsinglerule && XML_RULENAME_ELEMENT.equals(parser.getName())) {
                                    // For singleRule each Rule-name overwrites the name, so the
                                    // last one wins; for multipleRule names accumulate. Example:
                                    // <or
                                    // type="multipleRule"><Rule-name>A</Rule-name><Rule-name>B</Rule-name></or>
                                    // gives rule names [A, B]. With any other type, Rule-name is
                                    // ignored.
                                    if (orsinglerule.getType().equals("singleRule")) {
                                        orsinglerule.setRulename(parser.nextText());
                                    } else if (orsinglerule.getType().equals("multipleRule")) {
                                        if (null == ruleNames) {
                                            ruleNames = new ArrayList<>();
                                        }
                                        ruleNames.add(parser.nextText());
                                    }
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (!skiptotag && !skiptoeventrule) {
                            if (XML_OR_ELEMENT.equals(parser.getName())) {
                                // Names are attached only if at least one was read, and ruleNames
                                // is cleared so the next or starts empty.
                                if (null != orsinglerule && null != ruleNames && ruleNames.size() > 0) {
                                    orsinglerule.setRuleNames(ruleNames);
                                    ruleNames = null;
                                }
                                if (null != singlerulels) {
                                    singlerulels.add(orsinglerule);
                                }
                                orsinglerule = null;
                            }
                            if (XML_EVENT_ELEMENT.equals(parser.getName())) {
                                if (null != singlerulels && null != eventrule) {
                                    eventrule.setRulelist(singlerulels);
                                }
                                if (null != eventrule && null != eMap) {
                                    // Keyed by event id, so a later Event with the same id
                                    // replaces the earlier one.
                                    eMap.put(eventrule.getEvent_id(), eventrule);
                                    eventrule = null;
                                }
                            }
                            if (treetag.equals(parser.getName()) && !skiptoeventrule) {
                                // Ends the loop at the close of the named tree, so later trees are
                                // not read.
                                endparse = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // On failure the map built so far is returned, possibly incomplete.
            Log.e(TAG, "XML parser false.");
        } catch (IOException e) {
            Log.e(TAG, "file IO error.");
        }
        return eMap;
    }

}
