/*
 * Rule of type "CodeRule" that holds one CodeItem, which carries only an id, plus a free-form
 * user-defined info string.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat.model;

/**
 * The code rule class
 */
public class CodeRule extends Rule {
    private static final String CODE_RULE = "CodeRule";
    private CodeItem mCodeItem;
    private String mUserDefinedInfoItem;

    public CodeItem getCodeItem() {
        return this.mCodeItem;
    }

    public void setCodeItem(CodeItem codeItem) {
        this.mCodeItem = codeItem;
    }

    public String getUserDefinedInfoItem() {
        return this.mUserDefinedInfoItem;
    }

    public void setUserDefinedInfoItem(String userDefinedInfoItem) {
        this.mUserDefinedInfoItem = userDefinedInfoItem;
    }

    @Override
    public String getRuleType() {
        return "CodeRule";
    }

    /**
     * Holds only an id string, stored as given with no trimming or checks.
     */
    public static class CodeItem {
        private String mId;

        public String getId() {
            return this.mId;
        }

        public void setId(String id) {
            this.mId = id;
        }
    }
}
