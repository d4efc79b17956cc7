package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * Orlogic 逻辑条件类
 */
public class Orlogic {

    private List<logicitem> mLogicItemList;

    private String mCommonpartid;

    private String mType;

    private String mLogic;

    // 参数id
    private String mParam_ID;

    private String mValue;

    private String mLogic_type;


    // 所有逻辑项结果都为true时返回true
    public boolean checkandlistresult() {
        boolean ret = true;
        for (logicitem mlogic : mLogicItemList) {
            if (!mlogic.isResult()) {
                ret = false;
            }
        }
        return ret;
    }

    public List<logicitem> getLogicitemlist() {
        return mLogicItemList;
    }

    public void setLogicitemlist(List<logicitem> logicitemlist) {
        this.mLogicItemList = logicitemlist;
    }

    public String getCommonpartid() {
        return mCommonpartid;
    }

    public void setCommonpartid(String commonpartid) {
        this.mCommonpartid = commonpartid;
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

    public String getParam_ID() {
        return mParam_ID;
    }

    public void setParam_ID(String param_ID) {
        this.mParam_ID = param_ID;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }


    public String getLogic_type() {
        return mLogic_type;
    }

    /**
     * 设置逻辑类型
     *
     * @param logic_type logic_type
     */
    public void setLogic_type(String logic_type) {
        this.mLogic_type = logic_type;
    }


    /**
     * A single condition; result stays false until the evaluator sets it, so an item that was
     * never checked counts as failed in checkandlistresult.
     */
    public static class logicitem {
        /**
         * logic 逻辑值
         * param_id 参数id
         * value 值
         * logic_type 逻辑类型
         * result 判断结果
         */
        private String logic;
        private String param_id;
        private String value;
        private String logic_type;
        private boolean result = false;

        /**
         * logic_type can be set here but has no getter in this class.
         */
        public void setLogic_type(String logic_type) {
            this.logic_type = logic_type;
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

        public String getParam_id() {
            return param_id;
        }

        public void setParam_id(String param_id) {
            this.param_id = param_id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }


    }


}
