package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * The Event Rule class
 */
public class EventRule {
    private boolean mIsRuleResult = false;
    private String mEventId;
    private List<OrRuleSingle> mRuleList;

    public String getEventId() {
        return this.mEventId;
    }

    public void setEventId(String eventId) {
        this.mEventId = eventId;
    }

    public boolean isRuleResult() {
        return this.mIsRuleResult;
    }

    public void setRuleResult(boolean ruleResult) {
        this.mIsRuleResult = ruleResult;
    }

    public List<OrRuleSingle> getRuleList() {
        return this.mRuleList;
    }

    public void setRuleList(List<OrRuleSingle> ruleList) {
        this.mRuleList = ruleList;
    }

    /**
     * Check event Rule
     *
     * @return true if any rule in the list holds or the result was already set
     */
    public boolean checkResult() {
        // Nothing here clears the flag, so call setRuleResult(false) before evaluating again. The
        // list must be set, and an empty list keeps the old value.
        for (OrRuleSingle orRule : this.mRuleList) {
            if (orRule.getResult()) {
                this.mIsRuleResult = true;
            }
        }
        return this.mIsRuleResult;
    }
}
