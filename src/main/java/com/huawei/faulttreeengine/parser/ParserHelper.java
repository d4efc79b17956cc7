/*
 * Loads two configuration maps from XML, one of event settings and one of test items, and caches
 * each in a static field after its first successful parse. Each public loader opens its file
 * through getInputStream, which prefers a copy in the log directory over the bundled asset. It
 * then feeds the stream to a pull parser and closes it whatever the outcome. The event parser
 * turns elements into EventInfo objects keyed by event id. The test parser nests detect elements
 * into their Item's TestInfo and output elements into the current DetectionInfo.
 */
package com.huawei.faulttreeengine.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Xml;

import com.huawei.faulttreeengine.model.DetectionInfo;
import com.huawei.faulttreeengine.model.EventInfo;
import com.huawei.faulttreeengine.model.TestInfo;
import com.huawei.hwdetectrepair.commonbase.Log;
import com.huawei.hwdetectrepair.commonbase.base.Constants;
import com.huawei.hwdetectrepair.commonbase.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParserHelper {
    private static final String TAG = "ParserHelper";
    private static final String EXCEPTION = "NumberFormatException";
    private static final String EVENT_XML = "event.xml";
    private static final String EVENT_XML_ID_ATTR = "eventid";
    private static final String EVENT_XML_PERIOD_ATTR = "period";
    private static final String EVENT_XML_TIMES_ATTR = "times";
    private static final String EVENT_XML_REPAIRNAME_ATTR = "repairname";
    private static final String TEST_XML = "test.xml";
    private static final String TEST_XML_ITEM_ELEMNT = "Item";
    private static final String TEST_XML_DETECT_ELEMNT = "detect";
    private static final String TEST_XML_OUTPUT_ELEMNT = "output";
    private static final String TEST_XML_TESTID_ATTR = "testid";
    private static final String TEST_XML_NAME_ATTR = "name";
    private static final String TEST_XML_DETECTID_ATTR = "detectid";
    private static final String TEST_XML_LEVEL_ATTR = "level";
    private static final String TEST_XML_FUNC_ATTR = "func";
    private static final String TEST_XML_INPUT_ATTR = "input";
    private static final String TEST_XML_CHILD_ATTR = "child";
    private static final String TEST_XML_RESULT_ATTR = "result";
    private static final String TEST_XML_NEXT_ATTR = "next";
    private static final String CHAR_SET_FLAG = "UTF-8";
    private static final int COLLECTION_DEFAULT_SIZE = 100;
    /**
     * Both caches stay null after a failed load, so the next call parses again; callers must
     * handle a null return.
     */
    private static Map<Integer, EventInfo> sAllEventInfoMap;
    private static Map<Integer, TestInfo> sTestInfoMap;

    private ParserHelper() {
    }

    /**
     * Get all event map from 'xml'.
     *
     * @return event map
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, EventInfo> getAllEventInfoMap(Context context) {
        if (sAllEventInfoMap != null) {
            return sAllEventInfoMap;
        }
        InputStream within = null;
        try {
            within = getInputStream(context, EVENT_XML);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(within, CHAR_SET_FLAG);
            // The cache is assigned only when parsing completes, so any exception leaves it null
            // and null is returned.
            sAllEventInfoMap = getEventInfoMap(xmlPullParser);
        } catch (IOException e) {
            Log.d(TAG, "occur io error.");
        } catch (XmlPullParserException e) {
            Log.d(TAG, "occur xml pull parser error.");
        } catch (NumberFormatException e) {
            Log.e(TAG, "occur number format error.");
        } finally {
            // Runs on success and failure alike, so the stream opened above is closed either way.
            FileUtil.closeFileStreamNotThrow(within);
        }
        return sAllEventInfoMap;
    }

    /**
     * Walks the pull events once. The map is created at START_DOCUMENT, each START_TAG builds a
     * fresh EventInfo from its attributes, and the next END_TAG stores the pending one. With
     * nesting, a child's start tag replaces its parent's pending EventInfo, so only innermost
     * elements reach the map. For example, <events><event eventid="3"/></events> stores only the
     * entry for 3.
     */
    private static Map<Integer, EventInfo> getEventInfoMap(
            XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        int eventType = xmlPullParser.getEventType();
        Map<Integer, EventInfo> eventInfoMap = null;
        EventInfo eventInfo = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    eventInfoMap = new HashMap<>(COLLECTION_DEFAULT_SIZE);
                    break;
                case XmlPullParser.START_TAG:
                    eventInfo = getEventInfo(xmlPullParser);
                    break;
                case XmlPullParser.END_TAG:
                    if (eventInfoMap != null && eventInfo != null) {
                        // A later entry with the same event id replaces an earlier one. Clearing
                        // eventInfo stops the enclosing element's end tag from storing the same
                        // object again.
                        eventInfoMap.put(eventInfo.getEventId(), eventInfo);
                        eventInfo = null;
                    }
                    break;
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }
        return eventInfoMap;
    }

    /**
     * Reads attributes of the current start tag whatever the element's name; unknown attributes
     * are ignored and missing ones keep EventInfo's defaults.
     */
    private static EventInfo getEventInfo(XmlPullParser xmlPullParser) {
        EventInfo eventInfo = new EventInfo();
        int count = xmlPullParser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = xmlPullParser.getAttributeName(i);
            String attrValue = xmlPullParser.getAttributeValue(i);
            // The try sits inside the loop, so a non-numeric value loses only that attribute while
            // the remaining ones are still read.
            try {
                if (EVENT_XML_ID_ATTR.equals(attrName)) {
                    eventInfo.setEventId(Integer.parseInt(attrValue));
                }
                if (EVENT_XML_PERIOD_ATTR.equals(attrName)) {
                    eventInfo.setPeriod(Integer.parseInt(attrValue));
                }
                if (EVENT_XML_TIMES_ATTR.equals(attrName)) {
                    eventInfo.setTimes(Integer.parseInt(attrValue));
                }
                if (EVENT_XML_REPAIRNAME_ATTR.equals(attrName)) {
                    eventInfo.setRepairName(attrValue);
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, EXCEPTION);
            }
        }
        return eventInfo;
    }

    /**
     * Get all test map from 'xml'.
     *
     * @return test map
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, TestInfo> getTestInfoMap(Context context) {
        if (sTestInfoMap != null) {
            return sTestInfoMap;
        }
        InputStream within = null;
        try {
            within = getInputStream(context, TEST_XML);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(within, CHAR_SET_FLAG);
            sTestInfoMap = getIntegerTestInfoMap(xmlPullParser);
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            Log.d(TAG, "occur: " + e.getClass().getSimpleName());
        } finally {
            FileUtil.closeFileStreamNotThrow(within);
        }
        return sTestInfoMap;
    }

    /**
     * Keeps the open Item and detect as parse state. An Item opens a TestInfo, and a detect inside
     * it creates a DetectionInfo already attached to that TestInfo. An output inside that detect
     * adds one result-to-next entry. A detect with no open Item, or an output with no open detect,
     * falls to the log branch and is dropped. Tag names match regardless of case, while attribute
     * names must match exactly.
     */
    private static Map<Integer, TestInfo> getIntegerTestInfoMap(
            XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        int eventType = xmlPullParser.getEventType();
        Map<Integer, TestInfo> testInfoMap = null;
        TestInfo testInfo = null;
        DetectionInfo detectInfo = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    testInfoMap = new HashMap<>(COLLECTION_DEFAULT_SIZE);
                    break;
                case XmlPullParser.START_TAG:
                    tagName = xmlPullParser.getName();
                    if (TEST_XML_ITEM_ELEMNT.equalsIgnoreCase(tagName)) {
                        testInfo = getTestInfo(xmlPullParser);
                    } else if (TEST_XML_DETECT_ELEMNT.equalsIgnoreCase(tagName) && testInfo != null) {
                        detectInfo = getDetectInfo(testInfo, xmlPullParser);
                    } else if (TEST_XML_OUTPUT_ELEMNT.equalsIgnoreCase(tagName) && detectInfo != null) {
                        getOutputInfo(detectInfo, xmlPullParser);
                    } else {
                        Log.d(TAG, "tagName is invalid.");
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (TEST_XML_ITEM_ELEMNT.equalsIgnoreCase(xmlPullParser.getName())
                            && testInfo != null && testInfoMap != null) {
                        // The item is stored under its test id only when its end tag arrives, and
                        // a later Item with the same id replaces it.
                        testInfoMap.put(testInfo.getTestId(), testInfo);
                        testInfo = null;
                    } else if (TEST_XML_DETECT_ELEMNT.equalsIgnoreCase(xmlPullParser.getName())
                            && detectInfo != null) {
                        // Clearing detectInfo means any output after the closing detect tag is
                        // ignored.
                        detectInfo = null;
                    } else {
                        Log.d(TAG, "parser.getName is invalid.");
                    }
                    break;
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }
        return testInfoMap;
    }

    /**
     * Example: result "pass" with next "3" calls addOutput("pass", 3). Nothing is added when next
     * is absent or not an integer, whereas a missing result still adds an entry with a null key.
     */
    private static void getOutputInfo(
            DetectionInfo detectInfo, XmlPullParser xmlPullParser) {
        int attrCount = xmlPullParser.getAttributeCount();
        String resultKey = null;
        String nextValue = null;
        for (int j = 0; j < attrCount; j++) {
            String attrName = xmlPullParser.getAttributeName(j);
            String nodeValue = xmlPullParser.getAttributeValue(j);
            if (TEST_XML_RESULT_ATTR.equals(attrName)) {
                resultKey = nodeValue;
            }
            if (TEST_XML_NEXT_ATTR.equals(attrName)) {
                nextValue = nodeValue;
            }
        }
        if (nextValue != null) {
            try {
                detectInfo.addOutput(resultKey, Integer.parseInt(nextValue));
            } catch (NumberFormatException e) {
                Log.e(TAG, EXCEPTION);
            }
        }
    }

    /**
     * Attaches the new DetectionInfo to testInfo before returning, so it belongs to the item even
     * if no outputs follow. The child flag becomes true only for the text "true" in any letter
     * case, and a non-integer detectid is logged and left at its default.
     */
    private static DetectionInfo getDetectInfo(
            TestInfo testInfo, XmlPullParser xmlPullParser) {
        DetectionInfo detectInfo = new DetectionInfo();
        int attrCount = xmlPullParser.getAttributeCount();
        for (int j = 0; j < attrCount; j++) {
            String attrName = xmlPullParser.getAttributeName(j);
            String value = xmlPullParser.getAttributeValue(j);
            if (TEST_XML_DETECTID_ATTR.equals(attrName)) {
                try {
                    detectInfo.setDetectId(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    Log.e(TAG, EXCEPTION);
                }
            }
            if (TEST_XML_LEVEL_ATTR.equals(attrName)) {
                detectInfo.setLevel(value);
            }
            if (TEST_XML_FUNC_ATTR.equals(attrName)) {
                detectInfo.setFunc(value);
            }
            if (TEST_XML_INPUT_ATTR.equals(attrName)) {
                detectInfo.setInput(value);
            }
            if (TEST_XML_CHILD_ATTR.equals(attrName)) {
                detectInfo.setHasChild(Boolean.parseBoolean(value));
            }
        }
        testInfo.addDetectInfo(detectInfo);
        return detectInfo;
    }

    /**
     * Reads only testid and name. A non-integer testid is logged and keeps its default, and that
     * default then becomes the item's key in the map.
     */
    private static TestInfo getTestInfo(XmlPullParser xmlPullParser) {
        TestInfo testInfo = new TestInfo();
        int attrCount = xmlPullParser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String name = xmlPullParser.getAttributeName(i);
            String value = xmlPullParser.getAttributeValue(i);
            if (TEST_XML_TESTID_ATTR.equals(name)) {
                try {
                    testInfo.setTestId(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    Log.e(TAG, EXCEPTION);
                }
            }
            if (TEST_XML_NAME_ATTR.equals(name)) {
                testInfo.setName(value);
            }
        }
        return testInfo;
    }

    /**
     * Get input-stream from xml file.
     *
     * @param fileName file name
     * @return the input-stream
     */
    public static InputStream getInputStream(Context context,
                                             String fileName) {
        // Returns null when neither source can be opened; the caller owns the returned stream and
        // must close it.
        InputStream within = null;
        File file = new File(Constants.DEFAULT_LOG_FILE_DIR + Constants.SEPARATOR + fileName);
        // A readable file in the log directory takes precedence; otherwise the assets are used.
        if (file.exists()) {
            try {
                within = new FileInputStream(file);
                Log.i(TAG, "get " + fileName);
            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found.");
            }
        }
        // A file that exists but fails to open still leaves within null, so the asset copy is
        // tried next.
        if (within == null) {
            try {
                within = context.getAssets().open(fileName);
                Log.i(TAG, "get " + fileName + " from sssets.");
            } catch (IOException e) {
                Log.d(TAG, "occur io exception.");
            }
        }
        return within;
    }
}
