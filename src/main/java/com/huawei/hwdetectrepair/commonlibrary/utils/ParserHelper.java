/*
 * Loads event.xml and test.xml with a pull parser and builds maps keyed by id. Each map is cached
 * in a static field after its first successful parse. getInputStream prefers a copy in the log
 * directory and falls back to the app's assets. Every start tag in event.xml becomes an EventInfo,
 * which is stored at the next end tag. In test.xml, an Item tag creates a TestInfo, a detect tag
 * adds a DetectInfo to the current TestInfo, and an output tag adds a result/next pair to the
 * current DetectInfo. The current objects are cleared at their end tags to keep the nesting
 * straight.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.DetectInfo;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.EventInfo;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ParserHelper
 */
public class ParserHelper {
    private static final String CHAR_SET_FLAG = "UTF-8";
    private static final String TAG = "ParserHelper";

    private static final int COLLECTION_DEFAULT_SIZE = 100;
    private static final String EVENT_XML = "event.xml";
    private static final String EVENT_XML_ID_ATTR = "eventid";
    private static final String EVENT_XML_PERIOD_ATTR = "period";
    private static final String EVENT_XML_TIMES_ATTR = "times";
    private static final String EVENT_XML_REPAIRNAME_ATTR = "repairname";

    private static final String TEST_XML = "test.xml";
    private static final String TEST_XML_ITEM_ELEMNT = "Item";
    private static final String TEST_XML_TESTID_ATTR = "testid";
    private static final String TEST_XML_NAME_ATTR = "name";

    private static final String TEST_XML_DETECT_ELEMNT = "detect";
    private static final String TEST_XML_DETECTID_ATTR = "detectid";
    private static final String TEST_XML_LEVEL_ATTR = "level";
    private static final String TEST_XML_FUNC_ATTR = "func";
    private static final String TEST_XML_INPUT_ATTR = "input";
    private static final String TEST_XML_CHILD_ATTR = "child";
    private static final String TEST_XML_OUTPUT_ELEMNT = "output";
    private static final String TEST_XML_RESULT_ATTR = "result";
    private static final String TEST_XML_NEXT_ATTR = "next";



    /**
     * Null until the first successful parse. A failed parse leaves it null, so the next call tries
     * again.
     */
    private static Map<Integer, EventInfo> sAllEventInfoMap;
    private static Map<Integer, TestInfo> sTestInfoMap;

    private ParserHelper() {
    }

    /**
     * get All Event InfoMap
     */
    public static Map<Integer, EventInfo> getAllEventInfoMap(Context context) {
        // Once cached, later edits to the XML file in the log directory are not seen until the
        // process restarts.
        if (sAllEventInfoMap != null) {
            return sAllEventInfoMap;
        }
        InputStream inputStream = null;
        try {
            inputStream = getInputStream(context, EVENT_XML);
            XmlPullParser xmlPullParser = XmlInsertUtils.newPullParser();
            xmlPullParser.setInput(inputStream, CHAR_SET_FLAG);
            // Any caught exception leaves the field unset, and the method then returns null.
            sAllEventInfoMap = getEventInfoMap(xmlPullParser);
        } catch (IOException e) {
            Log.d(TAG, "occur io error.");
        } catch (XmlPullParserException e) {
            Log.d(TAG, "occur xml pull parser error.");
        } catch (NumberFormatException e) {
            Log.e(TAG, "occur number format error.");
        } finally {
            // The stream is closed whether parsing succeeded or failed.
            FileUtils.closeFileStreamNotThrow(inputStream);
        }

        return sAllEventInfoMap;
    }

    private static Map<Integer, EventInfo> getEventInfoMap(XmlPullParser xmlPullParser)
        throws IOException, XmlPullParserException {
        Map<Integer, EventInfo> map = null;
        EventInfo eventInfo = null;
        // The parser starts at START_DOCUMENT, so the map is created on the first loop pass,
        // before any tag is read.
        int event = xmlPullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:
                map = new HashMap<Integer, EventInfo>(COLLECTION_DEFAULT_SIZE);
                break;
            // Every start tag, including the root, is parsed. Example: in <events><event
            // eventid="5"/></events>, the root's EventInfo is overwritten by the child's, the
            // child's end tag stores id 5, and the root's end tag finds eventInfo null and stores
            // nothing.
            case XmlPullParser.START_TAG:
                eventInfo = getEventInfo(xmlPullParser);
                break;
            case XmlPullParser.END_TAG:
                if (map != null && eventInfo != null) {
                    // A repeated eventid overwrites the earlier entry.
                    map.put(eventInfo.getEventId(), eventInfo);
                    eventInfo = null;
                }
                break;
            default:
                break;
            }
            event = xmlPullParser.next();
        }

        return map;
    }

    private static EventInfo getEventInfo(XmlPullParser xmlPullParser) {
        EventInfo eventInfo = new EventInfo();
        int count = xmlPullParser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String tempName = xmlPullParser.getAttributeName(i);
            String tempValue = xmlPullParser.getAttributeValue(i);
            try {
                // Parse errors are caught per attribute, so one bad number still lets the other
                // attributes be set.
                if (EVENT_XML_ID_ATTR.equals(tempName)) {
                    eventInfo.setEventId(Integer.parseInt(tempValue));
                }
                if (EVENT_XML_PERIOD_ATTR.equals(tempName)) {
                    eventInfo.setPeriod(Integer.parseInt(tempValue));
                }
                if (EVENT_XML_TIMES_ATTR.equals(tempName)) {
                    eventInfo.setTimes(Integer.parseInt(tempValue));
                }
                if (EVENT_XML_REPAIRNAME_ATTR.equals(tempName)) {
                    eventInfo.setRepairName(tempValue);
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException");
            }

        }
        return eventInfo;
    }

    /**
     * getTestInfoMap
     */
    public static Map<Integer, TestInfo> getTestInfoMap(Context context) {
        if (sTestInfoMap != null) {
            return sTestInfoMap;
        }
        InputStream inputStream = null;
        try {
            inputStream = getInputStream(context, TEST_XML);
            XmlPullParser xmlPullParser = XmlInsertUtils.newPullParser();
            xmlPullParser.setInput(inputStream, CHAR_SET_FLAG);
            sTestInfoMap = getIntegerTestInfoMap(xmlPullParser);
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            Log.d(TAG, "occur: " + e.getClass().getSimpleName());
        } finally {
            FileUtils.closeFileStreamNotThrow(inputStream);
        }

        return sTestInfoMap;
    }

    private static Map<Integer, TestInfo> getIntegerTestInfoMap(XmlPullParser xmlPullParser)
        throws XmlPullParserException, IOException {
        Map<Integer, TestInfo> infoMap = null;
        TestInfo testInfo = null;
        DetectInfo detectInfo = null;

        int event = xmlPullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:
                infoMap = new HashMap<Integer, TestInfo>(COLLECTION_DEFAULT_SIZE);
                break;
            case XmlPullParser.START_TAG:
                String tagName = xmlPullParser.getName();
                // Tag names match case-insensitively, while attribute names are compared
                // case-sensitively.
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
                // An Item is stored only at its end tag, keyed by testId. A repeated testId
                // overwrites the earlier entry.
                if (TEST_XML_ITEM_ELEMNT.equalsIgnoreCase(xmlPullParser.getName()) && testInfo != null && infoMap != null) {
                    infoMap.put(testInfo.getTestId(), testInfo);
                    testInfo = null;
                } else if (TEST_XML_DETECT_ELEMNT.equalsIgnoreCase(xmlPullParser.getName()) && detectInfo != null) {
                    // Clearing the current detect keeps a later output tag from attaching to one
                    // that is already closed. An output end tag falls through to the log branch
                    // without any effect.
                    detectInfo = null;
                } else {
                    Log.d(TAG, "parser.getName is invalid.");
                }
                break;
            default:
                break;

            }
            event = xmlPullParser.next();
        }

        return infoMap;
    }

    private static void getOutputInfo(DetectInfo detectInfo, XmlPullParser xmlPullParser) {
        String tempResult = null;
        String tempNext = null;
        int count = xmlPullParser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String tempName = xmlPullParser.getAttributeName(i);
            String tempValue = xmlPullParser.getAttributeValue(i);
            if (TEST_XML_RESULT_ATTR.equals(tempName)) {
                tempResult = tempValue;
            }
            if (TEST_XML_NEXT_ATTR.equals(tempName)) {
                tempNext = tempValue;
            }
        }
        // An output without a next attribute is skipped. One without a result attribute is still
        // added, with a null result.
        if (tempNext != null) {
            try {
                detectInfo.addOutput(tempResult, Integer.parseInt(tempNext));
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException");
            }
        }

    }

    private static DetectInfo getDetectInfo(TestInfo testInfo, XmlPullParser xmlPullParser) {
        DetectInfo detectInfo = new DetectInfo();

        int count = xmlPullParser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String tempName = xmlPullParser.getAttributeName(i);
            String tempValue = xmlPullParser.getAttributeValue(i);

            if (TEST_XML_DETECTID_ATTR.equals(tempName)) {
                try {
                    detectInfo.setDetectId(Integer.parseInt(tempValue));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "NumberFormatException");
                }
            }
            if (TEST_XML_LEVEL_ATTR.equals(tempName)) {
                detectInfo.setLevel(tempValue);
            }
            if (TEST_XML_FUNC_ATTR.equals(tempName)) {
                detectInfo.setFunc(tempValue);
            }
            if (TEST_XML_INPUT_ATTR.equals(tempName)) {
                detectInfo.setInput(tempValue);
            }
            if (TEST_XML_CHILD_ATTR.equals(tempName)) {
                // Boolean.parseBoolean gives true only for "true", ignoring case; any other value,
                // including a missing one, is false.
                detectInfo.setHasChild(Boolean.parseBoolean(tempValue));
            }

        }
        // The DetectInfo is attached at its start tag, so outputs added later reach the TestInfo
        // through the same reference.
        testInfo.addDetectInfo(detectInfo);
        return detectInfo;
    }

    private static TestInfo getTestInfo(XmlPullParser xmlPullParser) {
        TestInfo testInfo = new TestInfo();
        int count = xmlPullParser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String tempName = xmlPullParser.getAttributeName(i);
            String tempValue = xmlPullParser.getAttributeValue(i);
            if (TEST_XML_TESTID_ATTR.equals(tempName)) {
                try {
                    testInfo.setTestId(Integer.parseInt(tempValue));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "NumberFormatException");
                }
            }
            if (TEST_XML_NAME_ATTR.equals(tempName)) {
                testInfo.setName(tempValue);
            }
        }
        return testInfo;
    }

    /**
     * 读取xml文件：优先读取日志目录下的文件，不存在时从assets读取
     *
     * @param fileName 文件名
     * @return InputStream
     */
    public static InputStream getInputStream(Context context, String fileName) {
        // A readable file in the log directory takes priority over the bundled asset of the same name.
        File file = new File(Constants.DEFAULT_LOG_FILE_DIR + Constants.SEPARATOR + fileName);
        InputStream inputStream = null;

        // The file is tried only if it exists. If opening it fails, the asset fallback below still
        // runs.
        if (file.exists()) {
            try {
                inputStream = new FileInputStream(file);
                Log.i(TAG, "get " + fileName);
            } catch (FileNotFoundException e) {
                Log.d(TAG, "cannot found.");
            }
        }
        // Returns null when neither source can be opened. The caller owns the returned stream and
        // must close it.
        if (inputStream == null) {
            try {
                inputStream = context.getAssets().open(fileName);
                Log.i(TAG, "get " + fileName + " from sssets.");
            } catch (IOException e) {
                Log.d(TAG, "occur io exception.");
            }
        }

        return inputStream;
    }
}
