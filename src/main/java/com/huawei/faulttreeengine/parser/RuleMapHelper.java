package com.huawei.faulttreeengine.parser;

import com.huawei.faulttreeengine.model.AlarmRule;
import com.huawei.faulttreeengine.model.CodeRule;
import com.huawei.faulttreeengine.model.CommandRule;
import com.huawei.faulttreeengine.model.OrLogic;
import com.huawei.faulttreeengine.model.Param;
import com.huawei.faulttreeengine.model.Rule;
import com.huawei.faulttreeengine.model.RuleType;
import com.huawei.faulttreeengine.model.TimeSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mutable state shared across one rule-file parse: the finished rule and param maps plus the item
 * currently being built. Getters return the live fields, not copies.
 */
public class RuleMapHelper {

    /**
     * 1 << 4 is 16.
     */
    private static final int INITIAL_CAPACITY = 1 << 4;
    private static final int INIT_LIST_SIZE = 10;

    private Map<String, Rule> mRuleMap;

    /**
     * Get rule map.
     *
     * @return rule map which includes rules
     */
    public Map<String, Rule> getRuleMap() {
        return mRuleMap;
    }

    /**
     * Set rule map.
     *
     * @param ruleMap rules
     */
    public void setRuleMap(Map<String, Rule> ruleMap) {
        this.mRuleMap = ruleMap;
    }

    private Map<String, Param> mParamMap;

    /**
     * Get param map include node rule params when parsing node rule.
     *
     * @return param map
     */
    public Map<String, Param> getParamMap() {
        return mParamMap;
    }

    /**
     * Set param map.
     *
     * @param paramMap param map
     */
    public void setParamMap(Map<String, Param> paramMap) {
        this.mParamMap = paramMap;
    }

    private Map<String, Param> mNodeRuleParamsMap;

    /**
     * Get node rule params map when parsing node rule.
     *
     * @return nodeRuleParamsMap
     */
    public Map<String, Param> getNodeRuleParamsMap() {
        return mNodeRuleParamsMap;
    }

    /**
     * Set node rule params map.
     *
     * @param nodeRuleParamsMap node rule params
     */
    public void setNodeRuleParamsMap(
            Map<String, Param> nodeRuleParamsMap) {
        this.mNodeRuleParamsMap = nodeRuleParamsMap;
    }

    private List<OrLogic> mLogicList;

    /**
     * Get logic list.
     *
     * @return OrLogic
     */
    public List<OrLogic> getLogicList() {
        return mLogicList;
    }

    /**
     * Set logic list.
     *
     * @param logicList logic list
     */
    public void setLogicList(List<OrLogic> logicList) {
        this.mLogicList = logicList;
    }

    private AlarmRule mAlarmRule;

    /**
     * Get AlarmRule.
     *
     * @return AlarmRule
     */
    public AlarmRule getAlarmRule() {
        return mAlarmRule;
    }

    /**
     * Set AlarmRule.
     *
     * @param alarmRule AlarmRule
     */
    public void setAlarmRule(AlarmRule alarmRule) {
        this.mAlarmRule = alarmRule;
    }

    private AlarmRule.AlarmItem mAlarmItem;

    /**
     * Get AlarmItem.
     *
     * @return AlarmItem
     */
    public AlarmRule.AlarmItem getAlarmItem() {
        return mAlarmItem;
    }

    /**
     * Set AlarmItem.
     *
     * @param alarmItem AlarmItem
     */
    public void setAlarmItem(AlarmRule.AlarmItem alarmItem) {
        this.mAlarmItem = alarmItem;
    }

    private RuleType mCurrentRuleType;

    /**
     * Get current RuleType.
     *
     * @return RuleType
     */
    public RuleType getCurrentRuleType() {
        return mCurrentRuleType;
    }

    /**
     * Set current RuleType.
     *
     * @param currentRuleType RuleType
     */
    public void setCurrentRuleType(RuleType currentRuleType) {
        this.mCurrentRuleType = currentRuleType;
    }

    private List<AlarmRule.AlarmItem> mAlarmItemList;

    /**
     * Get alarm Item list.
     *
     * @return AlarmItem
     */
    public List<AlarmRule.AlarmItem> getAlarmItemList() {
        return mAlarmItemList;
    }

    /**
     * Set alarm Item list.
     *
     * @param alarmItemList AlarmItem
     */
    public void setAlarmItemList(List<AlarmRule.AlarmItem> alarmItemList) {
        this.mAlarmItemList = alarmItemList;
    }

    private TimeSet mCommandTimeSet;

    /**
     * Get command rule timeSet.
     *
     * @return TimeSet
     */
    public TimeSet getCommandTimeSet() {
        return mCommandTimeSet;
    }

    /**
     * Set command rule timeSet.
     *
     * @param commandTimeSet TimeSet
     */
    public void setCommandTimeSet(TimeSet commandTimeSet) {
        this.mCommandTimeSet = commandTimeSet;
    }

    private Param mParam;

    /**
     * Get node rule param.
     *
     * @return param
     */
    public Param getParam() {
        return mParam;
    }

    /**
     * Set node rule param.
     *
     * @param param param
     */
    public void setParam(Param param) {
        this.mParam = param;
    }

    private OrLogic mOrLogic;

    /**
     * Get node rule Or Logic.
     *
     * @return OrLogic
     */
    public OrLogic getOrLogic() {
        return mOrLogic;
    }

    /**
     * Set node rule Or Logic.
     *
     * @param orLogic OrLogic
     */
    public void setOrLogic(OrLogic orLogic) {
        this.mOrLogic = orLogic;
    }

    private CommandRule mCommandRule;

    /**
     * Get command rule.
     *
     * @return CommandRule
     */
    public CommandRule getCommandRule() {
        return mCommandRule;
    }

    /**
     * Set command rule.
     *
     * @param commandRule CommandRule
     */
    public void setCommandRule(CommandRule commandRule) {
        this.mCommandRule = commandRule;
    }

    private CommandRule.AnalysisMethod mAnalysisMethod;

    /**
     * Get command rule AnalysisMethod.
     *
     * @return AnalysisMethod
     */
    public CommandRule.AnalysisMethod getAnalysisMethod() {
        return mAnalysisMethod;
    }

    /**
     * Set command rule AnalysisMethod.
     *
     * @param analysisMethod AnalysisMethod
     */
    public void setAnalysisMethod(CommandRule.AnalysisMethod analysisMethod) {
        this.mAnalysisMethod = analysisMethod;
    }

    private CommandRule.SqlItem mSqlItem;

    /**
     * Get command rule SqlItem.
     *
     * @return SqlItem
     */
    public CommandRule.SqlItem getSqlItem() {
        return mSqlItem;
    }

    /**
     * Set command rule SqlItem.
     *
     * @param sqlItem SqlItem
     */
    public void setSqlItem(CommandRule.SqlItem sqlItem) {
        this.mSqlItem = sqlItem;
    }

    private List<String> mTempIdList;

    /**
     * Get command rule temporary String List.
     *
     * @return temp list
     */
    public List<String> getTempIdList() {
        return mTempIdList;
    }

    /**
     * Set command rule temporary String List.
     *
     * @param tempIdList String List
     */
    public void setTempIdList(List<String> tempIdList) {
        this.mTempIdList = tempIdList;
    }

    private List<OrLogic.LogicItem> mLogicItemList;

    /**
     * Get LogicItem List of OrLogic.
     *
     * @return A LogicItem List
     */
    public List<OrLogic.LogicItem> getLogicItemList() {
        return mLogicItemList;
    }

    /**
     * Set LogicItem List.
     *
     * @param logicItemList temp LogicItem List
     */
    public void setLogicItemList(List<OrLogic.LogicItem> logicItemList) {
        this.mLogicItemList = logicItemList;
    }

    private OrLogic.LogicItem mLogicItem;

    /**
     * Get LogicItem of OrLogic.
     *
     * @return LogicItem
     */
    public OrLogic.LogicItem getLogicItem() {
        return mLogicItem;
    }

    /**
     * Set LogicItem.
     *
     * @param logicItem LogicItem
     */
    public void setLogicItem(OrLogic.LogicItem logicItem) {
        this.mLogicItem = logicItem;
    }

    private CodeRule mCodeRule;

    /**
     * Get CodeRule.
     *
     * @return CodeRule
     */
    public CodeRule getCodeRule() {
        return mCodeRule;
    }

    /**
     * Set CodeRule.
     *
     * @param codeRule code rule
     */
    public void setCodeRule(CodeRule codeRule) {
        this.mCodeRule = codeRule;
    }

    private CodeRule.CodeItem mCodeItem;

    /**
     * Get CodeRule CodeItem.
     *
     * @return CodeItem
     */
    public CodeRule.CodeItem getCodeItem() {
        return mCodeItem;
    }

    /**
     * Set CodeRule CodeItem.
     *
     * @param codeItem CodeItem
     */
    public void setCodeItem(CodeRule.CodeItem codeItem) {
        this.mCodeItem = codeItem;
    }

    private CommandRule.ReferenceDefDb mDefDb;

    /**
     * Get reference def db.
     *
     * @return def db
     */
    public CommandRule.ReferenceDefDb getDefDb() {
        return mDefDb;
    }

    /**
     * Set reference def db.
     *
     * @param refDbDef DefDb
     */
    public void setDefDb(CommandRule.ReferenceDefDb refDbDef) {
        this.mDefDb = refDbDef;
    }

    /**
     * Starts false and is only changed through setEndParse.
     */
    private boolean mIsEndParse;

    /**
     * Determine whether parsing is completed.
     *
     * @return end status
     */
    public boolean isEndParse() {
        return mIsEndParse;
    }

    /**
     * Set parse end status.
     *
     * @param endParse end status
     */
    public void setEndParse(boolean endParse) {
        this.mIsEndParse = endParse;
    }

    /**
     * Starts true (see the constructor).
     */
    private boolean mIsSkipToTag;

    /**
     * Get skip to tag status.
     *
     * @return skip to tag
     */
    public boolean isSkipToTag() {
        return mIsSkipToTag;
    }

    /**
     * Set skip to tag status.
     *
     * @param isSkipToTag skip to tag status
     */
    public void setSkipToTag(boolean isSkipToTag) {
        this.mIsSkipToTag = isSkipToTag;
    }

    /**
     * Starts true (see the constructor).
     */
    private boolean mIsSkipToRules;

    /**
     * Get skip to rules status.
     *
     * @return skip to rules
     */
    public boolean isSkipToRules() {
        return mIsSkipToRules;
    }

    /**
     * Set skip to rules status.
     *
     * @param isSkipToRules skip to rules status
     */
    public void setSkipToRules(boolean isSkipToRules) {
        this.mIsSkipToRules = isSkipToRules;
    }

    /**
     * Constructor.
     */
    public RuleMapHelper() {
        // The skip flags start set, so a parse begins in skipping mode until a caller clears them.
        mIsSkipToTag = true;
        mIsSkipToRules = true;
        // NONE means no rule section is active yet.
        mCurrentRuleType = RuleType.NONE;
        mRuleMap = new HashMap<String, Rule>(INIT_LIST_SIZE);
        mParamMap = new HashMap<String, Param>(INIT_LIST_SIZE);
        mIsEndParse = false;
        mCodeRule = new CodeRule();
        mCodeItem = new CodeRule.CodeItem();
        // The node rule params map gets its own capacity of 16, while the other collections use
        // 10.
        mNodeRuleParamsMap = new HashMap<String, Param>(INITIAL_CAPACITY);
        mLogicList = new ArrayList<OrLogic>(INIT_LIST_SIZE);
        mAlarmRule = new AlarmRule();
        mAlarmItem = new AlarmRule.AlarmItem();
        mAlarmItemList = new ArrayList<AlarmRule.AlarmItem>(INIT_LIST_SIZE);
        mCommandTimeSet = new TimeSet();
        mParam = new Param();
        mOrLogic = new OrLogic();
        mCommandRule = new CommandRule();
        mAnalysisMethod = new CommandRule.AnalysisMethod();
        mSqlItem = new CommandRule.SqlItem();
        mTempIdList = new ArrayList<String>(INIT_LIST_SIZE);
        mLogicItemList = new ArrayList<OrLogic.LogicItem>(INIT_LIST_SIZE);
        mLogicItem = new OrLogic.LogicItem();
        mDefDb = new CommandRule.ReferenceDefDb();
    }
}
