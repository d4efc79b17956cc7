/*
 * Bundles one fault tree with its type, rule bundle and suggestions, and exposes the tree's id,
 * name and version through FaultInfo. The minimal cut set is computed once in the constructor from
 * the same tree and kept for later callers in the package.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultInfo;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultTree;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Mcs;

import java.io.File;

/**
 * fat tree model
 */
public class Fat implements FaultInfo {
    private static final String EMPTY = "";
    private String mType;
    private String mFaultId;

    private FaultTree mFaultTree;
    private RuleBundle mRuleBundle;
    private Mcs mMcs;
    private File mRuleFile;
    private File mFaultTreeFile;
    private FatSuggestion mFatSuggestion;

    public Fat(String type, FaultTree faultTree, RuleBundle ruleBundle, FatSuggestion suggestion) {
        // With no tree, the id keeps the field's default value of null.
        this.mFaultId = faultTree == null ? mFaultId : faultTree.getId();
        this.mType = type;
        this.mFaultTree = faultTree;
        this.mFatSuggestion = suggestion;
        this.mRuleBundle = ruleBundle;
        McsService mcsService = new McsService(faultTree);
        mMcs = mcsService.getMcs();
    }

    @Override
    public FaultTree getFaultTree() {
        return mFaultTree;
    }

    /**
     * get tree type
     * @return tree type
     */
    public String getType() {
        return mType;
    }

    /**
     * get rule bundle model
     * @return  rule bundle model
     */
    RuleBundle getRuleBundle() {
        // These accessors are package-private, so only classes in this package reach the rules,
        // suggestions and cut set.
        return mRuleBundle;
    }

    /**
     * get suggestion list.
     * @return list.
     */
    FatSuggestion getFatSuggestion() {
        return mFatSuggestion;
    }

    @Override
    public String getId() {
        return mFaultId;
    }

    /**
     * the minimal cut set model
     * @return minimal cut set model
     */
    Mcs getMcs() {
        return mMcs;
    }

    @Override
    public String getName() {
        // Reads the id directly from the tree instead of the cached mFaultId, so it needs a
        // non-null tree.
        return mFaultTree.getId();
    }

    @Override
    public String getVersion() {
        String version = mFaultTree.getVersion();
        // A missing version is reported as an empty string instead of null.
        return version == null ? EMPTY : version;
    }
}
