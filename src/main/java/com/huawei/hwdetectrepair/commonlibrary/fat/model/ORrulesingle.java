package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One rule inside an OR group, with its type, its name or names, and the result of its own check.
 */
public class ORrulesingle {

    private String MType;

    private String mRuleName;

    //单项规则判断的结果
    private boolean mResult = false;

    /**
     * Starts as an empty list, so reading the names never gives null unless the setter is passed
     * null.
     */
    private List<String> mRuleNames = new ArrayList<>();

    public String getType() {
        return MType;
    }

    public void setType(String type) {
        MType = type;
    }

    public String getRulename() {
        return mRuleName;
    }

    public void setRulename(String rulename) {
        this.mRuleName = rulename;
    }

    public boolean getResult() {
        return mResult;
    }

    public void setResult(boolean result) {
        this.mResult = result;
    }

    public List<String> getRuleNames() {
        return mRuleNames;
    }

    public void setRuleNames(List<String> ruleNames) {
        this.mRuleNames = ruleNames;
    }


}
