/*
 * Reads a rule-library XML stream with a pull parser and collects, from the block named by the
 * caller inside RuleCommonPart, each thresholdsOrHiViewData element as a PerformanceCommon and
 * each defDBTable element as a DefDbTableCommon. getPerformanceCommon drives the outer event loop.
 * When it meets one of those two start tags, it hands the same parser to getThrendscommonpart or
 * getDefDBTablecommonpart, which consume events up to that element's first end tag and leave the
 * parser on it, so the outer loop resumes right after. All working state, including partly built
 * objects and the lists being filled, lives in static fields that each entry point resets, so
 * calls must not run concurrently or overlap. Each sub-parser holds objects under construction in
 * fields and attaches child lists to their parent when the matching end tag arrives.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import android.util.Xml;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.CommonPart;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.DefDbTableCommon;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Logic;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Param;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.PerformanceCommon;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommonPartParser {

    private static final String TAG = "CommonpartPaser";

    private static final String XML_RULECOMMON_TAG = "RuleCommonPart";

    private static final String XML_THRESHOLDORHIVIEWDATA_ELEMENT = "thresholdsOrHiViewData";

    private static final String XML_NAME_ATTR = "name";

    private static final String XML_TYPE_ATTR = "type";

    private static final String XML_TYPE_ELEMENT = "type";

    private static final String XML_PLATFORM_ATTR = "platform";

    private static final String XML_SYSTEMPARAMTABLE_ELEMENT = "SystemParamTable";

    private static final String XML_THRESHOLDPARAMTABLE_ELEMENT = "ThresholdParamTable";

    private static final String XML_PARAMS_ELEMENT = "params";

    private static final String XML_PARAM_ELEMENT = "param";

    private static final String XML_THRESHOLDMAPPINGTABLE_ELEMENT = "ThresholdMappingTable";

    private static final String XML_THRESHOLDITEM_ELEMENT = "ThresholdItem";

    private static final String XML_THRESHOLDS_ELEMENT = "thresholds";

    private static final String XML_THRESHOLD_ELEMENT = "threshold";

    private static final String XML_RETRIEVEHIVIEWDATA_ELEMENT = "retrieveHiViewData";

    private static final String XML_ALARMID_ELEMENT = "alarmId";

    private static final String XML_ID_ATTR = "id";

    private static final String XML_VALUE_ATTR = "value";

    private static final String XML_KEY_ATTR = "key";

    private static final String XML_EVENTINMAX_ATTR = "Eventid_Max";

    private static final String XML_EVENTINMIN_ATTR = "Eventid_Min";

    private static final String XML_CONDITION_ELEMENT = "condition";

    private static final String XML_OR_ELEMENT = "or";

    private static final String XML_EQ_ELEMENT = "eq";

    private static final String XML_IN_ELEMENT = "in";

    private static final String XML_ID_ELEMENT = "id";

    private static final String XML_VALUE_ELEMENT = "value";

    private static final String XML_SET_ELEMENT = "set";

    /**
     * True until the caller's tag has been met after RuleCommonPart; while either skip flag is
     * true, no sub-parser is started.
     */
    private static boolean sSkipToTag = true;

    /**
     * Cleared once a RuleCommonPart start tag is seen and not set back during the parse, so the
     * caller's tag is only honoured from that point on.
     */
    private static boolean sSkipToRules = true;

    /**
     * Set at the end tag of the caller's tag; it stops the outer loop of getPerformanceCommon.
     */
    private static boolean sEndParsePerformanceCommon = false;

    /**
     * Set at the thresholdsOrHiViewData end tag to stop getThrendscommonpart without advancing the
     * parser past that tag.
     */
    private static boolean sEndParseThrendsCommonpart = false;

    /**
     * Gets one entry per thresholdsOrHiViewData block and is recreated at the start of each
     * getPerformanceCommon call.
     */
    private static List<PerformanceCommon> sPerformanceCommonList;

    private static PerformanceCommon sThrendsPerformanceCommon;

    /**
     * Map built by the most recently opened params element, keyed by param id; whichever of
     * SystemParamTable, ThresholdParamTable or alarmId closes next attaches this same map.
     */
    private static Map<String, Param> sParamMap;

    private static List<PerformanceCommon.ThresholdItem> sThresholdItemList;

    private static List<PerformanceCommon.Threshold> sThresholdList;

    /**
     * ThresholdItem under construction; its condition and threshold lists are attached when
     * condition and thresholds close, and it is added to sThresholdItemList and cleared when
     * ThresholdItem closes.
     */
    private static PerformanceCommon.ThresholdItem sThresholdItem;

    private static List<PerformanceCommon.HiviewDataItem> sHiviewDataList;

    private static PerformanceCommon.HiviewDataItem sHiviewDataItem;

    private static List<Logic> sLogicList;

    /**
     * The eq or in clause being built; it is null outside such a clause, so id and value elements
     * met elsewhere are ignored.
     */
    private static Logic sLogic;

    /**
     * Texts of the value children of an in clause, handed to sLogic when set closes.
     */
    private static List<String> sSetList;


    /**
     * 类本地解析混合规则库方法
     *
     * @param inputStream 规则库输入流
     * @param fattag 需要解析的规则标签
     * @return CommonPart.CombineCommonPart
     */
    public static CommonPart.CombineCommonPart getPerformanceCommon(InputStream inputStream, String fattag) {
        XmlPullParser parser;
        int eventCode;
        // Fresh lists and flags per call, so results from an earlier call never carry over and the
        // search for RuleCommonPart and the caller's tag starts again.
        sPerformanceCommonList = new ArrayList<>();
        sDefDBTableCommonList = new ArrayList<>();
        sSkipToTag = true;
        sSkipToRules = true;
        sEndParsePerformanceCommon = false;
        try {
            parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            eventCode = parser.getEventType();
            // Stops at document end or at the end tag of the caller's tag, whichever comes first;
            // content after that is never read.
            while (eventCode != XmlPullParser.END_DOCUMENT && !sEndParsePerformanceCommon) {
                if (eventCode == XmlPullParser.START_TAG) {
                    // A sub-parser may consume many events inside this call and returns with the
                    // parser on its element's closing tag, so the next() below moves beyond it.
                    handlePerformanceCommonStartTag(parser,fattag);
                } else if (eventCode == XmlPullParser.END_TAG) {
                    handlePerformanceCommonEndTag(parser,fattag);
                }
                eventCode = parser.next();

            }
        } catch (XmlPullParserException e) {
            // On a parse or IO failure the loop ends early, but blocks already added to the static
            // lists are still returned below.
            Log.e(TAG, "XML file parse error.");
        } catch (IOException e) {
            Log.e(TAG, "file IO error.");
        }
        // Each list is only set when non-empty; with no matching blocks, the returned object gets
        // neither setter call.
        CommonPart.CombineCommonPart combinacommonpart = new CommonPart.CombineCommonPart();
        if (null != sPerformanceCommonList && sPerformanceCommonList.size() > 0) {
            combinacommonpart.setThresholdHiviewList(sPerformanceCommonList);
            Log.i(TAG,"add thredorhiew list="+sPerformanceCommonList.size());
        }
        if (null != sDefDBTableCommonList && sDefDBTableCommonList.size() > 0) {
            combinacommonpart.setDefDbTableCommonList(sDefDBTableCommonList);
            Log.i(TAG,"add sDefDBTableCommonList list="+sDefDBTableCommonList.size());
        }

        return combinacommonpart;
    }

    /**
     * Moves the two skip flags forward and dispatches to a sub-parser once both are cleared.
     * Example: for fattag X, a start tag X seen before RuleCommonPart leaves sSkipToTag true, so
     * its content is ignored; only an X after RuleCommonPart opens the block.
     */
    private static void handlePerformanceCommonStartTag(XmlPullParser parser,String fatTag) throws IOException, XmlPullParserException {
        if (XML_RULECOMMON_TAG.equals(parser.getName())) {
            sSkipToRules = false;
        }
        if (fatTag.equals(parser.getName()) && !sSkipToRules) {
            sSkipToTag = false;
        }
        if (!sSkipToTag && !sSkipToRules) {
            // getThrendscommonpart starts from this very start tag, so it reads the element's own
            // name, type and platform attributes itself.
            if (XML_THRESHOLDORHIVIEWDATA_ELEMENT.equals(parser.getName()) && null != sPerformanceCommonList) {
                PerformanceCommon performancecommon = getThrendscommonpart(parser);
                sPerformanceCommonList.add(performancecommon);
            }
            // After a thresholdsOrHiViewData sub-parse the parser sits on that element's end tag,
            // whose name cannot match here, so one event never triggers both sub-parsers.
            if (XML_DEFDBTABLE_ELEMENT.equals(parser.getName()) && null != sDefDBTableCommonList) {
                DefDbTableCommon defDBTableCommon = getDefDBTablecommonpart(parser);
                sDefDBTableCommonList.add(defDBTableCommon);
            }
        }
    }

    /**
     * Ends the outer parse at the first end tag named fatTag once both skip flags have been
     * cleared.
     */
    private static void handlePerformanceCommonEndTag(XmlPullParser parser,String fatTag) {
        if (!sSkipToTag && !sSkipToRules) {
            if (fatTag.equals(parser.getName()) && !sSkipToRules) {
                sEndParsePerformanceCommon = true;
            }
        }
    }

    /**
     * Handles one start tag inside a thresholdsOrHiViewData block; each test is an independent
     * check of the element name that either starts a fresh container or fills the object currently
     * held in a static field.
     */
    private static void handleThrendsCommonpartStartTag(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (XML_THRESHOLDORHIVIEWDATA_ELEMENT.equals(parser.getName())) {
            sThrendsPerformanceCommon = new PerformanceCommon();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String attributename = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if (attributename.equals(XML_NAME_ATTR)) {
                    sThrendsPerformanceCommon.setName(value);
                }
                if (attributename.equals(XML_TYPE_ATTR)) {
                    sThrendsPerformanceCommon.setType(value);
                }
                if (attributename.equals(XML_PLATFORM_ATTR)) {
                    sThrendsPerformanceCommon.setPlatform(value);
                }
            }
        }
        if (XML_PARAMS_ELEMENT.equals(parser.getName())) {
            // Each params element replaces the map, so parameters from an earlier params block are
            // not merged into a later one.
            sParamMap = new HashMap<>();
        }
        if (XML_PARAM_ELEMENT.equals(parser.getName())) {
            Param param = new Param();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String attributename = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if (attributename.equals(XML_KEY_ATTR)) {
                    param.setKey(value);
                }
                if (attributename.equals(XML_TYPE_ATTR)) {
                    param.setType(value);
                }
                if (attributename.equals(XML_ID_ATTR)) {
                    param.setId(value);
                }
            }
            // Keyed by the id attribute; a later param with the same id replaces the earlier one,
            // and a param seen before any params element is dropped.
            if (sParamMap != null) {
                sParamMap.put(param.getId(), param);
            }
        }
        if (XML_THRESHOLDMAPPINGTABLE_ELEMENT.equals(parser.getName())) {
            sThresholdItemList = new ArrayList<>();
        }
        if (XML_THRESHOLDITEM_ELEMENT.equals(parser.getName())) {
            sThresholdItem = new PerformanceCommon.ThresholdItem();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String attributename = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if (attributename.equals(XML_TYPE_ATTR)) {
                    sThresholdItem.setType(value);
                }
            }
        }
        if (XML_CONDITION_ELEMENT.equals(parser.getName())) {
            sLogicList = new ArrayList<>();
        }
        // The type attribute of an or element becomes the condition type of the enclosing
        // ThresholdItem; or elements outside a ThresholdItem have no effect.
        if (XML_OR_ELEMENT.equals(parser.getName())) {
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String attributename = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if (attributename.equals(XML_TYPE_ATTR) && null != sThresholdItem) {
                    sThresholdItem.setConditionType(value);
                }
            }
        }
        if (XML_EQ_ELEMENT.equals(parser.getName())) {
            sLogic = new Logic();
            sLogic.setLogic(XML_EQ_ELEMENT);
        }
        if (XML_IN_ELEMENT.equals(parser.getName())) {
            sLogic = new Logic();
            sLogic.setLogic(XML_IN_ELEMENT);
            // An in clause collects its values into a new list, while eq stores a single value.
            sSetList = new ArrayList<>();
        }
        // nextText reads the element's text and leaves the parser on its end tag, so the end-tag
        // handler never sees id or value.
        if (null != sLogic && XML_ID_ELEMENT.equals(parser.getName())) {
            sLogic.setParamId(parser.nextText());
        }
        // Example: <in><id>p</id><set><value>a</value><value>b</value></set></in> gives a Logic
        // with logic in, paramId p and set list [a, b], while <eq><id>p</id><value>1</value></eq>
        // gives logic eq with value 1.
        if (null != sLogic && XML_VALUE_ELEMENT.equals(parser.getName())) {
            if (XML_EQ_ELEMENT.equals(sLogic.getLogic())) {
                sLogic.setValue(parser.nextText());
            } else if (XML_IN_ELEMENT.equals(sLogic.getLogic())) {
                if (null != sSetList) {
                    sSetList.add(parser.nextText());
                }
            }
        }
        if (XML_THRESHOLDS_ELEMENT.equals(parser.getName())) {
            sThresholdList = new ArrayList<>();
        }
        if (XML_THRESHOLD_ELEMENT.equals(parser.getName())) {
            PerformanceCommon.Threshold threshold = new PerformanceCommon.Threshold();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String attributename = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if (attributename.equals(XML_ID_ATTR)) {
                    threshold.setId(value);
                }
                if (attributename.equals(XML_VALUE_ATTR)) {
                    threshold.setValue(value);
                }

            }
            // A threshold outside a thresholds element has no list to join and is dropped.
            if (null != sThresholdList) {
                sThresholdList.add(threshold);
            }
        }
        if (XML_RETRIEVEHIVIEWDATA_ELEMENT.equals(parser.getName())) {
            sHiviewDataList = new ArrayList<>();
        }
        // Each alarmId starts a new item holding its Eventid_Min, Eventid_Max and type attributes
        // as strings.
        if (XML_ALARMID_ELEMENT.equals(parser.getName())) {
            sHiviewDataItem = new PerformanceCommon.HiviewDataItem();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String attributename = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if (attributename.equals(XML_EVENTINMIN_ATTR)) {
                    sHiviewDataItem.setAlarmIdMin(value);
                }
                if (attributename.equals(XML_EVENTINMAX_ATTR)) {
                    sHiviewDataItem.setAlarmIdMax(value);
                }
                if (attributename.equals(XML_TYPE_ATTR)) {
                    sHiviewDataItem.setType(value);
                }

            }
        }

    }

    /**
     * Attaches each finished child collection to its parent when its closing tag arrives, so the
     * nesting of end tags decides which list goes where.
     */
    private static void handleThrendsCommonpartEndTag(XmlPullParser parser) {
        // SystemParamTable and ThresholdParamTable both take whatever map the latest params
        // element built, so each table needs its own params element to get a distinct map.
        if (XML_SYSTEMPARAMTABLE_ELEMENT.equals(parser.getName()) && null != sThrendsPerformanceCommon) {
            sThrendsPerformanceCommon.setSystemParamMap(sParamMap);
        }
        if (XML_THRESHOLDPARAMTABLE_ELEMENT.equals(parser.getName())) {
            sThrendsPerformanceCommon.setThresholdMap(sParamMap);
        }
        if (XML_SET_ELEMENT.equals(parser.getName()) && null != sSetList && null != sLogic) {
            sLogic.setSetList(sSetList);
        }
        // Clearing sLogic after adding it stops a later stray id or value from altering a clause
        // already in the list.
        if (XML_EQ_ELEMENT.equals(parser.getName()) && null != sLogic && null != sLogicList) {
            sLogicList.add(sLogic);
            sLogic = null;
        }
        if (XML_IN_ELEMENT.equals(parser.getName()) && null != sLogic && null != sLogicList) {
            sLogicList.add(sLogic);
            sLogic = null;
        }
        if (XML_CONDITION_ELEMENT.equals(parser.getName()) && null != sThresholdItem) {
            sThresholdItem.setConditionList(sLogicList);
        }
        if (XML_THRESHOLDS_ELEMENT.equals(parser.getName()) && null != sThresholdItem) {
            sThresholdItem.setThresholdList(sThresholdList);
        }
        // Items are appended in document order; clearing sThresholdItem keeps later or elements
        // outside an item from reaching it.
        if (XML_THRESHOLDITEM_ELEMENT.equals(parser.getName()) && null != sThresholdItemList) {
            sThresholdItemList.add(sThresholdItem);
            sThresholdItem = null;
        }
        if (XML_THRESHOLDMAPPINGTABLE_ELEMENT.equals(parser.getName()) && null != sThrendsPerformanceCommon) {
            sThrendsPerformanceCommon.setThresholdItemList(sThresholdItemList);
        }
        // Each alarm item receives the latest params map, so items that follow one params element
        // share the same map instance.
        if (XML_ALARMID_ELEMENT.equals(parser.getName()) && null != sHiviewDataItem) {
            sHiviewDataItem.setParamMap(sParamMap);
            sHiviewDataList.add(sHiviewDataItem);
            sHiviewDataItem = null;
        }
        if (XML_RETRIEVEHIVIEWDATA_ELEMENT.equals(parser.getName()) && null != sThrendsPerformanceCommon) {
            sThrendsPerformanceCommon.setHiviewDataList(sHiviewDataList);
        }
        // Stops the sub-parse at the first end tag with this name; the caller's loop then advances
        // past it.
        if (XML_THRESHOLDORHIVIEWDATA_ELEMENT.equals(parser.getName())) {
            sEndParseThrendsCommonpart = true;
        }

    }

    /**
     * 类本地解析混合规则库里面的阈值和hiview表方法
     */
    public static PerformanceCommon getThrendscommonpart(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Every block field is cleared first so nothing from a previous thresholdsOrHiViewData
        // block leaks in; parsing begins at the parser's current event, which getPerformanceCommon
        // leaves on the block's start tag.
        int eventCode;
        sThrendsPerformanceCommon = null;
        sParamMap = null;
        sThresholdItemList = null;
        sThresholdItem = null;
        sLogicList = null;
        sLogic = null;
        sSetList = null;
        sThresholdList = null;
        sHiviewDataList = null;
        sHiviewDataItem = null;
        sEndParseThrendsCommonpart = false;
        eventCode = parser.getEventType();
        Log.i(TAG,"findperfromace");
        while (eventCode != XmlPullParser.END_DOCUMENT && !sEndParseThrendsCommonpart) {
            if (eventCode == XmlPullParser.START_TAG) {
                handleThrendsCommonpartStartTag(parser);
            } else if (eventCode == XmlPullParser.END_TAG) {
                handleThrendsCommonpartEndTag(parser);
            }
            // next() is skipped once the end is reached, so the parser stays on the closing tag
            // for getPerformanceCommon to step over.
            if (!sEndParseThrendsCommonpart) {
                eventCode = parser.next();
            }
        }
        // Null if no thresholdsOrHiViewData start tag was met before the loop ended.
        return sThrendsPerformanceCommon;
    }

    /**
     * Set at the defDBTable end tag; it stops getDefDBTablecommonpart without moving the parser
     * past that tag.
     */
    private static boolean sEndParseDefDBTableCommonpart = false;

    private static DefDbTableCommon sDefDBTableCommon;

    private static List<DefDbTableCommon.DbPath> sDbPathList = null;

    private static List<DefDbTableCommon.CreateTable> sCreateTableList = null;

    /**
     * Texts of the type children of a decompressionType element, given to the current dbPath when
     * decompressionType closes.
     */
    private static List<String> sDbFileTypeList = null;

    private static DefDbTableCommon.DbPath sDbPath = null;

    /**
     * Table being described, filled from the tableName attribute and the text of its sql child.
     */
    private static DefDbTableCommon.CreateTable sCreateTable = null;

    /**
     * Gets one entry per defDBTable block and is recreated at each getPerformanceCommon call.
     */
    private static List<DefDbTableCommon> sDefDBTableCommonList;

    private static final String XML_DEFDBTABLE_ELEMENT = "defDBTable";

    private static final String XML_DBPATHS_ELEMENT = "dbPaths";

    private static final String XML_DBPATH_ELEMENT = "dbPath";

    private static final String XML_DECOMPRESSION_ELEMENT = "decompressionType";

    private static final String XML_DECOMPRESSION_ATTR = "decompression";

    private static final String XML_DBNAME_ELEMENT = "dbName";

    private static final String XML_CREATETABLES_ELEMENT = "createTables";

    private static final String XML_CREATENEWTABLE_ELEMENT = "createNewTable";

    private static final String XML_TABLENAME_ATTR = "tableName";

    private static final String XML_SQL_ELEMENT = "sql";

    /**
     * Handles one start tag inside a defDBTable block, creating containers as their start tags
     * appear and filling the objects held in the static fields.
     */
    private static void handleDefDBTableCommonpartStartTag(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (XML_DEFDBTABLE_ELEMENT.equals(parser.getName())) {
            sDefDBTableCommon = new DefDbTableCommon();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String attributename = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if (attributename.equals(XML_NAME_ATTR)) {
                    sDefDBTableCommon.setName(value);
                }
                if (attributename.equals(XML_TYPE_ATTR)) {
                    sDefDBTableCommon.setType(value);
                }
                if (attributename.equals(XML_PLATFORM_ATTR)) {
                    sDefDBTableCommon.setPlatform(value);
                }

            }
        }
        if (XML_DBPATHS_ELEMENT.equals(parser.getName())) {
            sDbPathList = new ArrayList();
        }
        if (XML_DBPATH_ELEMENT.equals(parser.getName())) {
            sDbPath = new DefDbTableCommon.DbPath();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String attributename = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if (attributename.equals(XML_VALUE_ATTR)) {
                    sDbPath.setPathValue(value);
                }
                if (attributename.equals(XML_TYPE_ATTR)) {
                    sDbPath.setType(value);
                }
                if (attributename.equals(XML_DECOMPRESSION_ATTR)) {
                    // Only the exact text true enables decompression; any other value, including
                    // True, sets false, and without a decompression attribute the setter is not
                    // called.
                    sDbPath.setDecompress(("true".equals(value)) ? true : false);
                }

            }

        }
        if (XML_DECOMPRESSION_ELEMENT.equals(parser.getName())) {
            sDbFileTypeList = new ArrayList();
        }
        // The text of a type element is only collected once a decompressionType element has
        // created the list; before that it is ignored.
        if (XML_TYPE_ELEMENT.equals(parser.getName())) {
            if (null != sDbFileTypeList) {
                String decomType = parser.nextText();
                sDbFileTypeList.add(decomType);

            }
        }
        // dbName carries the database name in its name attribute, stored on the whole defDBTable
        // rather than on a path.
        if (XML_DBNAME_ELEMENT.equals(parser.getName())) {
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String attributename = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if (attributename.equals(XML_NAME_ATTR)) {
                    if (null != sDefDBTableCommon) {
                        sDefDBTableCommon.setDbName(value);
                    }
                }
            }
        }
        if (XML_CREATETABLES_ELEMENT.equals(parser.getName())) {
            sCreateTableList = new ArrayList();
        }
        if (XML_CREATENEWTABLE_ELEMENT.equals(parser.getName())) {
            sCreateTable = new DefDbTableCommon.CreateTable();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String attributename = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if (attributename.equals(XML_TABLENAME_ATTR)) {
                    sCreateTable.setTableName(value);
                }
            }
        }
        // nextText leaves the parser on the sql end tag; an sql element before any createNewTable
        // is ignored.
        if (XML_SQL_ELEMENT.equals(parser.getName()) && null != sCreateTable) {
            sCreateTable.setSql(parser.nextText());
        }


    }


    /**
     * Example: <dbPath value="v"
     * decompression="true"><decompressionType><type>t</type></decompressionType></dbPath> yields a
     * DbPath with path v, decompress true and type list [t], added to sDbPathList when dbPath
     * closes.
     */
    private static void handleDefDBTableCommonpartEndTag(XmlPullParser parser) {
        if (XML_DECOMPRESSION_ELEMENT.equals(parser.getName()) && null != sDbFileTypeList) {
            sDbPath.setDecompressTypeList(sDbFileTypeList);
        }
        if (XML_DBPATH_ELEMENT.equals(parser.getName()) && null != sDbPath && null != sDbPathList) {
            sDbPathList.add(sDbPath);
            sDbPath = null;
        }
        // Path and table lists are attached only when their wrapper closes, so a defDBTable
        // without dbPaths or createTables never gets those setters called.
        if (XML_DBPATHS_ELEMENT.equals(parser.getName()) && null != sDbPathList && null != sDefDBTableCommon) {
            sDefDBTableCommon.setDbPathList(sDbPathList);
        }
        if (XML_CREATENEWTABLE_ELEMENT.equals(parser.getName()) && null != sCreateTable && null != sCreateTableList) {
            sCreateTableList.add(sCreateTable);
        }
        if (XML_CREATETABLES_ELEMENT.equals(parser.getName()) && null != sCreateTableList && null != sDefDBTableCommon) {
            sDefDBTableCommon.setCreateTableList(sCreateTableList);
        }
        // Ends the sub-parse at the first defDBTable end tag.
        if (XML_DEFDBTABLE_ELEMENT.equals(parser.getName())) {
            sEndParseDefDBTableCommonpart = true;
        }

    }


    public static DefDbTableCommon getDefDBTablecommonpart(XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventCode;
        // Clears the block state so nothing from an earlier defDBTable carries over; parsing
        // begins at the parser's current event, which getPerformanceCommon leaves on the
        // defDBTable start tag.
        sDefDBTableCommon = null;
        sDbPathList = null;
        sCreateTableList = null;
        sDbFileTypeList = null;
        sDbPath = null;
        sCreateTable = null;
        sEndParseDefDBTableCommonpart = false;
        eventCode = parser.getEventType();
        while (eventCode != XmlPullParser.END_DOCUMENT && !sEndParseDefDBTableCommonpart) {
            if (eventCode == XmlPullParser.START_TAG) {
                handleDefDBTableCommonpartStartTag(parser);
            } else if (eventCode == XmlPullParser.END_TAG) {
                handleDefDBTableCommonpartEndTag(parser);
            }
            // Not advancing after the end tag leaves the parser on it, for the caller's loop to
            // move past.
            if (!sEndParseDefDBTableCommonpart) {
                eventCode = parser.next();
            }
        }
        // Null if the loop ends without meeting a defDBTable start tag.
        return sDefDBTableCommon;
    }

}
