/*
 * Holds working state for building rules as plain mutable fields, each reached through a getter
 * and setter pair with no other logic. It keeps result maps of rules and params, the rule type
 * being read, partly built code, alarm and command rule objects with their current items and
 * lists, and three boolean flags. No parsing or validation happens here. Values change only
 * through a setter or through the objects the getters return.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import com.huawei.hwdetectrepair.commonlibrary.fat.model.AlarmRule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.CodeRule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.CommandRule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.OrLogic;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Param;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Rule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.RuleType;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.TimeSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuleMapHelper {
    /**
     * Initial capacity for most of the maps and lists below; it is only a sizing hint, so they
     * grow past ten entries as needed.
     */
    private static final int INIT_LIST_SIZE = 10;

    /**
     * Used only for mNodeRuleParamsMap, which starts with room for sixteen entries before it
     * resizes.
     */
    private static final int INITIAL_CAPACITY = 16;

    // origin data
    private Map<String, Rule> mRuleMap = new HashMap<>(INIT_LIST_SIZE);

    /**
     * Every collection and rule object is created together with the helper, so getters return
     * non-null values until a setter stores null.
     */
    private Map<String, Param> mParamMap = new HashMap<>(INIT_LIST_SIZE);

    // Is parsed
    private boolean mIsEndParse = false;

    // Cache other parameters
    private RuleType mCurrentRuleType = RuleType.NONE;

    // Code rule information
    private CodeRule mCodeRule = new CodeRule();

    /**
     * Only setCodeItem replaces this object; until then each getCodeItem call returns the same
     * instance, so edits through one reference show through all others.
     */
    private CodeRule.CodeItem mCodeItem = new CodeRule.CodeItem();

    private Map<String, Param> mNodeRuleParamsMap = new HashMap<>(INITIAL_CAPACITY);

    /**
     * mLogicList and mLogicItemList are separate lists, and nothing here moves entries between
     * them.
     */
    private List<OrLogic> mLogicList = new ArrayList<>(INIT_LIST_SIZE);

    // Alarm rule information
    private AlarmRule mAlarmRule = new AlarmRule();

    private AlarmRule.AlarmItem mAlarmItem = new AlarmRule.AlarmItem();

    private List<AlarmRule.AlarmItem> mAlarmItemList = new ArrayList<>(INIT_LIST_SIZE);

    // Command rule information

    private TimeSet mCommandTimeSet = new TimeSet();

    private Param mParam = new Param();

    private OrLogic mOrLogic = new OrLogic();

    private CommandRule mCommandRule = new CommandRule();

    private CommandRule.AnalysisMethod mAnalysisMethod = new CommandRule.AnalysisMethod();

    private CommandRule.SqlItem mSqlItem = new CommandRule.SqlItem();

    private List<String> mTempIdList = new ArrayList<>(INIT_LIST_SIZE);

    private List<OrLogic.LogicItem> mLogicItemList = new ArrayList<>(INIT_LIST_SIZE);

    private OrLogic.LogicItem mLogicItem = new OrLogic.LogicItem();

    private CommandRule.ReferenceDefDb mDefDb = new CommandRule.ReferenceDefDb();

    // Tag to skip read
    private boolean mIsSkipToTag = true;

    // Flag to skip read
    private boolean mIsSkipToRules = true;

    /**
     * Returns the map itself, not a copy, so puts through the result change what later calls see;
     * every getter here behaves the same way.
     */
    public Map<String, Rule> getRuleMap() {
        return mRuleMap;
    }

    /**
     * Stores the given reference unchanged, with no null check, so after setRuleMap(null)
     * getRuleMap returns null. All setters here follow this pattern.
     */
    public void setRuleMap(Map<String, Rule> ruleMap) {
        mRuleMap = ruleMap;
    }

    public Map<String, Param> getParamMap() {
        return mParamMap;
    }

    public void setParamMap(Map<String, Param> paramMap) {
        mParamMap = paramMap;
    }

    public Map<String, Param> getNodeRuleParamsMap() {
        return mNodeRuleParamsMap;
    }

    public void setNodeRuleParamsMap(Map<String, Param> nodeRuleParamsMap) {
        mNodeRuleParamsMap = nodeRuleParamsMap;
    }

    public List<OrLogic> getLogicList() {
        return mLogicList;
    }

    public void setLogicList(List<OrLogic> logicList) {
        mLogicList = logicList;
    }

    public AlarmRule getAlarmRule() {
        return mAlarmRule;
    }

    public void setAlarmRule(AlarmRule alarmRule) {
        mAlarmRule = alarmRule;
    }

    public AlarmRule.AlarmItem getAlarmItem() {
        return mAlarmItem;
    }

    public void setAlarmItem(AlarmRule.AlarmItem alarmItem) {
        mAlarmItem = alarmItem;
    }

    /**
     * Nothing here adds mAlarmItem to this list.
     */
    public List<AlarmRule.AlarmItem> getAlarmItemList() {
        return mAlarmItemList;
    }

    public void setAlarmItemList(List<AlarmRule.AlarmItem> alarmItemList) {
        mAlarmItemList = alarmItemList;
    }

    public TimeSet getCommandTimeSet() {
        return mCommandTimeSet;
    }

    public void setCommandTimeSet(TimeSet commandTimeSet) {
        mCommandTimeSet = commandTimeSet;
    }

    public Param getParam() {
        return mParam;
    }

    public void setParam(Param param) {
        mParam = param;
    }

    public OrLogic getOrLogic() {
        return mOrLogic;
    }

    public void setOrLogic(OrLogic orLogic) {
        mOrLogic = orLogic;
    }

    public CommandRule getCommandRule() {
        return mCommandRule;
    }

    public void setCommandRule(CommandRule commandRule) {
        mCommandRule = commandRule;
    }

    public CommandRule.AnalysisMethod getAnalysisMethod() {
        return mAnalysisMethod;
    }

    public void setAnalysisMethod(CommandRule.AnalysisMethod analysisMethod) {
        mAnalysisMethod = analysisMethod;
    }

    public CommandRule.SqlItem getSqlItem() {
        return mSqlItem;
    }

    public void setSqlItem(CommandRule.SqlItem sqlItem) {
        mSqlItem = sqlItem;
    }

    public List<String> getTempIdList() {
        return mTempIdList;
    }

    public void setTempIdList(List<String> tempIdList) {
        mTempIdList = tempIdList;
    }

    public List<OrLogic.LogicItem> getLogicItemList() {
        return mLogicItemList;
    }

    public void setLogicItemList(List<OrLogic.LogicItem> logicItemList) {
        mLogicItemList = logicItemList;
    }

    /**
     * Like mCodeItem, this is a single object that only setLogicItem swaps out.
     */
    public OrLogic.LogicItem getLogicItem() {
        return mLogicItem;
    }

    public void setLogicItem(OrLogic.LogicItem logicItem) {
        mLogicItem = logicItem;
    }

    public CommandRule.ReferenceDefDb getDefDb() {
        return mDefDb;
    }

    public void setDefDb(CommandRule.ReferenceDefDb defDb) {
        mDefDb = defDb;
    }

    /**
     * Starts true until setSkipToTag(false) is called.
     */
    public boolean isSkipToTag() {
        return mIsSkipToTag;
    }

    public void setSkipToTag(boolean isSkipToTag) {
        mIsSkipToTag = isSkipToTag;
    }

    /**
     * Also starts true; the two skip flags are independent fields, so setting one leaves the other
     * unchanged.
     */
    public boolean isSkipToRules() {
        return mIsSkipToRules;
    }

    public void setSkipToRules(boolean isSkipToRules) {
        mIsSkipToRules = isSkipToRules;
    }

    /**
     * Starts as RuleType.NONE until setCurrentRuleType stores another value; a null argument is
     * stored as given.
     */
    public RuleType getCurrentRuleType() {
        return mCurrentRuleType;
    }

    public void setCurrentRuleType(RuleType currentRuleType) {
        mCurrentRuleType = currentRuleType;
    }

    public CodeRule getCodeRule() {
        return mCodeRule;
    }

    public void setCodeRule(CodeRule codeRule) {
        mCodeRule = codeRule;
    }

    public CodeRule.CodeItem getCodeItem() {
        return mCodeItem;
    }

    public void setCodeItem(CodeRule.CodeItem codeItem) {
        mCodeItem = codeItem;
    }

    /**
     * Starts false and changes only through setEndParse.
     */
    public boolean isEndParse() {
        return mIsEndParse;
    }

    public void setEndParse(boolean isEndParse) {
        mIsEndParse = isEndParse;
    }
}
