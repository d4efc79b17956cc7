/*
 * Parses a rules XML from a file or a stream into a list of FaultLevelRule objects, using fixed
 * tag and attribute names. Under the root's first rules child, each child element becomes one
 * FaultLevelRule carrying its FaultLevel, weight and id attributes. That element's own children
 * fill a single DecisionRule with time, scatter and unused-time rules. Each time rule also records
 * its begin/end pair in a static thread-safe list that all instances share and that
 * getTimeRangeList exposes. Integer attributes go through ParseUtils.parseInt, so this class has
 * no NumberFormatException handling of its own.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.stability.model.DecisionRule;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.FaultLevelRule;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.ScatterRule;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.TimeRange;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.TimeRule;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.UnUsedTime;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ParseUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * AlgorithmRulesParse
 *
 */
public class AlgorithmRulesParse {
    private static final String TAG = "AlgorithmRulesParse";
    private static final String DEFAULT = "default";
    private static final int DEFAULT_LIST_SIZE = 5;
    private static final String TREE_TAG = "rules";
    private static final String ALARM_ID = "id";
    private static final String WEIGHT = "weight";
    private static final String FAULT_LEVEL = "FaultLevel";
    private static final String TIME_RULE = "timeRule";
    private static final String SCATTER_RULE = "scatterRule";
    private static final String UNUSED_TIME = "unusedTime";
    private static final String BEGIN_TIME = "begin";
    private static final String END_TIME = "end";
    private static final String LOGIC = "logic";
    private static final String THRESHOLD = "threshold";
    private static final String HIGH_THRESHOLD = "highThreshold";
    private static final String STEP = "step";
    private static final String SPLIT_POINT = ",";
    /**
     * Initial capacity for each DecisionRule's three sub-rule lists.
     */
    private static final int TIME_LIST_SIZE = 1;

    /**
     * A CopyOnWriteArrayList, so the scan in setTimeRange iterates over a snapshot and an add from
     * another thread cannot raise ConcurrentModificationException.
     */
    private static List<TimeRange> sTimeRangeList = new CopyOnWriteArrayList<>();

    /**
     * 解析Rule文件
     * @param file rule配置文件
     * @param context 本地上下文对象
     * @return 配置列表
     * @throws ParserConfigurationException 解析异常
     * @throws SAXException 解析异常
     * @throws IOException 解析异常
     */
    List<FaultLevelRule> parseFile(File file, Context context) throws ParserConfigurationException,
            SAXException, IOException {
        // A null context or file gives null, whereas a document without a rules element gives an
        // empty list.
        if (context == null || file == null) {
            return null;
        }
        return parseRoot(XmlInsertUtils.parse(file));
    }

    /**
     * 解析Rule文件
     * @param stream 输入流
     * @param context 本地上下文对象
     * @return 配置列表
     * @throws ParserConfigurationException 解析异常
     * @throws SAXException 解析异常
     * @throws IOException 解析异常
     */
    List<FaultLevelRule> parseFile(InputStream stream, Context context) throws
            ParserConfigurationException, SAXException, IOException {
        // Same contract as the file overload: null inputs return null, not an empty list.
        if (stream == null || context == null) {
            return null;
        }
        return parseRoot(XmlInsertUtils.parse(stream));
    }

    private List<FaultLevelRule> parseRoot(Document doc) {
        Element root = doc.getDocumentElement();
        // Only the first direct child named rules is used, and the root's own tag is not checked.
        Optional<Element> optionalElement = getChildrenByTagName(root, TREE_TAG);
        Element ruleListElement = optionalElement.orElse(null);
        if (ruleListElement == null) {
            Log.e(TAG, "RuleList tag isn't exist");
            return Collections.emptyList();
        }
        List<Element> eList = getChildren(ruleListElement);
        if (eList.isEmpty()) {
            Log.e(TAG, "rules tree is null or empty!");
            return Collections.emptyList();
        }
        List<FaultLevelRule> fblist = new ArrayList<>(DEFAULT_LIST_SIZE);
        // Each child of rules becomes a rule whatever its tag name, and its attributes are copied
        // before its children are read.
        for (Element element : eList) {
            FaultLevelRule faultLevelRule = new FaultLevelRule();
            faultLevelRule.setFaultLevel(element.getAttribute(FAULT_LEVEL));
            faultLevelRule.setFaultLevelWeight(element.getAttribute(WEIGHT));
            faultLevelRule.setAlarmId(element.getAttribute(ALARM_ID));
            Optional<FaultLevelRule> faultLevelRuleOptional = parseRuleList(element, faultLevelRule);
            // parseRuleList returns empty for a child with no element children, and orElse(null)
            // then appends null. The list therefore has one entry per child and may hold nulls
            // that callers must handle.
            fblist.add(faultLevelRuleOptional.orElse(null));
        }
        return fblist;
    }

    private static Optional<Element> getChildrenByTagName(Element element, String tagName) {
        List<Element> elements = new ArrayList<>(DEFAULT_LIST_SIZE);
        boolean isInList = false;
        Node temp = element.getFirstChild();
        while (temp != null) {
            if (temp.getNodeType() == Node.ELEMENT_NODE) {
                if (tagName.equals(temp.getNodeName()) && temp instanceof Element) {
                    elements.add((Element) temp);
                    isInList = true;
                }
            }
            temp = temp.getNextSibling();
        }
        if (isInList) {
            return Optional.of(elements.get(0));
        }
        return Optional.empty();
    }

    private static List<Element> getChildren(Element element) {
        List<Element> elements = new ArrayList<>(DEFAULT_LIST_SIZE);
        boolean isInList = false;
        Node temp = element.getFirstChild();
        while (temp != null) {
            if (temp.getNodeType() == Node.ELEMENT_NODE) {
                if (temp instanceof Element) {
                    elements.add((Element) temp);
                    isInList = true;
                }
            }
            temp = temp.getNextSibling();
        }
        if (!isInList) {
            return Collections.emptyList();
        }
        return elements;
    }

    private Optional<FaultLevelRule> parseRuleList(Element ruleList, FaultLevelRule faultLevelRule) {
        if (ruleList == null) {
            Log.e(TAG, " ruleList does not exist:");
            return Optional.empty();
        }
        List<Element> eList = getChildren(ruleList);
        if (eList.isEmpty()) {
            Log.e(TAG, "rules list is null or empty!");
            return Optional.empty();
        }
        DecisionRule decisionRule = new DecisionRule();
        // The rule element's own tag name becomes the DecisionRule's logic.
        decisionRule.setLogic(ruleList.getNodeName());
        List<TimeRule> timeRules = new ArrayList<>(TIME_LIST_SIZE);
        List<ScatterRule> scatterRules = new ArrayList<>(TIME_LIST_SIZE);
        List<UnUsedTime> unUsedTimeList = new ArrayList<>(TIME_LIST_SIZE);
        for (Element element : eList) {
            // A default child marks the rule as the default and is not treated as a sub-rule.
            if (DEFAULT.equals(element.getNodeName())) {
                faultLevelRule.setDefaultFlag(true);
                continue;
            }
            if (TIME_RULE.equals(element.getNodeName())) {
                timeRules.add(parseTimeRule(element));
            } else if (SCATTER_RULE.equals(element.getNodeName())) {
                scatterRules.add(parseScatterRule(element));
            } else if (UNUSED_TIME.equals(element.getNodeName())) {
                unUsedTimeList.add(parseUnUsedTime(element));
            } else {
                Log.i(TAG, "no element");
            }
            // The same three list objects are set again on each pass, so the DecisionRule ends up
            // with every sub-rule. Because these calls come after the continue above, a rule whose
            // children are all default elements never has its lists set.
            decisionRule.setTimeRuleList(timeRules);
            decisionRule.setScatterRule(scatterRules);
            decisionRule.setUnUsedTime(unUsedTimeList);
        }
        // Each FaultLevelRule gets exactly one DecisionRule here, built from all of its children.
        faultLevelRule.setDecisionRule(decisionRule);
        return Optional.of(faultLevelRule);
    }

    private TimeRule parseTimeRule(Element item) {
        TimeRule timeRule = new TimeRule();
        // Bounds go through ParseUtils.parseInt with no try block, so what a malformed value
        // becomes is decided there, and setTimeRange records whatever pair results.
        int beginTime = ParseUtils.parseInt(item.getAttribute(BEGIN_TIME));
        int endTime = ParseUtils.parseInt(item.getAttribute(END_TIME));
        timeRule.setDuration(beginTime, endTime);
        timeRule.setLogic(item.getAttribute(LOGIC));
        timeRule.setThreshold(item.getAttribute(THRESHOLD));
        setTimeRange(beginTime, endTime);
        return timeRule;
    }

    private ScatterRule parseScatterRule(Element item) {
        ScatterRule scatterRule = new ScatterRule();
        // The step attribute is a comma-separated list that transpositionStep turns into integers.
        scatterRule.setHungSteps(transpositionStep(item.getAttribute(STEP)));
        scatterRule.setLogic(item.getAttribute(LOGIC));
        scatterRule.setThreshold(item.getAttribute(THRESHOLD));
        return scatterRule;
    }

    private UnUsedTime parseUnUsedTime(Element item) {
        UnUsedTime unUsedTime = new UnUsedTime();
        unUsedTime.setLogic(item.getAttribute(LOGIC));
        unUsedTime.setThreshold(item.getAttribute(THRESHOLD));
        unUsedTime.setHighThreshold(item.getAttribute(HIGH_THRESHOLD));
        return unUsedTime;
    }

    /**
     * Splits on commas and parses each part, so 1,3,5 yields [1, 3, 5]. String.split drops
     * trailing empty parts, so 1,3, yields [1, 3], while an empty middle part, as in 1,,3, still
     * reaches ParseUtils.parseInt.
     */
    private List<Integer> transpositionStep(String textContent) {
        if (NullUtil.isNull(textContent)) {
            Log.e(TAG, "textContent is null");
            return Collections.emptyList();
        }
        String[] arr = textContent.split(SPLIT_POINT);
        List<Integer> result = new ArrayList<>(arr.length);
        for (String stepNum : arr) {
            result.add(ParseUtils.parseInt(stepNum));
        }
        return result;
    }

    /**
     * getTimeRangeList
     *
     * @return timeRangeList
     */
    static List<TimeRange> getTimeRangeList() {
        // Returns the shared static list itself, not a copy, so it reflects time ranges added by
        // every instance.
        return sTimeRangeList;
    }

    /**
     * Adds the pair only if no stored range has the same begin and end, stopping at the first
     * match; parsing two rules that both span 0 to 60 leaves a single 0–60 range.
     */
    private void setTimeRange(int beginTime, int endTime) {
        boolean isExist = false;
        for (TimeRange timeRange : sTimeRangeList) {
            if (timeRange.getBeginTime() == beginTime && timeRange.getEndTime() == endTime) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            TimeRange timeRange = new TimeRange(beginTime, endTime);
            sTimeRangeList.add(timeRange);
        }
    }
}
