/*
 * Turns one module's section of an XML rule file into Rule objects keyed by rule name, and adds
 * every parsed rule to a static shared map for later lookups by fault id. getRuleMap parses the
 * document, finds the Rules element and then the module element, and hands each child to
 * parseRule. parseRule picks a type-specific parser by tag name, then fills the attributes common
 * to all rules. The type parsers share helpers for time sets, parameter lists and or-conditions.
 * isRunDetectItem only searches the shared map, so it depends on getRuleMap having run first for
 * the module concerned.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.AlarmRule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.CodeRule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.CommandRule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.NodeInfo;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.NodeRule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.OrLogic;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Param;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Rule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.TimeSet;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Parses the rules of one module from the rule file: the section Rules, its child named after the
 * module, and in it one element per rule (AlarmRule, CodeRule, CommandRule or NodeRule). The
 * attributes name, type, platform, production, emuiVersion, blackProducts and detectScene are
 * common to all. Rules parsed so far are also kept for isRunDetectItem.
 */
public class AlarmRuleParser {
    private static final String TAG = "AlarmRuleParser";
    private static final String RULES_TAG = "Rules";
    private static final String ALARM_RULE = "AlarmRule";
    private static final String CODE_RULE = "CodeRule";
    private static final String COMMAND_RULE = "CommandRule";
    private static final String NODE_RULE = "NodeRule";
    private static final String ALARM = "Alarm";
    private static final String DAILY_TIME = "DailyTime";
    private static final String DURATION_TIME = "DurationTime";
    private static final String LATEST_TIME = "LatestTime";
    private static final String CHECK_TIME = "CheckTime";
    private static final String PARAMS = "params";
    private static final String PARAM = "param";
    private static final String CONDITION = "condition";
    private static final String OR = "or";
    private static final String ITEM = "item";
    private static final String CODE = "Code";
    private static final String USER_DEFINED = "UserDefined";
    private static final String NODE = "Node";
    private static final String EXPRESSION = "Expression";
    private static final String REFERENCE_DEF_DB = "ReferenceDefDb";
    private static final String METHOD = "Method";
    private static final String SQL = "Sql";
    private static final String NORMALIZE = "normalize";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_ID = "id";
    private static final String ATTR_KEY = "key";
    private static final String ATTR_VALUE = "value";
    private static final String ATTR_LOGIC = "logic";
    private static final String ATTR_LOGIC_TYPE = "logicType";
    private static final String ATTR_COMMON_PART_ID = "commonPartId";
    private static final String ATTR_THRESHOLD = "threshold";
    private static final String ATTR_PERIOD = "period";
    private static final String ATTR_ID_MIN = "Eventid_Min";
    private static final String ATTR_ID_MAX = "Eventid_Max";
    private static final String ATTR_DETECT_BEGIN_FLAG = "detectBeginFlag";
    private static final String ATTR_PATH = "path";
    private static final String ATTR_RET = "ret";
    private static final String ATTR_EXPRESS = "express";
    private static final String ATTR_SCRIPT = "script";
    private static final String ATTR_COMMON_PART_NAME = "commonPartName";
    private static final String ATTR_COMMON_PART_DOMAIN = "commonPartDomain";
    private static final String ATTR_DB_DOMAIN = "defDbDomain";
    private static final String ATTR_DB_NAME = "defDbName";
    private static final String ATTR_DB_NUM = "defDbNum";
    /**
     * Detection begin flag given to an Alarm item whose detectBeginFlag is missing or empty.
     */
    private static final String ATTR_DEFAULT_BEGIN_FLAG = "1";
    /**
     * Splits normalize text into parameter ids; the text is trimmed only as a whole, so " p1, p2 "
     * gives "p1" and " p2".
     */
    private static final String ID_SEPARATOR = ",";
    /**
     * Selector passed as the first argument of Utils.isCheckedRuleAttribute in isRunDetectItem; it
     * and the next constant give one call each.
     */
    private static final int CHECK_RULE_BLACK_PRODUCT = 0;
    private static final int CHECK_RULE_DETECT_SCENE = 1;

    /**
     * Rules from every getRuleMap call, keyed by rule name across all modules; a later rule with
     * the same name replaces the earlier one, and nothing here ever removes an entry.
     */
    private static final Map<String, Rule> ALL_RULES = new ConcurrentHashMap<>();

    private AlarmRuleParser() {
    }

    /**
     * Rules of one module by name. A missing stream or section gives an empty map.
     *
     * @param inputStream rule file
     * @param module      module (section) name
     * @return rules by name
     */
    public static Map<String, Rule> getRuleMap(InputStream inputStream, String module) {
        Map<String, Rule> ruleMap = new HashMap<>();
        if (inputStream == null || module == null) {
            Log.w(TAG, "getRuleMap input is null");
            return ruleMap;
        }
        try {
            Document doc = XmlInsertUtils.parse(inputStream);
            // Looks up the Rules child of the root, then the module child inside it; each lookup
            // gives an Optional, so one element is used at each level, and a missing level leaves
            // the map empty.
            Optional<Element> section = FaultTreeParser.getChildrenByTagName(doc.getDocumentElement(), RULES_TAG)
                    .flatMap(rules -> FaultTreeParser.getChildrenByTagName(rules, module));
            if (section.isPresent()) {
                // Children with unknown tag names are skipped by parseRule with a warning.
                for (Element element : FaultTreeParser.getChildren(section.get())) {
                    // Two rules with the same name in one section keep the later one.
                    parseRule(element).ifPresent(rule -> ruleMap.put(rule.getRuleName(), rule));
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Only XmlInsertUtils.parse throws here, before the loop, so a failure leaves the map
            // empty; the empty map is still returned and merged rather than thrown.
            Log.e(TAG, "parse rule file failed");
        }
        // Runs after every call, even one that found nothing, so ALL_RULES keeps growing across
        // modules.
        ALL_RULES.putAll(ruleMap);
        return ruleMap;
    }

    /**
     * The name of the code rule whose fault id is faultName.
     *
     * @param faultName fault id
     * @param ruleMap   rules by name
     * @return rule name
     */
    public static Optional<String> getAllEventNames(String faultName, Map<String, Rule> ruleMap) {
        if (faultName == null || ruleMap == null) {
            return Optional.empty();
        }
        // When two code rules share a fault id, map iteration order decides which name is
        // returned; for a HashMap or ConcurrentHashMap that order is unspecified.
        for (Map.Entry<String, Rule> entry : ruleMap.entrySet()) {
            Rule rule = entry.getValue();
            // A code rule without a Code element has a null code item and is skipped.
            if (rule instanceof CodeRule && ((CodeRule) rule).getCodeItem() != null
                    && faultName.equals(((CodeRule) rule).getCodeItem().getId())) {
                return Optional.ofNullable(entry.getKey());
            }
        }
        return Optional.empty();
    }

    /**
     * True when a parsed code rule checks this fault id and the rule applies to this product and
     * detection scene.
     *
     * @param faultId fault id
     * @return whether the detection of this fault runs
     */
    public static boolean isRunDetectItem(String faultId) {
        // Searches only rules collected by earlier getRuleMap calls; an unknown fault id or a null
        // one gives an empty name and then false.
        Optional<String> ruleName = getAllEventNames(faultId, ALL_RULES);
        Rule rule = ruleName.map(ALL_RULES::get).orElse(null);
        // Both attribute checks must pass; the black-product check runs first and short-circuits
        // the scene check.
        return rule != null && Utils.isCheckedRuleAttribute(CHECK_RULE_BLACK_PRODUCT, rule)
                && Utils.isCheckedRuleAttribute(CHECK_RULE_DETECT_SCENE, rule);
    }

    private static Optional<Rule> parseRule(Element element) {
        Rule rule;
        // Tag names must match exactly, including case; any other tag returns empty before the
        // common attributes are read.
        switch (element.getNodeName()) {
            case ALARM_RULE:
                rule = parseAlarmRule(element);
                break;
            case CODE_RULE:
                rule = parseCodeRule(element);
                break;
            case COMMAND_RULE:
                rule = parseCommandRule(element);
                break;
            case NODE_RULE:
                rule = parseNodeRule(element);
                break;
            default:
                Log.w(TAG, "unknown rule " + element.getNodeName());
                return Optional.empty();
        }
        // The name is read with getAttribute, so a missing name becomes "" and the rule is keyed
        // under ""; the other common attributes go through attr and stay null when absent.
        rule.setRuleName(element.getAttribute(ATTR_NAME));
        rule.setType(attr(element, ATTR_TYPE));
        rule.setPlatform(attr(element, "platform"));
        rule.setProduction(attr(element, "production"));
        rule.setEmuiVersion(attr(element, "emuiVersion"));
        rule.setBlackProducts(attr(element, "blackProducts"));
        rule.setDetectScene(attr(element, "detectScene"));
        return Optional.of(rule);
    }

    /**
     * An absent attribute gives null, so it places no limit.
     */
    private static String attr(Element element, String name) {
        // getAttribute alone returns "" for a missing attribute; hasAttribute tells absent (null)
        // apart from present but empty, which stays "".
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * Collects every direct element child with exactly this tag, in document order, whereas
     * getChildrenByTagName gives at most one.
     */
    private static List<Element> children(Element parent, String tagName) {
        List<Element> list = new ArrayList<>();
        for (Element child : FaultTreeParser.getChildren(parent)) {
            if (tagName.equals(child.getNodeName())) {
                list.add(child);
            }
        }
        return list;
    }

    private static AlarmRule parseAlarmRule(Element element) {
        AlarmRule rule = new AlarmRule();
        List<AlarmRule.AlarmItem> alarms = new ArrayList<>();
        // Each Alarm child becomes one item; with no Alarm children the list is empty, not null.
        for (Element alarmElement : children(element, ALARM)) {
            AlarmRule.AlarmItem item = new AlarmRule.AlarmItem();
            item.setType(alarmElement.getAttribute(ATTR_TYPE));
            item.setAlarmIdMin(alarmElement.getAttribute(ATTR_ID_MIN));
            item.setAlarmIdMax(alarmElement.getAttribute(ATTR_ID_MAX));
            String beginFlag = alarmElement.getAttribute(ATTR_DETECT_BEGIN_FLAG);
            // A missing attribute also reads as "", so the isEmpty test covers both absent and
            // empty flags.
            item.setDetectBeginFlag(beginFlag.isEmpty() ? ATTR_DEFAULT_BEGIN_FLAG : beginFlag);
            // Each time set stays null when its child element is absent.
            item.setDailyTime(parseTimeSet(alarmElement, DAILY_TIME));
            item.setDurationTime(parseTimeSet(alarmElement, DURATION_TIME));
            item.setLatestTime(parseTimeSet(alarmElement, LATEST_TIME));
            item.setParamMap(parseParams(alarmElement));
            item.setConditionList(parseConditions(alarmElement));
            alarms.add(item);
        }
        rule.setAlarms(alarms);
        return rule;
    }

    private static CodeRule parseCodeRule(Element element) {
        CodeRule rule = new CodeRule();
        // Without a Code child the code item stays null, which makes getAllEventNames skip this
        // rule; a Code without id gives the id "".
        FaultTreeParser.getChildrenByTagName(element, CODE).ifPresent(code -> {
            CodeRule.CodeItem item = new CodeRule.CodeItem();
            item.setId(code.getAttribute(ATTR_ID));
            rule.setCodeItem(item);
        });
        FaultTreeParser.getChildrenByTagName(element, USER_DEFINED)
                .ifPresent(userDefined -> rule.setUserDefinedInfoItem(userDefined.getTextContent().trim()));
        return rule;
    }

    private static NodeRule parseNodeRule(Element element) {
        NodeRule rule = new NodeRule();
        List<NodeInfo> nodes = new ArrayList<>();
        for (Element nodeElement : children(element, NODE)) {
            NodeInfo info = new NodeInfo();
            info.setParam(nodeElement.getAttribute(PARAM));
            info.setPath(nodeElement.getAttribute(ATTR_PATH));
            nodes.add(info);
        }
        rule.setNodeInfoList(nodes);
        // Params, Expression and condition are each looked up as direct children of the NodeRule
        // element itself.
        rule.setParamMap(parseParams(element));
        // With no Expression child the logic expression stays null.
        FaultTreeParser.getChildrenByTagName(element, EXPRESSION).ifPresent(expressionElement -> {
            NodeRule.LogicExpression expression = new NodeRule.LogicExpression();
            expression.setExpress(expressionElement.getAttribute(ATTR_EXPRESS));
            expression.setType(expressionElement.getAttribute(ATTR_TYPE));
            expression.setRet(expressionElement.getAttribute(ATTR_RET));
            rule.setLogicExpression(expression);
        });
        rule.setConditionList(parseConditions(element));
        return rule;
    }

    private static CommandRule parseCommandRule(Element element) {
        CommandRule rule = new CommandRule();
        // Read with getAttribute, so absent attributes become "" rather than null.
        rule.setCommonPartName(element.getAttribute(ATTR_COMMON_PART_NAME));
        rule.setCommonPartDomain(element.getAttribute(ATTR_COMMON_PART_DOMAIN));
        // A command rule stores its params as the query return parameters.
        rule.setQueryReturnParamMap(parseParams(element));
        FaultTreeParser.getChildrenByTagName(element, REFERENCE_DEF_DB).ifPresent(dbElement -> {
            CommandRule.ReferenceDefDb defDb = new CommandRule.ReferenceDefDb();
            defDb.setType(dbElement.getAttribute(ATTR_TYPE));
            defDb.setDefDbDomain(dbElement.getAttribute(ATTR_DB_DOMAIN));
            defDb.setDffDbName(dbElement.getAttribute(ATTR_DB_NAME));
            defDb.setDefDbNum(dbElement.getAttribute(ATTR_DB_NUM));
            rule.setReferenceDefDb(defDb);
        });
        FaultTreeParser.getChildrenByTagName(element, METHOD).ifPresent(methodElement -> {
            CommandRule.AnalysisMethod method = new CommandRule.AnalysisMethod();
            method.setType(methodElement.getAttribute(ATTR_TYPE));
            // Sql is looked up only inside Method, so a Sql element placed directly under
            // CommandRule is ignored.
            FaultTreeParser.getChildrenByTagName(methodElement, SQL).ifPresent(sqlElement -> {
                CommandRule.SqlItem sqlItem = new CommandRule.SqlItem();
                sqlItem.setType(sqlElement.getAttribute(ATTR_TYPE));
                sqlItem.setSqlScript(sqlElement.getAttribute(ATTR_SCRIPT));
                // Unlike Alarm items, an empty detectBeginFlag stays "" here, with no default of
                // "1".
                sqlItem.setDetectBeginFlag(sqlElement.getAttribute(ATTR_DETECT_BEGIN_FLAG));
                sqlItem.setCheckTime(parseTimeSet(sqlElement, CHECK_TIME));
                sqlItem.setConditionList(parseConditions(sqlElement));
                // Example: "a,b" gives [a, b]; an empty normalize text gives one "" entry; no
                // normalize element gives an empty, unmodifiable list.
                sqlItem.setNormalizeParamIdList(FaultTreeParser.getChildrenByTagName(sqlElement, NORMALIZE)
                        .map(normalize -> Arrays.asList(normalize.getTextContent().trim().split(ID_SEPARATOR)))
                        .orElse(Collections.emptyList()));
                method.setSqlItem(sqlItem);
            });
            rule.setMethod(method);
        });
        return rule;
    }

    /**
     * Returns null, not an empty TimeSet, when the child is absent.
     */
    private static TimeSet parseTimeSet(Element parent, String tagName) {
        return FaultTreeParser.getChildrenByTagName(parent, tagName).map(element -> {
            TimeSet timeSet = new TimeSet();
            // threshold=" 30 " gives 30; "abc" or a missing attribute (read as "") gives 0.
            timeSet.setThreshold(toInt(element.getAttribute(ATTR_THRESHOLD)));
            timeSet.setPeriod(toInt(element.getAttribute(ATTR_PERIOD)));
            return timeSet;
        }).orElse(null);
    }

    /**
     * Blank or non-numeric text, and numbers outside int range, all give 0 instead of throwing.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Parameters by id, in document order.
     */
    private static Map<String, Param> parseParams(Element parent) {
        // LinkedHashMap keeps document order; a repeated id keeps the later param but the first
        // one's position, and a param without id is stored under "".
        Map<String, Param> params = new LinkedHashMap<>();
        FaultTreeParser.getChildrenByTagName(parent, PARAMS).ifPresent(paramsElement -> {
            for (Element paramElement : children(paramsElement, PARAM)) {
                Param param = new Param();
                param.setId(paramElement.getAttribute(ATTR_ID));
                param.setKey(paramElement.getAttribute(ATTR_KEY));
                param.setType(paramElement.getAttribute(ATTR_TYPE));
                params.put(param.getId(), param);
            }
        });
        return params;
    }

    private static List<OrLogic> parseConditions(Element parent) {
        List<OrLogic> conditions = new ArrayList<>();
        // Each or child of condition is one alternative, with its item children kept in order; no
        // condition element gives an empty list.
        FaultTreeParser.getChildrenByTagName(parent, CONDITION).ifPresent(conditionElement -> {
            for (Element orElement : children(conditionElement, OR)) {
                OrLogic orLogic = new OrLogic();
                orLogic.setType(orElement.getAttribute(ATTR_TYPE));
                orLogic.setLogic(orElement.getAttribute(ATTR_LOGIC));
                // The id attribute becomes the parameter id, on or elements and on their item
                // children alike.
                orLogic.setParamId(orElement.getAttribute(ATTR_ID));
                orLogic.setValue(orElement.getAttribute(ATTR_VALUE));
                orLogic.setLogicType(orElement.getAttribute(ATTR_LOGIC_TYPE));
                orLogic.setCommonPartId(orElement.getAttribute(ATTR_COMMON_PART_ID));
                List<OrLogic.LogicItem> items = new ArrayList<>();
                for (Element itemElement : children(orElement, ITEM)) {
                    OrLogic.LogicItem item = new OrLogic.LogicItem();
                    item.setLogic(itemElement.getAttribute(ATTR_LOGIC));
                    item.setParamId(itemElement.getAttribute(ATTR_ID));
                    item.setValue(itemElement.getAttribute(ATTR_VALUE));
                    items.add(item);
                }
                orLogic.setLogicItemList(items);
                conditions.add(orLogic);
            }
        });
        return conditions;
    }
}
