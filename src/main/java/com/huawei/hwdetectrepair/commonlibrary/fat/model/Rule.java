/*
 * Holds the name and filter fields that every concrete rule kind shares, while each subclass gives
 * its own getRuleType. The fields are set only through setters, with no checks and no defaults, so
 * each stays null until something sets it.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * A named rule and the devices, scenes and versions it runs on. A null filter places no limit.
 */
public abstract class Rule {
    /**
     * mType is kept apart from the abstract getRuleType, and nothing here links the two, so
     * setting one leaves the other as it was.
     */
    private String mType;
    private String mRuleName;
    /**
     * The list is kept by reference as given to setRuleNames, and getRuleNames returns that same
     * list, so a change through either shows in the other.
     */
    private List<String> mRuleNames;
    private String mPlatform;
    private String mProduction;
    private String mEmuiVersion;
    private String mBlackProducts;
    private String mDetectScene;

    /**
     * The kind of rule, as its class names it.
     *
     * @return rule kind
     */
    public abstract String getRuleType();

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
        mRuleName = ruleName;
    }

    public List<String> getRuleNames() {
        return mRuleNames;
    }

    public void setRuleNames(List<String> ruleNames) {
        mRuleNames = ruleNames;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public String getProduction() {
        return mProduction;
    }

    public void setProduction(String production) {
        mProduction = production;
    }

    public String getEmuiVersion() {
        return mEmuiVersion;
    }

    public void setEmuiVersion(String emuiVersion) {
        mEmuiVersion = emuiVersion;
    }

    public String getBlackProducts() {
        return mBlackProducts;
    }

    public void setBlackProducts(String blackProducts) {
        mBlackProducts = blackProducts;
    }

    public String getDetectScene() {
        return mDetectScene;
    }

    public void setDetectScene(String detectScene) {
        mDetectScene = detectScene;
    }
}
