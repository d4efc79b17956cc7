/*
 * Reads an XML rule file into a list of FaultLevelRule objects, using the file at filePath +
 * fileName when it exists and otherwise an asset named fileName. The element and attribute names
 * it matches live in instance fields that initConfig can replace, so initConfig must run before
 * parsing for custom names to apply. Parsing goes from the document root to the child named tag,
 * then to the RuleList child, then to the first child whose id attribute equals type. Each child
 * of that element becomes one FaultLevelRule built from DecisionRules of time and scatter rules.
 * Every time rule parsed also registers its begin/end pair in a static list that all instances
 * share and that getTimeRangeList exposes.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.stability.model.DecisionRule;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.FaultLevelRule;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.ScatterRule;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.TimeRange;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.TimeRule;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.FatException;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * AlgorithmConfigParser
 *
 */
public class AlgorithmConfigParser {
    private static final String TAG = "AlgorithmConfigParser";
    private static final int DEFAULT_LIST_SIZE = 10;
    private static final String DEFAULT = "default";
    /**
     * Static, so begin/end pairs collected by any instance build up here for the life of the
     * class; nothing in this class removes entries.
     */
    private static List<TimeRange> sTimeRangeList = new ArrayList<>(DEFAULT_LIST_SIZE);

    /**
     * Default element and attribute names used to navigate the XML; initConfig can overwrite all
     * of them at once.
     */
    private String mTag = "RuleList";
    private String mTypeAttr = "id";
    private String mLevelAttr = "FaultLevel";
    private String mWeightAttr = "weight";
    private String mTimeRule = "timeRule";
    private String mScatterRule = "scatterRule";
    private String mBeginRule = "begin";
    private String mEndRule = "end";
    private String mLogicRule = "logic";
    private String mThresholdRule = "threshold";
    private String mStepRule = "step";

    /**
     * 根据配置文件信息生成配置信息
     * @param configMap 参数信息
     */
    public void initConfig(Map<String, String> configMap) {
        // A non-empty map overwrites all eleven name fields, and a key missing from the map sets
        // that field to null instead of keeping its default, so the map needs to carry every key.
        if (configMap != null && !configMap.isEmpty()) {
            mTag = configMap.get("RuleList");
            mTypeAttr = configMap.get("id");
            mLevelAttr = configMap.get("FaultLevel");
            mWeightAttr = configMap.get("weight");
            mTimeRule = configMap.get("timeRule");
            mScatterRule = configMap.get("scatterRule");
            mBeginRule = configMap.get("begin");
            mEndRule = configMap.get("end");
            mLogicRule = configMap.get("logic");
            mThresholdRule = configMap.get("threshold");
            mStepRule = configMap.get("step");
        } else {
            Log.e(TAG, "initConfig map is null !");
        }
    }

    /**
     * 解析配置文件
     * @param context 本地上下文对象
     * @param filePath 文件路径
     * @param fileName 文件名称
     * @param tag 树指示
     * @param type 类型
     * @return 配置规则列表
     */
    public List<FaultLevelRule> parseConfig(Context context, String filePath, String fileName,
                                            String tag, int type) {
        // Starts as an empty mutable list, and that list is what the caller gets on a null context
        // or when parsing throws.
        List<FaultLevelRule> fblist = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (context == null) {
            return fblist;
        }
        // filePath and fileName are joined with no separator, so filePath must end with one, for
        // example dir/ plus rules.xml.
        File file = new File(filePath + fileName);
        if (file.exists()) {
            try {
                // A parse failure here is logged and swallowed, so a broken file yields the empty
                // list rather than an exception, and the asset is not tried in that case.
                fblist = parse(context, file, tag, type);
            } catch (FatException | ParserConfigurationException | SAXException | IOException e) {
                Log.e(TAG, "not find");
            }
        } else {
            InputStream inputStream = null;
            try {
                // The asset of the same name is opened only when no file exists, and filePath
                // plays no part here. If tag is empty, the stream overload returns null and that
                // null is returned to the caller.
                inputStream = context.getAssets().open(fileName);
                fblist = parse(context, inputStream, tag, type);
            } catch (FatException | ParserConfigurationException | SAXException | IOException e) {
                Log.e(TAG, "IOException");
            } finally {
                // Runs both on success and on every caught exception, so the asset stream is
                // closed either way.
                FileUtil.closeStream(inputStream);
            }
        }
        return fblist;
    }

    /**
     * 解析配置文件
     * @param context 本地上下文对象
     * @param file 配置文件
     * @param tag 树指示
     * @param type 类型
     * @return 配置规则列表
     * @throws ParserConfigurationException 解析异常
     * @throws SAXException 解析异常
     * @throws IOException 解析异常
     * @throws FatException Fat修复异常
     */
    public List<FaultLevelRule> parse(Context context, File file, String tag, int type)
            throws ParserConfigurationException, SAXException, IOException, FatException {
        // Returns an immutable empty list for a null context or a missing file; unlike the stream
        // overload, it does not check tag.
        if (context == null) {
            Log.e(TAG, "parse context is null");
            return Collections.emptyList();
        }
        if (file == null || !file.exists()) {
            Log.e(TAG, "parse file is null");
            return Collections.emptyList();
        }
        Document doc = XmlInsertUtils.parse(file);
        return parseRoot(doc, tag, type);
    }

    /**
     * 解析配置文件
     * @param context 本地上下文对象
     * @param inputStream 输入流
     * @param tag 树指示
     * @param type 类型
     * @return 配置规则列表
     * @throws ParserConfigurationException 解析异常
     * @throws SAXException 解析异常
     * @throws IOException 解析异常
     * @throws FatException Fat修复异常
     */
    public List<FaultLevelRule> parse(Context context, InputStream inputStream, String tag, int type)
            throws ParserConfigurationException, SAXException, IOException, FatException {
        // Stays null, not empty, when context or stream is null or when tag is empty.
        List<FaultLevelRule> list = null;
        if (context != null && inputStream != null && !TextUtils.isEmpty(tag)) {
            Document doc = XmlInsertUtils.parse(inputStream);
            list = parseRoot(doc, tag, type);
        } else {
            Log.e(TAG, "parse : param is null !");
        }
        return list;
    }

    private List<FaultLevelRule> parseRoot(Document doc, String tag, int type) {
        Element root = doc.getDocumentElement();

        // 获取treeTag
        Optional<Element> optionalElement = getChildrenByTagName(root, tag);
        // Only direct children of the root are searched, and the first match wins.
        Element treeElement = optionalElement.orElse(null);
        if (treeElement == null) {
            Log.e(TAG, "treeTag isn't exit");
            return Collections.emptyList();
        }

        // 获取RuleList
        optionalElement = getChildrenByTagName(treeElement, mTag);
        // The RuleList-level name comes from mTag, so it follows whatever initConfig set.
        Element ruleListElement = optionalElement.orElse(null);
        if (ruleListElement == null) {
            Log.e(TAG, "RuleList tag isn't exit");
            return Collections.emptyList();
        }

        Element eTypeElement = null;
        // 获取RuleListType
        List<Element> eList = getChildren(ruleListElement);
        if (eList == null || eList.isEmpty()) {
            Log.e(TAG, "rules tree is null or empty!");
            return Collections.emptyList();
        }
        // Picks the first child whose mTypeAttr attribute parses to type. An absent attribute
        // reads as an empty string, so a non-numeric or missing id on any child before the match
        // throws and ends the search with eTypeElement still null, which gives an empty result.
        try {
            for (Element element : eList) {
                if (Integer.parseInt(element.getAttribute(mTypeAttr)) == type) {
                    eTypeElement = element;
                    break;
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        // A null element at this point is turned into an empty list by parseRuleList.
        return parseRuleList(eTypeElement);
    }

    /**
     * Returns the shared static list itself, so callers see later additions and can modify it.
     */
    public static List<TimeRange> getTimeRangeList() {
        return sTimeRangeList;
    }

    private List<FaultLevelRule> parseRuleList(Element ruleList) {
        if (ruleList == null) {
            Log.e(TAG, " ruleList does not exist:");
            return Collections.emptyList();
        }

        List<FaultLevelRule> fblist = new ArrayList<>(DEFAULT_LIST_SIZE);

        List<Element> eList = getChildren(ruleList);
        if (eList == null || eList.isEmpty()) {
            Log.e(TAG, "rules list is null or empty!");
            return Collections.emptyList();
        }

        for (Element rule : eList) {
            // A rule with no child elements comes back empty and is dropped instead of being
            // added.
            Optional<FaultLevelRule> faultLevelRuleOptional = parseRule(rule);
            FaultLevelRule faultLevelRule = faultLevelRuleOptional.orElse(null);
            if (faultLevelRule != null) {
                fblist.add(faultLevelRule);
            }
        }
        return fblist;
    }

    private Optional<FaultLevelRule> parseRule(Element rule) {
        if (rule == null) {
            Log.e(TAG, " rule does not exist:");
            return Optional.empty();
        }
        List<DecisionRule> decisionRules = new ArrayList<>(DEFAULT_LIST_SIZE);
        FaultLevelRule faultLevelRule = new FaultLevelRule();

        // DOM getAttribute returns an empty string, not null, for an absent attribute, and these
        // strings reach the setters without being parsed.
        faultLevelRule.setFaultLevel(rule.getAttribute(mLevelAttr));
        faultLevelRule.setFaultLevelWeight(rule.getAttribute(mWeightAttr));

        List<Element> eList = getChildren(rule);
        if (eList == null || eList.isEmpty()) {
            Log.e(TAG, "eList is null or empty!");
            return Optional.empty();
        }
        for (Element element : eList) {
            // A default child only marks the rule as the default and adds no DecisionRule.
            if (DEFAULT.equals(element.getNodeName())) {
                faultLevelRule.setDefaultFlag(true);
                continue;
            }
            // Every other child becomes one DecisionRule whose logic is its own tag name; a child
            // with no element children is skipped.
            List<Element> rules = getChildren(element);
            if (rules == null || rules.isEmpty()) {
                Log.e(TAG, "eList is null or empty!");
                continue;
            }
            DecisionRule decisionRule = new DecisionRule();
            decisionRule.setLogic(element.getNodeName());

            List<TimeRule> timeRules = new ArrayList<>(DEFAULT_LIST_SIZE);
            List<ScatterRule> scatterRules = new ArrayList<>(DEFAULT_LIST_SIZE);
            // Grandchildren named by mTimeRule or mScatterRule are parsed; any other name is
            // logged and ignored.
            for (Element subElement : rules) {
                if (mTimeRule.equals(subElement.getNodeName())) {
                    timeRules.add(parseTimeRule(subElement));
                    continue;
                }
                if (mScatterRule.equals(subElement.getNodeName())) {
                    scatterRules.add(parseScatterRule(subElement));
                    continue;
                }
                Log.i(TAG, "nothing to do");
            }
            decisionRule.setTimeRuleList(timeRules);
            decisionRule.setScatterRule(scatterRules);
            decisionRules.add(decisionRule);
        }
        faultLevelRule.setDecisionRuleList(decisionRules);
        return Optional.of(faultLevelRule);
    }

    private TimeRule parseTimeRule(Element item) {
        TimeRule timeRule = new TimeRule();
        try {
            // Both bounds are parsed before anything is set, so a non-integer begin or end leaves
            // the TimeRule blank and skips setTimeRange, yet the blank rule is still returned and
            // added by the caller.
            int beginTime = Integer.parseInt(item.getAttribute(mBeginRule));
            int endTime = Integer.parseInt(item.getAttribute(mEndRule));
            timeRule.setDuration(beginTime, endTime);
            timeRule.setLogic(item.getAttribute(mLogicRule));
            timeRule.setThreshold(item.getAttribute(mThresholdRule));
            setTimeRange(beginTime, endTime);
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        return timeRule;
    }

    private ScatterRule parseScatterRule(Element item) {
        ScatterRule scatterRule = new ScatterRule();
        scatterRule.setStep(item.getAttribute(mStepRule));
        scatterRule.setLogic(item.getAttribute(mLogicRule));
        scatterRule.setThreshold(item.getAttribute(mThresholdRule));
        return scatterRule;
    }

    /**
     * Adds a range only when no stored entry has the same begin and end; two rules that both span
     * 0 to 60 leave a single 0–60 entry.
     */
    private void setTimeRange(int beginTime, int endTime) {
        boolean isExist = false;
        for (TimeRange timeRange : sTimeRangeList) {
            if (timeRange.getBeginTime() == beginTime && timeRange.getEndTime() == endTime) {
                isExist = true;
            }
        }
        if (!isExist) {
            TimeRange timeRange = new TimeRange(beginTime, endTime);
            sTimeRangeList.add(timeRange);
        }
    }

    /**
     * Walks direct children only, skipping text and comment nodes, and returns the first element
     * whose node name equals tagName; later matches are collected but not returned.
     */
    private static Optional<Element> getChildrenByTagName(Element element, String tagName) {
        List<Element> elements = new ArrayList<>(DEFAULT_LIST_SIZE);
        boolean isContain = false;
        Node temp = element.getFirstChild();
        while (temp != null) {
            if (temp.getNodeType() == Node.ELEMENT_NODE) {
                if (tagName.equals(temp.getNodeName()) && temp instanceof Element) {
                    elements.add((Element)temp);
                    isContain = true;
                }
            }
            temp = temp.getNextSibling();
        }
        if (isContain) {
            return Optional.of(elements.get(0));
        }
        return Optional.empty();
    }

    /**
     * Returns direct element children in document order, or an immutable empty list when there are
     * none; it does not return null.
     */
    private static List<Element> getChildren(Element element) {
        List<Element> elements = new ArrayList<>(DEFAULT_LIST_SIZE);
        boolean isContain = false;
        Node temp = element.getFirstChild();
        while (temp != null) {
            if (temp.getNodeType() == Node.ELEMENT_NODE) {
                if (temp instanceof Element) {
                    elements.add((Element)temp);
                    isContain = true;
                }
            }
            temp = temp.getNextSibling();
        }
        if (!isContain) {
            return Collections.emptyList();
        }
        return elements;
    }
}
