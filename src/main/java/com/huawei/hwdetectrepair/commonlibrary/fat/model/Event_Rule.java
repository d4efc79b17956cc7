/*
 * Groups an event id with a list of ORrulesingle entries and combines their results into one flag
 * that callers read back through checkresult or isRuleresult.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * Event_Rule条件判断总类
 */
public class Event_Rule {

    // 事件id
    private String mEvent_id;

    // 规则集合
    public List<ORrulesingle> mRuleList;

    // 所有规则的结果，用于展示结果
    public boolean mRuleresult = false;

    public String getEvent_id() {
        return mEvent_id;
    }

    public void setEvent_id(String event_id) {
        this.mEvent_id = event_id;
    }


    public boolean isRuleresult() {
        return mRuleresult;
    }

    public void setRuleresult(boolean ruleresult) {
        this.mRuleresult = ruleresult;
    }

    public List<ORrulesingle> getRulelist() {
        return mRuleList;
    }

    public void setRulelist(List<ORrulesingle> rulelist) {
        this.mRuleList = rulelist;
    }


    /**
     * Sets the flag when any entry is true but never clears it, so a true result persists across
     * calls; an empty list returns the prior value, and a null list throws.
     */
    public boolean checkresult() {
        for (ORrulesingle rosingle : mRuleList) {
            if (rosingle.getResult() == true) {
                mRuleresult = true;
            }
        }
        return mRuleresult;
    }


}
