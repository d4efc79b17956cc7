/*
 * Decides whether the fault rules attached to a diagnostic event fire, using rule definitions from
 * a RuleBundle and the alarm, SQL and database operations of a FunctionBundle. isCheckResult
 * gathers the event's single rules and comma-joined rule groups and runs each through
 * isRunRuleItem. That method filters by platform, product and version in isRunRule, then
 * dispatches by rule class to the alarm, SQL command, device-node or code-rule checks. Each result
 * is written back onto the matching OrRuleSingle, and EventRule.checkResult combines them. Alarm
 * and SQL checks share a detection window start that is built by getDetectStartTimeAndKey and
 * getPeriod. Command rules and the DB helpers need setCommonPart first, and copyDbAndCreateTable
 * records the copied DB files that reference-DB command rules later read.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.db.RepairDbHelperUtil;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.AlarmRule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.CodeRule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.CommandRule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.CommonPart;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.DefDbTableCommon;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Event;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.EventRule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.NodeInfo;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.NodeRule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.OrLogic;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.OrRuleSingle;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Param;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.PerformanceCommon;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Rule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.TimeSet;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.BigDecimalUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NodeRuleCalculateUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rule analysis and processing
 */
public class RuleEngine {
    /**
     * Lowercase chip names the constructor maps "HISI" and "QUALCOMM" to, so they can be matched
     * as substrings of a rule's platform string.
     */
    private static final String CHIP_TYPE_QUALCOMM_LOWER = "qualcomm";
    private static final String CHIP_TYPE_HISI_LOWER = "hisi";
    private static final String TAG = "RuleEngine";
    /**
     * Values of OrLogic.getType(): a single comparison, or a list of logic items that are
     * evaluated and combined together.
     */
    private static final String MULTIPLE_LOGIC_TYPE = "multiple_logic";
    private static final String SINGLE_LOGIC_TYPE = "single_logic";
    /**
     * Results of getTestType: only alarm items of type param_eventid are checked against parameter
     * conditions.
     */
    private static final int TESTTYPE_NO_PARAM = 1;
    private static final int TESTTYPE_PARAM = 2;

    /**
     * Joins the formatted window start time to the key suffix in the string built by
     * getDetectStartTimeAndKey.
     */
    private static final String SEPARATION = "&&";
    private static final String STRING_SQL = "SQL";
    private static final String SINGLE_RULE = "singleRule";
    /**
     * Values of OrLogic.getLogicType() that getThreshold uses to choose where a SQL comparison
     * threshold comes from.
     */
    private static final String LOGIC_TYPE_SYSTEM = "systemParam";
    private static final String LOGIC_TYPE_DYNAMIC = "dynamic";
    private static final String LOGIC_TYPE_STATIC = "static";
    /**
     * Comparison operator names accepted by the int, float, double and string comparisons.
     */
    private static final String LOGIC_TYPE_GE = "ge";
    private static final String LOGIC_TYPE_LE = "le";
    private static final String LOGIC_TYPE_GT = "gt";
    private static final String LOGIC_TYPE_LT = "lt";
    private static final String LOGIC_TYPE_NE = "ne";
    private static final String LOGIC_TYPE_EQ = "eq";
    private static final String SINGLE_DB = "singleDB";
    private static final String TYPE_STRING = "string";
    private static final String TYPE_INT = "int";
    private static final String TYPE_LONG = "long";
    private static final String TYPE_FLOAT = "float";
    private static final String TYPE_DOUBLE = "double";
    /**
     * Tolerance used only by the float "eq" comparison.
     */
    private static final float EPSILON = 1e-6f;
    private static final String PARAM_KEY_TIME = "occurrence_time";
    private static final String DB_SQL = "defDBSql";
    private static final String NORMALIZATION = "normalization";
    private static final String PARAM_EVENT_ID = "param_eventid";
    /**
     * Window length in days used when a rule's period is 0.
     */
    private static final int DEFAULT_DETECTION_DAYS = 30;

    /**
     * Key looked up in the event's user-defined JSON to find a repair id.
     */
    private static final String REPAIR_ID = "Repairid";
    /**
     * Id given to the extra occurrence_time column that isSuccessCreateJankDb appends to every
     * jank table.
     */
    private static final String PARAM_ID = "25";
    /**
     * Detect-begin flags: they decide whether the window start may move forward to the latest
     * reset time, the latest update time, both, or neither, and "1" and "2" also mark the check as
     * needing an update.
     */
    private static final String DETECT_FROM_RESET_OR_UPDATE = "1";
    private static final String DETECT_FROM_UPDATE = "2";
    private static final String DETECT_FROM_RESET = "3";
    private static final String DETECT_ALL = "4";
    private static final String EMPTY_STRING = "";
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Normalization SQL takes begin and end parameters only when exactly this many parameters are
     * listed.
     */
    private static final int COMMANDRULE_PARA_CONUNT = 2;
    /**
     * 86,400,000 ms; the long literal keeps periodDays times this value in long arithmetic.
     */
    private static final long ONE_DAY_MILLISECOND = 24*3600*1000L;
    /**
     * Detect mode of events that isCheckResult refuses to evaluate.
     */
    private static final String DETECT_INTERACTION_RULE = "2";
    /**
     * Rule information, corresponding to the rule in the single fault configuration file
     */
    private RuleBundle mRuleBundle;

    /**
     * Collect the bundle of function implementations
     */
    private FunctionBundle mFunction;

    /**
     * Set by the constructor from the chip type and compared in isRunRule against each rule's
     * platform list.
     */
    private String mPlatform = "";
    private String mPhoneCode = "";
    private CommonPart mCommonPart;
    private InterfaceRuleValidator mInterfaceRuleValidator;
    private String mEmuiVersion = "";
    /**
     * Passed to Utils.isCheckedRuleAttribute in isRunRule together with the rule.
     */
    private int mDetectionFlag;

    /**
     * Construction method
     *
     * @param rules    rule information
     * @param function bundle function
     * @param flag     detection flag
     */
    public RuleEngine(RuleBundle rules, FunctionBundle function, int flag) {
        mRuleBundle = rules;
        mFunction = function;
        mDetectionFlag = flag;
        // Parses the log service before any rule runs; getPeriod later reads reset and update
        // times through FileParse's static getters.
        FileParse fileParse = new FileParse();
        fileParse.parseLogService();

        // The two known chip types are lowercased to match rule configuration, and any other chip
        // type string is kept unchanged.
        String chipType = PlatformUtils.getChipType();
        if ("HISI".equals(chipType)) {
            mPlatform = CHIP_TYPE_HISI_LOWER;
        } else if ("QUALCOMM".equals(chipType)) {
            mPlatform = CHIP_TYPE_QUALCOMM_LOWER;
        } else {
            mPlatform = chipType;
        }
        mPhoneCode = PlatformUtils.getSimpleProductInfo();
        mEmuiVersion = CommonUtils.getEmuiVersionStr();
    }

    /**
     * Construction method
     *
     * @param rules    rule information
     * @param function bundle function
     */
    public RuleEngine(RuleBundle rules, FunctionBundle function) {
        // The detection flag defaults to Utils.getDetectionFlag().
        this(rules, function, Utils.getDetectionFlag());
    }

    /**
     * 设置common部件
     *
     * @param commonPart common 部件
     */
    public void setCommonPart(CommonPart commonPart) {
        // Command rules, jank DB creation and DB copying all return early while this is null.
        mCommonPart = commonPart;
    }

    /**
     * Set platform
     *
     * @param platform platform
     */
    public void setPlatform(String platform) {
        // Replaces the value the constructor derived from the chip type; only isRunRule reads it.
        this.mPlatform = platform;
    }

    /**
     * Set product model
     *
     * @param phoneCode product model
     */
    public void setPhoneCode(String phoneCode) {
        // Replaces the value from PlatformUtils.getSimpleProductInfo(); only isRunRule reads it.
        this.mPhoneCode = phoneCode;
    }

    /**
     * Check whether the rule can be run, here only the rule platform and product code need to be judged
     *
     * @param rule Rule information
     * @return Check result
     */
    public boolean isRunRule(Rule rule) {
        // A null rule, for example a name missing from the bundle, never runs.
        if (rule == null) {
            return false;
        }
        // Both attribute checks from Utils must pass, the second one also taking the detection
        // flag, before platform, product and version are compared.
        if (Utils.isCheckedRuleAttribute(0, rule) && Utils.isCheckedRuleAttribute(1, rule, mDetectionFlag)) {
            String platform = rule.getPlatform();
            // Substring match: a rule platform of "hisi,qualcomm" accepts mPlatform "hisi", while
            // a null platform puts no restriction on the rule.
            if (!NullUtil.isNull(platform) && !platform.contains(mPlatform)) {
                return false;
            }
            String phoneCode = rule.getProduction();
            // Same substring rule for products, so a rule listing several product codes runs on
            // any of them.
            if (!NullUtil.isNull(phoneCode) && !phoneCode.contains(mPhoneCode)) {
                return false;
            }
            String emuiVersion = rule.getEmuiVersion();
            // With no EMUI version in the rule, any version passes; otherwise CommonUtils decides
            // whether the current version is enabled.
            return NullUtil.isNull(emuiVersion) || CommonUtils.isEmuiVersionEnable(mEmuiVersion, emuiVersion);
        }
        return false;
    }


    /**
     * Check if the event conforms to the rules
     *
     * @param event Event information
     * @return Returns true if the rules are correct, otherwise false is returned
     */
    public boolean isCheckResult(Event event) {
        // A null event is logged and counts as not matching.
        if (event == null) {
            Log.w(TAG, "isCheckResult input is null");
            return false;
        }
        String eventId = event.getId();
        // Interaction and interface detections are not handled here
        if (DETECT_INTERACTION_RULE.equals(event.getDetectMode())) {
            Log.e(TAG, eventId + " the detect category is interaction or interface");
            return false;
        }
        // A missing bundle or an unknown event id gives an empty rule list, so the method returns
        // false below.
        Optional<EventRule> eventRuleOpt = (mRuleBundle == null) ? Optional.empty()
                : mRuleBundle.getEventRule(eventId);
        List<OrRuleSingle> ruleList = eventRuleOpt.map(EventRule::getRuleList).orElse(Collections.emptyList());
        List<String> ruleNameList = new ArrayList<>(INIT_LIST_SIZE);
        // Flattens the rule list into names: a single rule gives its own name, and a group gives
        // its members joined by commas, for example ["A","B"] becomes "A,B".
        for (OrRuleSingle tmp : ruleList) {
            if (tmp.getType().equals(SINGLE_RULE)) {
                ruleNameList.add(tmp.getRuleName());
            } else {
                StringBuilder nameBuilder = new StringBuilder(INIT_LIST_SIZE);
                for (String name : tmp.getRuleNames()) {
                    if (nameBuilder.length() == 0) {
                        nameBuilder.append(name);
                    } else {
                        nameBuilder.append(",").append(name);
                    }
                }
                ruleNameList.add(nameBuilder.toString());
            }
        }
        // An event without rules never matches.
        if (ruleNameList.isEmpty()) {
            return false;
        }
        // A comma marks a group, which getOrRuleSingle evaluates member by member; a plain name is
        // evaluated directly.
        for (String ruleName : ruleNameList) {
            if (ruleName.contains(",")) {
                getOrRuleSingle(ruleName, ruleList, eventId);
            } else {
                // Only plain single rules get the repair id from the event's user-defined JSON;
                // group members are evaluated with an empty repair id.
                boolean singleRuleHasFired = isRunRuleItem(ruleName, eventId, getRepairIdFromUserDefined(event));
                // The result is stored on the OrRuleSingle entry so that EventRule.checkResult can
                // read it afterwards.
                getRuleByName(ruleName, ruleList).ifPresent((e) -> e.setResult(singleRuleHasFired));
            }
        }
        // The final verdict comes from the event rule's own combination of the stored results, and
        // is false when no event rule was found.
        return eventRuleOpt.map(EventRule::checkResult).orElse(false);
    }

    /**
     * Returns the Repairid value from the event's user-defined JSON, or an empty string when the
     * key is absent or the JSON does not parse.
     */
    private String getRepairIdFromUserDefined(Event event) {
        String userDefined = event.getUserDefined();
        String repairId = "";
        try {
            JSONObject jsonObject = new JSONObject(userDefined);
            if (jsonObject.has(REPAIR_ID)) {
                repairId = jsonObject.getString(REPAIR_ID);
            }
        } catch (JSONException e) {
            Log.e(TAG, "json error !!");
        }
        return repairId;
    }

    /**
     * Evaluates the comma-separated names in order and stops at the first that does not fire, for
     * example "A,B,C" with A true and B false never evaluates C and stores false. The entry
     * updated is the one found for the last name evaluated.
     */
    private Optional<OrRuleSingle> getOrRuleSingle(String singleRuleNames, List<OrRuleSingle> ruleList, String eventId) {
        String[] singleRuleNamesList = singleRuleNames.split(",");
        // Stores the judgment result of each single rule
        List<Integer> tempList = new ArrayList<>(INIT_LIST_SIZE);

        Optional<OrRuleSingle> singleRule = Optional.empty();
        for (String singleRuleName : singleRuleNamesList) {
            // An empty repair id makes the window start use the latest repair of the whole event.
            boolean singleRuleHasFired = isRunRuleItem(singleRuleName, eventId, EMPTY_STRING);
            singleRule = getRuleByName(singleRuleName, ruleList);
            if (!singleRuleHasFired) {
                tempList.add(0);
                break;
            } else {
                tempList.add(1);
                continue;
            }
        }
        // The group is true only if no evaluated member recorded 0, which means every member
        // fired.
        singleRule.ifPresent((orRuleSingle) -> {
            orRuleSingle.setResult(!tempList.contains(0));
        });
        return singleRule;
    }

    /**
     * Reads mRuleBundle without a null check; isCheckResult reaches this only after finding rules
     * in a non-null bundle.
     */
    private boolean isRunRuleItem(String singleRuleName, String eventId, String repairId) {
        boolean singleRuleHasFired = false;
        // An unknown rule name becomes null, which isRunRule rejects.
        Rule singRule  = mRuleBundle.getRule(singleRuleName).orElse(null);

        // If the rule cannot be run due to platform, product api version, etc., return false
        if (isRunRule(singRule)) {
            // Dispatch by rule class; a rule of any other class stays false.
            if (singRule instanceof AlarmRule) {
                AlarmRule alarmRule = (AlarmRule) singRule;
                singleRuleHasFired = isSuccessFireSingleRule(alarmRule, eventId, repairId);
            } else if (singRule instanceof CommandRule) {
                CommandRule commandRule = (CommandRule) singRule;
                singleRuleHasFired = isSuccessFireCommandRule(commandRule, eventId);
            } else if (singRule instanceof NodeRule) {
                NodeRule nodeRule = (NodeRule) singRule;
                singleRuleHasFired = isHadFireNodeRule(nodeRule);
            } else if (singRule instanceof CodeRule) {
                singleRuleHasFired = isHadFireCodeRule((CodeRule) singRule);
            }
        }
        return singleRuleHasFired;
    }

    /**
     * Find rules by rule name
     *
     * @param singleRuleName The name of the rule to be queried
     * @param ruleList       Rule List
     * @return Check results
     */
    public Optional<OrRuleSingle> getRuleByName(String singleRuleName, List<OrRuleSingle> ruleList) {
        // Returns the first entry in list order: a single rule whose name equals the given one, or
        // any entry whose getRuleNames() contains it.
        if ((ruleList == null) || (singleRuleName == null)) {
            return Optional.empty();
        }
        for (OrRuleSingle rule : ruleList) {
            if (rule.getType().equals(SINGLE_RULE) && rule.getRuleName().equals(singleRuleName)) {
                return Optional.of(rule);
            }
            if (rule.getRuleNames().contains(singleRuleName)) {
                return Optional.of(rule);
            }
        }
        return Optional.empty();
    }

    /**
     * Builds the alarm-query parameter for a single condition; key name and value type stay null
     * when the condition's param id is not in the map.
     */
    private TestPara getOrLogicParamItem(OrLogic orLogic, Map<String, Param> paramMap) {
        TestPara param = new TestPara();
        Param ruleParam = paramMap.get(orLogic.getParamId());
        param.setLogic(orLogic.getLogic());
        param.setValue(orLogic.getValue());
        if (ruleParam != null) {
            param.setKeyName(ruleParam.getKey());
            param.setValueType(ruleParam.getType());
        }
        return param;
    }

    /**
     * Same as getOrLogicParamItem for one item of a multiple condition; the item's param id is
     * expected to be in paramMap because key and type are read from it directly.
     */
    private TestPara getAndLogicParamItem(OrLogic.LogicItem logicItem, Map<String, Param> paramMap) {
        TestPara param = new TestPara();
        Param iRuleParam = paramMap.get(logicItem.getParamId());
        param.setLogic(logicItem.getLogic());
        param.setValue(logicItem.getValue());
        param.setKeyName(iRuleParam.getKey());
        param.setValueType(iRuleParam.getType());
        return param;
    }

    /**
     * Code rules never fire while no validator has been set.
     */
    public void setInterfaceRuleValidator(InterfaceRuleValidator fiRuleValidator) {
        this.mInterfaceRuleValidator = fiRuleValidator;
    }

    /**
     * The fault-id validator also receives the fault tree description and resolution for the code
     * item's id, passed as null when the fault tree has none.
     */
    private boolean isHadFireCodeRule(CodeRule codeRule) {
        if (mInterfaceRuleValidator == null) {
            return false;
        }
        if (mInterfaceRuleValidator instanceof InterfaceRuleValidatorWithFaultId) {
            String faultId = codeRule.getCodeItem().getId();
            String shortDescription = FaultTreeInstance.getEventDescription(faultId).orElse(null);
            String resolution = FaultTreeInstance.getResolutionSuggestion(faultId).orElse(null);
            return ((InterfaceRuleValidatorWithFaultId) mInterfaceRuleValidator).validateFault(codeRule.getUserDefinedInfoItem(), shortDescription, resolution);
        } else {
            return mInterfaceRuleValidator.validateFault(codeRule.getUserDefinedInfoItem());
        }
    }

    /**
     * Reads each node's file, trims it and stores the text in the parameter with the node's param
     * id; nodes whose id has no parameter are skipped.
     */
    private void setParamValue(List<NodeInfo> list, Map<String, Param> paramMap) {
        for (NodeInfo nodeInfo : list) {
            String paramId = nodeInfo.getParam();
            String value = Utils.readFileByChars(nodeInfo.getPath()).trim();
            if (paramMap.get(paramId) != null) {
                paramMap.get(paramId).setValue(value);
            }
        }
    }

    /**
     * Pipeline: read node files into the rule's parameters, compute the optional expression into
     * its result parameter, then test the conditions. Any condition that holds fires the rule.
     * Parameter values are written onto the rule's own Param objects, so they stay set after the
     * call.
     */
    private boolean isHadFireNodeRule(NodeRule nodeRule) {
        boolean singleRuleHasFired = false;
        List<NodeInfo> nodeInfoList = nodeRule.getNodeInfoList();
        if (nodeInfoList == null) {
            return false;
        }
        // Without parameters no condition can be checked.
        Map<String, Param> paramMap = Optional.ofNullable(nodeRule.getParamMap()).orElse(Collections.emptyMap());
        if (paramMap.isEmpty()) {
            return false;
        }
        // Values must be loaded before runLogicExpression, which substitutes them into the
        // formula.
        setParamValue(nodeInfoList, paramMap);
        // If there are formulas, find out, bring data into the formula for calculation, and store the result into the corresponding parameters
        runLogicExpression(nodeRule, paramMap);
        List<OrLogic> conditionList = Optional.ofNullable(nodeRule.getConditionList()).orElse(Collections.emptyList());
        for (OrLogic orLogic : conditionList) {
            // A single condition holds if any parameter with its param id satisfies it.
            if (SINGLE_LOGIC_TYPE.equals(orLogic.getType())) {
                singleRuleHasFired = isNodeRuleCheck(paramMap, orLogic);
            }
            // For a multiple condition each item's result is stored first, and then
            // OrLogic.checkAndListResult combines the stored results.
            if (MULTIPLE_LOGIC_TYPE.equals(orLogic.getType())) {
                for (OrLogic.LogicItem logicItem : orLogic.getLogicItemList()) {
                    logicItem.setResult(isSuccessNodeRuleCheck(paramMap, logicItem));
                }
                singleRuleHasFired = orLogic.checkAndListResult();
            }
            if (singleRuleHasFired) {
                return true;
            }
        }
        return false;
    }

    /**
     * Substitutes the current parameter values into the expression text, evaluates it with
     * NodeRuleCalculateUtils and writes the result into the parameter named by getRet(). For
     * example "p1/p2" with p1 = "3" and p2 = "4" is evaluated as "3/4".
     */
    private void runLogicExpression(NodeRule nodeRule, Map<String, Param> paramMap) {
        NodeRule.LogicExpression logicExpression = nodeRule.getLogicExpression();
        if (logicExpression == null) {
            return;
        }
        String express = logicExpression.getExpress();
        if (TextUtils.isEmpty(express)) {
            return;
        }
        // Replacement is plain text replacement of every occurrence, so the order given by
        // Utils.sort decides the outcome when one key's text appears inside another key.
        for (Object obj : Utils.sort(paramMap.keySet())) {
            String key = obj.toString();
            String value = paramMap.get(key).getValue();
            // Empty values are not substituted, so their key text stays in the expression.
            if (!TextUtils.isEmpty(value)) {
                express = express.replace(key, value.toString());
            }
        }
        String result = NodeRuleCalculateUtils.calculate(express);
        String type = logicExpression.getType();
        // The numeric result is reformatted by the configured type: for "int", "75.6" becomes "75"
        // through truncation, and for "float" it stays "75.6".
        if (!NullUtil.isNull(result)) {
            Double numericValue = null;
            if (TYPE_INT.equals(type)) {
                numericValue = new Double(result);
                result = "" + numericValue.intValue();
            }
            if (TYPE_LONG.equals(type)) {
                numericValue = new Double(result);
                result = "" + numericValue.longValue();
            }
            if (TYPE_FLOAT.equals(type)) {
                numericValue = new Double(result);
                result = "" + numericValue.floatValue();
            }
            if (TYPE_DOUBLE.equals(type)) {
                numericValue = new Double(result);
                result = "" + numericValue.doubleValue();
            }
        }
        // The result, even a null one, is stored only when the target parameter exists.
        String key = logicExpression.getRet();
        if (paramMap.get(key) != null) {
            paramMap.get(key).setValue(result);
        }
    }

    /**
     * Transformation is consistent according to different parameter types
     *
     * @param paramMap Map set of rule parameters
     * @param orLogic  the logic condition to check
     * @return Check result
     */
    public boolean isNodeRuleCheck(Map<String, Param> paramMap, OrLogic orLogic) {
        // Matches parameters by Param.getId() rather than by map key, converts each value by its
        // declared type and compares it with the condition's reference value; a value whose type
        // is unknown or fails to parse never matches.
        if ((paramMap == null) || (orLogic == null)) {
            Log.w(TAG, "isNodeRuleCheck input is null");
            return false;
        }
        String logic = orLogic.getLogic();
        String refValue = orLogic.getValue();
        // The condition counts as met if the parameter with the condition's param id satisfies it.
        for (Map.Entry<String, Param> entry : paramMap.entrySet()) {
            if (!entry.getValue().getId().equals(orLogic.getParamId())) {
                continue;
            }
            String paramType = entry.getValue().getType();
            String paramValue = entry.getValue().getValue();
            Object value = parseByType(paramValue, paramType);
            if (isDeduceLogicItem(refValue, logic, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same matching as isNodeRuleCheck, but for one item of a multiple condition; it is true as
     * soon as one parameter with the item's id satisfies it.
     */
    private boolean isSuccessNodeRuleCheck(Map<String, Param> paramMap, OrLogic.LogicItem logicItem) {
        String inputParamId = logicItem.getParamId();
        String inputParamLogic = logicItem.getLogic();
        String refValue = logicItem.getValue();
        for (Map.Entry<String, Param> entry : paramMap.entrySet()) {
            if (!entry.getValue().getId().equals(inputParamId)) {
                continue;
            }
            String paramType = entry.getValue().getType();
            String paramValue = entry.getValue().getValue();
            Object value = parseByType(paramValue, paramType);
            if (isDeduceLogicItem(refValue, inputParamLogic, value)) {
                return true;
            }
        }
        // When the loop ends, none of them are satisfied, return false
        return false;
    }

    /**
     * Only the param_eventid type makes an alarm item evaluate its parameter conditions.
     */
    private int getTestType(AlarmRule.AlarmItem alarmItem) {
        String paramType = alarmItem.getType();
        if (PARAM_EVENT_ID.equals(paramType)) {
            return TESTTYPE_PARAM;
        } else {
            return TESTTYPE_NO_PARAM;
        }
    }

    /**
     * Obtain the corresponding duration information according to the rule TimeType
     *
     * @param alarmItem   Alarm information in the original rule
     * @param rulesType rule type
     * @return The period of the rule judgment
     */
    private Optional<TimeSet> getTimeSetByRuleType(AlarmRule.AlarmItem alarmItem, DateUtil.TimeType rulesType) {
        // Each time type reads its own TimeSet from the alarm item, and an absent one yields an
        // empty Optional.
        Optional<TimeSet> time;
        switch (rulesType) {
            case DAILY_TIME_TYPE:
                time = Optional.ofNullable(alarmItem.getDailyTime());
                break;
            case LATEST_TIME_TYPE:
                time = Optional.ofNullable(alarmItem.getLatestTime());
                break;
            case DURATION_TIME_TYPE:
                time = Optional.ofNullable(alarmItem.getDurationTime());
                break;
            default:
                time = Optional.empty();
                break;
        }
        return time;
    }

    /**
     * Expands the alarm id range, treating a min of 0 as a single id: min 0 and max 5 gives [5],
     * min 3 and max 5 gives [3, 4, 5], and both 0 or min above max give an empty list.
     */
    private List<Integer> getAlarmIdList(AlarmRule.AlarmItem alarmItem) {
        int alarmIdMax = alarmItem.getAlarmIdMax();
        int alarmIdMin = alarmItem.getAlarmIdMin();

        if (alarmIdMin == 0) {
            alarmIdMin = alarmIdMax;
        }
        if (alarmIdMin == 0 || alarmIdMin > alarmIdMax) {
            return Collections.emptyList();
        }
        List<Integer> alarmIdList = new ArrayList<>(alarmIdMax - alarmIdMin + 1);
        for (int i = alarmIdMin; i <= alarmIdMax; i++) {
            alarmIdList.add(i);
        }
        return alarmIdList;
    }

    /**
     * Evaluates the alarm item's conditions in order and fires on the first that hits; condition
     * types other than single and multiple are skipped.
     */
    private boolean isWithParamTestChecked(AlarmRule.AlarmItem alarmItem, DateUtil.TimeType rulesType,
                                           TimeSet timeSet, String paramString,
                                           List<Integer> alarmIdList) {
        List<OrLogic> list = alarmItem.getConditionList();
        Map<String, Param> paramMap = alarmItem.getParamMap();
        if ((list == null) || (paramMap == null)) {
            return false;
        }
        // The hit helpers read the time type back from the TimeSet, so it is stored on the alarm
        // item's TimeSet before the loop.
        timeSet.setTimeType(rulesType);
        boolean singleRuleHasFired = false;
        for (OrLogic orLogic : list) {
            String logicType = orLogic.getType();
            switch (logicType) {
                case MULTIPLE_LOGIC_TYPE:
                    singleRuleHasFired = isHitForMultipleTypeTestChecked(orLogic, alarmItem, alarmIdList, timeSet, paramString);
                    break;
                case SINGLE_LOGIC_TYPE:
                    singleRuleHasFired = isHitForSingleTypeTestChecked(orLogic, alarmItem, alarmIdList, timeSet, paramString);
                    break;
                default:
                    break;
            }
            if (singleRuleHasFired) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one query parameter from the condition and fires if any alarm id passes: the daily
     * check is used for daily windows, and the period check for duration and latest windows.
     */
    private boolean isHitForSingleTypeTestChecked(OrLogic orLogic, AlarmRule.AlarmItem alarmItem,
                                                  List<Integer> alarmIdList, TimeSet timeSet, String paramString) {
        int threshold = timeSet.getThreshold();
        DateUtil.TimeType timeType = timeSet.getTimeType();
        Map<String, Param> paramMap = alarmItem.getParamMap();
        boolean isNeedUpdate = isNeedUpdate(alarmItem.getDetectBeginFlag());
        TestPara iPara = getOrLogicParamItem(orLogic, paramMap);
        for (int id : alarmIdList) {
            if (timeType == DateUtil.TimeType.DAILY_TIME_TYPE) {
                if (mFunction.alarmCheckForDaily(id, threshold, paramString, isNeedUpdate, iPara)) {
                    return true;
                }
            } else {
                if (mFunction.alarmCheckForPeriod(id, threshold, paramString, isNeedUpdate, iPara)) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Duration windows pass all item parameters together to one list check per id. Other windows
     * check each item separately with the period check and combine the items per id, so a single
     * id must satisfy the whole list.
     */
    private boolean isHitForMultipleTypeTestChecked(OrLogic orLogic, AlarmRule.AlarmItem alarmItem,
                                                    List<Integer> alarmIdList, TimeSet timeSet, String paramString) {
        int threshold = timeSet.getThreshold();
        DateUtil.TimeType timeType = timeSet.getTimeType();
        Map<String, Param> paramMap = alarmItem.getParamMap();
        boolean isNeedUpdate = isNeedUpdate(alarmItem.getDetectBeginFlag());
        List<OrLogic.LogicItem> logicList = Optional.ofNullable(orLogic.getLogicItemList()).orElse(Collections.emptyList());

        // For duration checks all conditions are evaluated together
        if (timeType == DateUtil.TimeType.DURATION_TIME_TYPE) {
            // Every item's param id must be present in paramMap, as getAndLogicParamItem reads it
            // without a null check.
            List<TestPara> paraList = logicList.stream().map((t) ->
                    getAndLogicParamItem(t, paramMap)).collect(Collectors.toList());
            for (int id : alarmIdList) {
                if (mFunction.isAlarmParamListForPeriodCheckOk(id, threshold, paramString, isNeedUpdate, paraList)) {
                    return true;
                }
            }
        } else {
            for (int id : alarmIdList) {
                for (OrLogic.LogicItem logicItem : logicList) {
                    // Each item is checked for the current id.
                    logicItem.setResult(mFunction.alarmCheckForPeriod(id, threshold, paramString, isNeedUpdate,
                            getAndLogicParamItem(logicItem, paramMap)));
                }
                // All logic items must be satisfied
                if (orLogic.checkAndListResult()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fires an alarm item for one window type: the TimeSet must exist and pass checkUseful, and
     * the window key comes from its period and the item's detect-begin flag.
     */
    private boolean isTimeSetRuleHit(AlarmRule.AlarmItem alarmItem, String eventId, String repairId,
                                     DateUtil.TimeType rulesType, List<Integer> alarmIdList) {
        Optional<TimeSet> time = getTimeSetByRuleType(alarmItem, rulesType);
        if (!time.isPresent()) {
            return false;
        }
        TimeSet timeSet = time.get();
        if (!timeSet.checkUseful()) {
            return false;
        }
        String detectBeginFlag = alarmItem.getDetectBeginFlag();
        boolean isNeedUpdate = isNeedUpdate(detectBeginFlag);
        String paramString = getDetectStartTimeAndKey(timeSet.getPeriod(), detectBeginFlag, eventId, repairId);
        int threshold = timeSet.getThreshold();

        // Items without parameter conditions are checked per id with a null query parameter, daily
        // or period as the window type requires.
        if (getTestType(alarmItem) == TESTTYPE_NO_PARAM) {
            for (int id : alarmIdList) {
                if (rulesType == DateUtil.TimeType.DAILY_TIME_TYPE) {
                    if (mFunction.alarmCheckForDaily(id, threshold, paramString, isNeedUpdate, null)) {
                        return true;
                    }
                } else {
                    if (mFunction.alarmCheckForPeriod(id, threshold, paramString, isNeedUpdate, null)) {
                        return true;
                    }

                }
            }
            return false;
        } else {
            return isWithParamTestChecked(alarmItem, rulesType, timeSet, paramString, alarmIdList);
        }
    }

    /**
     * Check whether the alarm rule is successfully fired
     *
     * @param alarmRule Rules related to alarm types
     * @param eventId   event id
     * @param repairId  repair id, may be empty
     * @return Check result
     */
    private boolean isSuccessFireSingleRule(AlarmRule alarmRule, String eventId, String repairId) {
        // Each alarm item is tried with duration, then daily, then latest windows, and the first
        // hit fires the rule. An item with an empty id range ends the whole check with false, so
        // later items are not tried.
        for (AlarmRule.AlarmItem alarmItem : alarmRule.getAlarms()) {
            List<Integer> alarmIdList = getAlarmIdList(alarmItem);
            if (alarmIdList.isEmpty()) {
                return false;
            }
            if (isTimeSetRuleHit(alarmItem, eventId, repairId, DateUtil.TimeType.DURATION_TIME_TYPE, alarmIdList)) {
                return true;
            }
            if (isTimeSetRuleHit(alarmItem, eventId, repairId, DateUtil.TimeType.DAILY_TIME_TYPE, alarmIdList)) {
                return true;
            }
            if (isTimeSetRuleHit(alarmItem, eventId, repairId, DateUtil.TimeType.LATEST_TIME_TYPE, alarmIdList)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Picks the parameters the SQL step works on: all query return parameters for an empty or
     * defDBSql type, or the normalization ids in listed order, which adds null for an unknown id.
     * Any other type gives an empty list.
     */
    private List<Param> getTimeParaList(Map<String, Param> paramMap, String type, CommandRule.SqlItem sqlItem) {
        List<Param> timeParaList = new ArrayList<>(INIT_LIST_SIZE);
        // Use all returned parameters
        if (EMPTY_STRING.equals(type) || DB_SQL.equals(type)) {
            timeParaList.addAll(paramMap.values());
        }
        // Normalization uses only the listed parameters
        if (NORMALIZATION.equals(type)) {
            List<String> keyList = sqlItem.getNormalizeParamIdList();
            for (String key : keyList) {
                timeParaList.add(paramMap.get(key));
            }
        }
        return timeParaList;
    }


    /**
     * Appends the time window to the script only when the rule has a check time and queries no
     * referenced DB; referenced-DB scripts run as configured.
     */
    private String getSqlScript(CommandRule.SqlItem sqlItem, String eventId, CommandRule.ReferenceDefDb referenceDefDb) {
        TimeSet timeSet = sqlItem.getCheckTime();
        // According to the time interval of the rule query SQL
        String paramString = null;
        if (timeSet != null) {
            String detectBeginFlag = sqlItem.getDetectBeginFlag();
            // An empty repair id makes the window start use the event's latest repair.
            paramString = getDetectStartTimeAndKey(timeSet.getPeriod(), detectBeginFlag, eventId, EMPTY_STRING);
        }
        // If paramString is null, no time limit is applied
        String sqlScript = sqlItem.getSqlScript();
        if ((referenceDefDb == null) && (paramString != null)) {
            sqlScript = FunctionBundle.getSqlWithTime(sqlScript, paramString);
        }
        return sqlScript;
    }

    /**
     * Copied DB file paths recorded by copyDbAndCreateTable for this DB name, or an empty list
     * when the common part has no entry for it.
     */
    private List<String> getDbPathList(String dbName) {
        return mCommonPart.getDefDbCommonPart(dbName).map(DefDbTableCommon::getCopyDbFileList)
                .orElse(Collections.emptyList());
    }

    /**
     * Check whether the rule of querying the system database has been fired
     *
     * @param commandRule query system database rule
     * @param eventId     event id
     * @return Check result
     */
    public boolean isSuccessFireCommandRule(CommandRule commandRule, String eventId) {
        // Runs the SQL of a command rule and checks its conditions. It needs mCommonPart and
        // either a threshold common part or a referenced DB, and only the "SQL" method type is
        // supported.
        boolean fireIndicate = false;
        if ((commandRule == null) || (mCommonPart == null)) {
            return fireIndicate;
        }
        CommandRule.ReferenceDefDb referenceDefDb = commandRule.getReferenceDefDb();
        if (!mCommonPart.isHasThresholdCommonPart(commandRule.getCommonPartName()) && (referenceDefDb == null)) {
            return false;
        }

        CommandRule.SqlItem sqlItem = Optional.ofNullable(commandRule.getMethod())
                .filter(item -> (STRING_SQL.equals(item.getType())))
                .map(CommandRule.AnalysisMethod::getSqlItem).orElse(null);
        if (sqlItem == null) {
            return false;
        }
        Map<String, Param> paramMap = Optional.ofNullable(commandRule.getQueryReturnParamMap())
                .orElse(Collections.emptyMap());
        String type = sqlItem.getType();
        boolean isNormalization = NORMALIZATION.equals(type);

        List<Param> timeParaList = getTimeParaList(paramMap, type, sqlItem);
        // With normalization and exactly two listed parameters, the first is the begin and the
        // second the end, for example ids [t1, t2]; any other count passes null for both.
        boolean isTwoPara = isNormalization && (timeParaList.size() == COMMANDRULE_PARA_CONUNT);
        Param begin = isTwoPara ? timeParaList.get(0) : null;
        Param end = isTwoPara ? timeParaList.get(1) : null;
        String sqlScript = getSqlScript(sqlItem, eventId, referenceDefDb);
        // Without a referenced DB the SQL runs only if the DB update succeeds; otherwise the
        // conditions see the parameters as they were before the query.
        if (referenceDefDb == null) {
            List<Param> paramList = timeParaList;
            if (mFunction.isSuccessForUpdateDb(null)) {
                paramList = mFunction.runSql(sqlScript, timeParaList, isNormalization, begin, end);
            }
            fireIndicate = isSuccessFireSingleSqlCheck(commandRule, paramList);
        } else {
            // With a referenced DB the same script runs against each copied file, and the method
            // counts the files whose results pass the conditions.
            int checkOkCount = 0;
            List<String> pathList = getDbPathList(referenceDefDb.getDffDbName());
            for (String path : pathList) {
                File file = new File(path.trim());
                List<Param> paramList = timeParaList;
                if (mFunction.isSuccessForUpdateDb(file.getName())) {
                    paramList = mFunction.runSql(sqlScript, timeParaList, isNormalization, begin, end);
                }
                if (isSuccessFireSingleSqlCheck(commandRule, paramList)) {
                    checkOkCount++;
                }
            }
            // "singleDB" fires on any passing copy; otherwise at least getDefDbNum() copies must
            // pass, for example 2 of 3 with a required count of 2 fires.
            if (SINGLE_DB.equals(referenceDefDb.getType())) {
                fireIndicate = checkOkCount > 0;
            } else {
                fireIndicate = checkOkCount >= referenceDefDb.getDefDbNum();
            }
        }
        return fireIndicate;
    }

    /**
     * Threshold source by logic type: "dynamic" takes the common part threshold, "systemParam" the
     * system value, and "static" the condition's own value. Any other type, or a missing common
     * part for the first two, gives null, which never matches.
     */
    private String getThreshold(OrLogic orLogic, CommandRule commandRule) {
        String threshold = null;
        String logicType = orLogic.getLogicType();
        if (mCommonPart != null) {
            if (LOGIC_TYPE_DYNAMIC.equals(logicType)) {
                threshold = mCommonPart.getThresholdValue(orLogic.getCommonPartId(), commandRule.getCommonPartName());
            }
            if (LOGIC_TYPE_SYSTEM.equals(logicType)) {
                threshold = mCommonPart.getSystemValue(orLogic.getCommonPartId(), commandRule.getCommonPartName());
            }
        }
        if (LOGIC_TYPE_STATIC.equals(logicType)) {
            threshold = orLogic.getValue();
        }
        return threshold;
    }

    /**
     * Only the first condition of a known type decides the result: a single condition compares one
     * query parameter with its threshold, and a multiple condition goes to
     * isSuccessSqlCheckOfMultiLogic. A missing parameter or null value gives false.
     */
    private boolean isSuccessFireSingleSqlCheck(CommandRule commandRule, List<Param> paramList) {
        List<OrLogic> conditionList = Optional
                .ofNullable(commandRule.getMethod().getSqlItem().getConditionList())
                .orElse(Collections.emptyList());
        for (OrLogic orLogic : conditionList) {
            if (SINGLE_LOGIC_TYPE.equals(orLogic.getType())) {
                Optional<Param> param = getParam(paramList, orLogic.getParamId());
                if (!param.isPresent()) {
                    return false;
                }
                if (param.get().getValue() == null) {
                    return false;
                }
                Object value = parseByType(param.get().getValue(), param.get().getType());
                String threshold = getThreshold(orLogic, commandRule);
                return isDeduceLogicItem(threshold, orLogic.getLogic(), value);
            } else if (MULTIPLE_LOGIC_TYPE.equals(orLogic.getType())) {
                return isSuccessSqlCheckOfMultiLogic(paramList, orLogic);
            }
        }
        return false;
    }

    /**
     * Reads the parameter named by the first logic item and requires every item to hold for that
     * one value; for example "ge 10" and "lt 20" pass for 15 and fail for 25.
     */
    private boolean isSuccessSqlCheckOfMultiLogic(List<Param> paramList, OrLogic orLogic) {
        String id = orLogic.getLogicItemList().get(0).getParamId();
        Optional<Param> param = getParam(paramList, id);
        if (!param.isPresent()) {
            return false;
        }
        if (param.get().getValue() == null) {
            return false;
        }
        Object value = parseByType(param.get().getValue(), param.get().getType());
        for (OrLogic.LogicItem logicItem: orLogic.getLogicItemList()) {
            if (!isDeduceLogicItem(logicItem.getValue(), logicItem.getLogic(), value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts a text value to Integer, Float, Double or String by declared type. An unknown type,
     * including "long", or an unparsable number gives null, so the comparison that follows is
     * false.
     */
    private Object parseByType(String stringValue, String type) {
        Object value = null;
        try {
            switch (type) {
                case TYPE_INT:
                    value = Integer.parseInt(stringValue);
                    break;
                case TYPE_FLOAT:
                    value = Float.parseFloat(stringValue);
                    break;
                case TYPE_DOUBLE:
                    value = Double.parseDouble(stringValue);
                    break;
                case TYPE_STRING:
                    value = stringValue;
                    break;
                default:
                    Log.e(TAG, "Unknown type");
                    break;
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormat error");
        }
        return value;
    }

    /**
     * Parses the reference value to the runtime type of the parsed value before comparing. A null
     * on either side, or a reference that does not parse, is false; doubles are compared by
     * BigDecimalUtils.
     */
    private boolean isDeduceLogicItem(String refValue, String logic, Object value) {
        boolean isHit = false;
        if ((refValue == null) || (value == null)) {
            return false;
        }
        try {
            if (value instanceof Integer) {
                isHit = isIntCompare((int) value, Integer.parseInt(refValue), logic);
            } else if (value instanceof Float) {
                isHit = isFloatCompare((float) value, Float.parseFloat(refValue), logic);
            } else if (value instanceof Double) {
                isHit = BigDecimalUtils.isDoubleCompare((double) value, Double.parseDouble(refValue), logic);
            } else if (value instanceof String) {
                isHit = isStringCompare((String) value, refValue, logic);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        return isHit;
    }

    /**
     * Strings support only "eq" and "ne"; an empty or unknown operator is false.
     */
    private boolean isStringCompare(String value, String refValue, String logic) {
        if (TextUtils.isEmpty(logic)) {
            return false;
        }
        boolean isSuccessFire = false;
        switch (logic) {
            case LOGIC_TYPE_EQ:
                isSuccessFire = value.equals(refValue);
                break;
            case LOGIC_TYPE_NE:
                isSuccessFire = !value.equals(refValue);
                break;
            default:
                break;
        }
        return isSuccessFire;
    }

    /**
     * Supports the six operators, and any other operator name is false.
     */
    private boolean isIntCompare(int value, int refValue, String logic) {
        boolean isSuccessFire = false;
        switch (logic) {
            case LOGIC_TYPE_EQ:
                isSuccessFire = (value == refValue);
                break;
            case LOGIC_TYPE_NE:
                isSuccessFire = (value != refValue);
                break;
            case LOGIC_TYPE_GE:
                isSuccessFire = (value >= refValue);
                break;
            case LOGIC_TYPE_GT:
                isSuccessFire = (value > refValue);
                break;
            case LOGIC_TYPE_LE:
                isSuccessFire = (value <= refValue);
                break;
            case LOGIC_TYPE_LT:
                isSuccessFire = (value < refValue);
                break;
            default:
                break;
        }
        return isSuccessFire;
    }

    /**
     * "eq" accepts a difference below EPSILON, for example 0.1000005 against 0.1 differs by about
     * 5e-7 and counts as equal; the other operators compare the floats directly.
     */
    private boolean isFloatCompare(float value, float refValue, String logic) {
        boolean isSuccessFire = false;
        switch (logic) {
            case LOGIC_TYPE_EQ:
                isSuccessFire = (Math.abs(value - refValue) < EPSILON);
                break;
            case LOGIC_TYPE_NE:
                isSuccessFire = (value != refValue);
                break;
            case LOGIC_TYPE_GE:
                isSuccessFire = (value >= refValue);
                break;
            case LOGIC_TYPE_GT:
                isSuccessFire = (value > refValue);
                break;
            case LOGIC_TYPE_LE:
                isSuccessFire = (value <= refValue);
                break;
            case LOGIC_TYPE_LT:
                isSuccessFire = (value < refValue);
                break;
            default:
                break;
        }
        return isSuccessFire;
    }

    /**
     * Check whether the jank event database is successfully created
     *
     * @param jankTableName JANK event table name
     * @return Create result
     */
    public boolean isSuccessCreateJankDb(String jankTableName) {
        // For each hiview performance entry that has data items, builds column definitions from
        // the first item's parameters plus an int occurrence_time column, gathers the alarm ids of
        // all items, and asks FunctionBundle to create the table. The result is the last entry's
        // result, and false when mCommonPart is null.
        String preJankTableName;
        List<Param> keyAndTypeList = new ArrayList<>(INIT_LIST_SIZE);
        List<Integer> alarmIdList = new ArrayList<>(INIT_LIST_SIZE);
        boolean isCreateOk = false;
        if (mCommonPart == null) {
            return isCreateOk;
        }
        List<PerformanceCommon> tmpList = mCommonPart.getCombineCommon().getThresholdHiviewList();
        for (PerformanceCommon performanceCommon : tmpList) {
            // The two lists are reused for every entry, so they are cleared first.
            keyAndTypeList.clear();
            alarmIdList.clear();
            preJankTableName = performanceCommon.getName();
            List<PerformanceCommon.HiviewDataItem> hiviewDataList = performanceCommon.getHiviewDataList();
            if (hiviewDataList == null || hiviewDataList.isEmpty()) {
                continue;
            }
            for (String key : hiviewDataList.get(0).getParamMap().keySet()) {
                keyAndTypeList.add(hiviewDataList.get(0).getParamMap().get(key));
            }
            Param timeParam = new Param();
            timeParam.setId(PARAM_ID);
            timeParam.setKey(PARAM_KEY_TIME);
            timeParam.setType(TYPE_INT);
            keyAndTypeList.add(timeParam);
            for (PerformanceCommon.HiviewDataItem hiviewDataItem : hiviewDataList) {
                int alarmIdMax = hiviewDataItem.getAlarmIdMax();
                int alarmIdMin = hiviewDataItem.getAlarmIdMin();

                // An item with both ids 0 ends the whole method with false, and later entries are
                // not created.
                if (alarmIdMin == 0 && alarmIdMax == 0) {
                    return false;
                }
                // A min of 0 means the single id max, so items [0..7] and [10..12] give ids 7, 10,
                // 11 and 12.
                if (alarmIdMin == 0) {
                    alarmIdMin = alarmIdMax;
                }
                for (int i = alarmIdMin; i <= alarmIdMax; i++) {
                    alarmIdList.add(i);
                }
            }
            isCreateOk = mFunction.isSuccessCreatePerfDb(alarmIdList, keyAndTypeList, preJankTableName, jankTableName);
        }
        return isCreateOk;
    }

    // Create the configured tables in every copied database
    private void isCreateDbByFileComplete(List<String> list, List<DefDbTableCommon.CreateTable> createTableList) {
        // Runs every configured create-table statement on every copied database file.
        for (String tablePath : list) {
            for (DefDbTableCommon.CreateTable createTable : createTableList) {
                DatabaseFileUtils.createTable(tablePath, createTable.getSql());
            }
        }
    }

    /**
     * Copy the DB files and create the configured tables
     */
    public void copyDbAndCreateTable() {
        // Copies each configured database that exists on disk, records the copies on its
        // DefDbTableCommon and creates the configured tables in them. This has to run before
        // reference-DB command rules, which read the recorded copies through getDbPathList.
        if (mCommonPart == null) {
            return;
        }

        List<DefDbTableCommon> tmp = mCommonPart.getCombineCommon().getDefDbTableCommonList();

        for (DefDbTableCommon defDbTableCommon : tmp) {
            List<String> copyDbFileList;

            List<DefDbTableCommon.DbPath> tmpList = defDbTableCommon.getDbPathList();
            for (DefDbTableCommon.DbPath dbPath : tmpList) {
                String itemPath = dbPath.getPathValue();
                File file = new File(itemPath);
                // Paths that do not exist are skipped, and setCopyDbFileList is called once for
                // each path that does exist.
                if (!file.exists()) {
                    continue;
                }
                copyDbFileList = DatabaseFileUtils.copyDbFile(itemPath, defDbTableCommon.getDbName());
                defDbTableCommon.setCopyDbFileList(copyDbFileList);
                isCreateDbByFileComplete(copyDbFileList, defDbTableCommon.getCreateTableList());
            }
        }
    }

    /**
     * Based on the parameters named paramId, find related parameters in list paramList
     *
     * @param paramList  Parameter list
     * @param paramId    The unique number of the parameter to search
     * @return Returns the queried parameters
     */
    public Optional<Param> getParam(List<Param> paramList, String paramId) {
        // Returns the first parameter whose id equals paramId, or empty for null input or no
        // match.
        if ((paramList == null) || (paramId == null)) {
            Log.w(TAG, "getParam input is null");
            return Optional.empty();
        }
        for (Param param : paramList) {
            if (param.getId().equals(paramId)) {
                return Optional.of(param);
            }
        }
        return Optional.empty();
    }

    /**
     * Get the latest repair time of the repair suggestions of an event
     *
     * @param eventId fault tree event ID
     * @return latest repair time in milliseconds, 0 if none
     */
    private long getRepairDescriptionTime(String eventId) {
        // Looks up every repair id linked to the event in the fault tree, parses each stored
        // repair date and returns the latest. Ids without a date count as 0, so the result is 0
        // when none has one.
        if (eventId == null) {
            return 0;
        }
        List<String> list = FaultTreeInstance.getRepairDescriptionsByEventId(eventId);
        if (NullUtil.isNull(list)) {
            return 0;
        }
        String dateStr;
        long dateLng = 0;
        long dateMax = 0;
        for (String repairId : list) {
            dateLng = 0;
            dateStr = RepairDbHelperUtil.getInstance().queryRepairDate(repairId);
            if ((dateStr != null) && (!EMPTY_STRING.equals(dateStr))) {
                dateLng = DateUtil.dateStr2Lng(dateStr, "yyyy-MM-dd HH:mm:ss");
            }
            if (dateMax < dateLng) {
                dateMax = dateLng;
            }
        }
        return dateMax;
    }

    /**
     * Determine whether the update file needs to be updated
     *
     * @param detectionFlag detectionFlag
     * @return Whether the update file needs to be updated
     */
    private boolean isNeedUpdate(String detectionFlag) {
        // Flags "2" and "1" need an update, while "3", "4" and any other value do not.
        return DETECT_FROM_UPDATE.equals(detectionFlag) || DETECT_FROM_RESET_OR_UPDATE.equals(detectionFlag);
    }

    /**
     * Obtain the start detection time according to the rule, compare it with the detection time in the options interface, and return the later one
     * If it is sequent repair, combine the repair suggestion time and select the later time
     *
     * @param ruleTime The period in days, 0 for the default period
     * @param detectionFlag Detect category
     * @param eventId events and event containers
     * @param repairId repair id, may be empty
     * @return The judgment period of duration
     */
    private String getDetectStartTimeAndKey(int ruleTime,
                                            String detectionFlag, String eventId, String repairId) {
        // Flags map to window rules: "2" uses update time, "3" uses reset time, "1" uses both and
        // "4" uses neither; any other value acts like "1".
        boolean detectFromUpdate = false;
        boolean detectFromReset = false;

        switch (detectionFlag) {
            case DETECT_FROM_UPDATE:
                detectFromUpdate = true;
                break;
            case DETECT_FROM_RESET:
                detectFromReset = true;
                break;
            case DETECT_FROM_RESET_OR_UPDATE:
                detectFromReset = true;
                detectFromUpdate = true;
                break;
            case DETECT_ALL:
                detectFromReset = false;
                detectFromUpdate = false;
                break;
            default:
                detectFromReset = true;
                detectFromUpdate = true;
                break;
        }
        long periodTime;
        int periodDays = ruleTime;
        // A rule period of 0 means the default 30 days.
        if (ruleTime == 0) {
            periodDays = DEFAULT_DETECTION_DAYS;
        }

        periodTime = getPeriod(periodDays, eventId, repairId, detectFromReset, detectFromUpdate);

        // The returned text is the start time, then "&&", then the period days, flag and repair id
        // concatenated: ruleTime 0 with flag "3" and no repair id gives a suffix of "303", and 7
        // with flag "2" and repair id X gives "72X".
        String text = DateUtil.dateToString(new Date(periodTime), "yyyy-MM-dd HH:mm:ss");
        // The key combines the period, the detection flag and the repair id
        return text + SEPARATION + (periodDays + detectionFlag) + repairId;
    }

    /**
     * Moves the window start forward to the latest of: now minus the period, the most recent reset
     * or update time when enabled and non-zero, and the repair time. With a 30-day period and a
     * reset 10 days ago, the reset time wins.
     */
    private long getPeriod(int periodDays, String eventId, String repairId, boolean detectFromReset, boolean detectFromUpdate) {
        // periodDays is multiplied by a long, so 30 days is 2,592,000,000 ms without int overflow.
        long periodTimeSource = System.currentTimeMillis() - periodDays * ONE_DAY_MILLISECOND;
        long periodTime = periodTimeSource;
        if (detectFromReset || detectFromUpdate) {
            long mostRecentUpdateTime = FileParse.getUpdateTime();
            long mostRecentResetTime = FileParse.getResetTime();
            if (detectFromReset && (mostRecentResetTime != 0) && (mostRecentResetTime > periodTime)) {
                periodTime = mostRecentResetTime;
            }
            if (detectFromUpdate && (mostRecentUpdateTime != 0) && (mostRecentUpdateTime > periodTime)) {
                periodTime = mostRecentUpdateTime;
            }
        }
        long repairDescriptionTime;
        // A repair id limits the repair time to that one repair; otherwise the latest repair of
        // the event is used.
        if (!NullUtil.isNull(repairId)) {
            repairDescriptionTime = getRepairDescriptionTimeByRepairId(repairId);
        } else {
            // Without a repair id, use the latest repair of the event
            repairDescriptionTime = getRepairDescriptionTime(eventId);
        }
        if (repairDescriptionTime > 0 && repairDescriptionTime > periodTime) {
            periodTime = repairDescriptionTime;
        }
        return periodTime;
    }

    /**
     * Parses the stored date of one repair, or returns 0 when it has none.
     */
    private long getRepairDescriptionTimeByRepairId(String repairID) {
        String dateStr = RepairDbHelperUtil.getInstance().queryRepairDate(repairID);
        long value = 0L;
        if (!NullUtil.isNull(dateStr)) {
            value = DateUtil.dateStr2Lng(dateStr, "yyyy-MM-dd HH:mm:ss");
        }
        return value;
    }
    /**
     * Parameters used in conditional query
     */
    public static class TestPara {
        /**
         * Key name and value type come from the rule parameter, while the value and logic operator
         * are the condition's reference value and comparison, passed to the FunctionBundle alarm
         * checks.
         */
        private String mKeyName;
        private String mValue;
        private String mValueType;
        private String mLogic;

        public String getKeyName() {
            return mKeyName;
        }

        public void setKeyName(String keyName) {
            this.mKeyName = keyName;
        }

        public String getValue() {
            return mValue;
        }

        public void setValue(String value) {
            this.mValue = value;
        }

        public String getValueType() {
            return mValueType;
        }

        public void setValueType(String valueType) {
            this.mValueType = valueType;
        }

        public String getLogic() {
            return mLogic;
        }

        public void setLogic(String logic) {
            this.mLogic = logic;
        }
    }
}
