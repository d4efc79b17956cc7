package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;
import java.util.Map;

/**
 * A rule that reads file nodes into parameters, may compute one more from them, and fires when one
 * of its conditions holds.
 */
public class NodeRule extends Rule {
    /**
     * Kind name returned by getRuleType; a plain string, separate from the NODE_RULE constant of
     * RuleType.
     */
    private static final String NODE_RULE = "NodeRule";

    /**
     * The list, map and expression fields all stay null until their setters run, so readers must
     * check for null.
     */
    private List<NodeInfo> mNodeInfoList;
    private Map<String, Param> mParamMap;
    private List<OrLogic> mConditionList;
    private LogicExpression mLogicExpression;

    public List<NodeInfo> getNodeInfoList() {
        return mNodeInfoList;
    }

    public void setNodeInfoList(List<NodeInfo> nodeInfoList) {
        mNodeInfoList = nodeInfoList;
    }

    public Map<String, Param> getParamMap() {
        return mParamMap;
    }

    public void setParamMap(Map<String, Param> paramMap) {
        mParamMap = paramMap;
    }

    public List<OrLogic> getConditionList() {
        return mConditionList;
    }

    public void setConditionList(List<OrLogic> conditionList) {
        mConditionList = conditionList;
    }

    public LogicExpression getLogicExpression() {
        return mLogicExpression;
    }

    public void setLogicExpression(LogicExpression logicExpression) {
        mLogicExpression = logicExpression;
    }

    @Override
    public String getRuleType() {
        return NODE_RULE;
    }

    /**
     * An expression over parameter keys, the type of its result and the parameter it goes to.
     */
    public static class LogicExpression {
        private String mExpress;
        private String mType;
        /**
         * Key of the parameter that receives the expression's result; mType gives that result's
         * type.
         */
        private String mRet;

        public String getExpress() {
            return mExpress;
        }

        public void setExpress(String express) {
            mExpress = express;
        }

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            mType = type;
        }

        public String getRet() {
            return mRet;
        }

        public void setRet(String ret) {
            mRet = ret;
        }
    }
}
