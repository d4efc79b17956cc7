package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * A condition of a rule: one comparison (single_logic) or a list of items that must all hold
 * (multiple_logic); the threshold may come from a common part
 */
public class OrLogic {

    private List<LogicItem> mLogicItemList;

    private String mCommonPartId;

    private String mType;

    private String mLogic;

    // 参数id
    private String mParamId;

    private String mValue;

    private String mLogicType;


    // 所有逻辑项结果都为true时返回true
    public boolean checkAndListResult() {
        boolean ret = true;
        for (LogicItem mlogic : mLogicItemList) {
            if (!mlogic.isResult()) {
                ret = false;
            }
        }
        return ret;
    }

    public List<LogicItem> getLogicItemList() {
        return mLogicItemList;
    }

    public void setLogicItemList(List<LogicItem> logicItemList) {
        this.mLogicItemList = logicItemList;
    }

    public String getCommonPartId() {
        return mCommonPartId;
    }

    public void setCommonPartId(String commonPartId) {
        this.mCommonPartId = commonPartId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getLogic() {
        return mLogic;
    }

    public void setLogic(String logic) {
        this.mLogic = logic;
    }

    public String getParamId() {
        return mParamId;
    }

    public void setParamId(String paramId) {
        this.mParamId = paramId;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }


    public String getLogicType() {
        return mLogicType;
    }

    /**
     * 设置逻辑类型
     *
     * @param logicType logicType
     */
    public void setLogicType(String logicType) {
        this.mLogicType = logicType;
    }


    /**
     * A single condition; result stays false until the evaluator sets it, so an item that was
     * never checked counts as failed in checkAndListResult.
     */
    public static class LogicItem {
        /**
         * logic 逻辑值
         * paramId 参数id
         * value 值
         * logicType 逻辑类型
         * result 判断结果
         */
        private String logic;
        private String paramId;
        private String value;
        private String logicType;
        private boolean result = false;

        /**
         * logicType can be set here but has no getter in this class.
         */
        public void setLogicType(String logicType) {
            this.logicType = logicType;
        }

        public boolean isResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }

        public String getLogic() {
            return logic;
        }

        public void setLogic(String logic) {
            this.logic = logic;
        }

        public String getParamId() {
            return paramId;
        }

        public void setParamId(String paramId) {
            this.paramId = paramId;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }


    }


}
