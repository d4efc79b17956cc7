/*
 * Plain holder for one rule: a type, a name, a list of names and the boolean outcome of checking
 * it, which starts false until setResult is called.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.ArrayList;
import java.util.List;

public class OrRuleSingle {

    private String mType;

    private String mRuleName;

    //单项规则判断的结果
    private boolean mResult = false;

    /**
     * Starts as an empty list, so getRuleNames is non-null until setRuleNames stores another
     * reference.
     */
    private List<String> mRuleNames = new ArrayList<>();

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getRuleName() {
        return mRuleName;
    }

    public void setRuleName(String ruleName) {
        this.mRuleName = ruleName;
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
