/*
 * Runs one fault tree end to end. The constructor wraps the tree in a FaultTreeVisitor and keeps
 * its Mcs and suggestion set. init clears per-run results, and runRules evaluates node rules
 * through a RuleEngine. run or deduce then checks the tree, locates root causes with
 * RootCauseLocator and turns them into FaultTreeNode entries and FaultItem suggestions. Reusing an
 * instance takes init, then runRules, then run, and these methods use the visitor, so they need a
 * Fat that carries a fault tree.
 */
package com.huawei.faulttreeengine.engine;

import com.huawei.faulttreeengine.model.FatSuggestion;
import com.huawei.faulttreeengine.model.FaultItem;
import com.huawei.faulttreeengine.model.FaultTree;
import com.huawei.faulttreeengine.model.FaultTreeNode;
import com.huawei.faulttreeengine.model.Mcs;
import com.huawei.faulttreeengine.model.RootCause;
import com.huawei.hwdetectrepair.commonbase.Log;
import com.huawei.hwdetectrepair.commonbase.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * FatService实现类，负责故障树遍历以及推理
 */
public class FatServiceImpl {
    private static final String TAG = "FatServiceImpl";
    private static final String MCS = "mcs";
    private static final String FAT_SUGGESTION = "fatSuggestion";
    private static final String EMPTY_STRING = "";
    private static final String RULE_BUNDLE_STR = "ruleBundle";
    private static final String FAULT_ID = "faultId";

    protected String mFaultId;
    private RuleEngine mRuleEngine;
    private List<RootCause> mRootCauseList = new ArrayList<>();
    private String mFailureCause;
    private boolean isStatus;
    private FaultTreeVisitor mFaultTreeVisitor;
    private Mcs mMcs;
    private Set<String> mTrueStatusUnknownEvents = new HashSet<>();
    private List<FaultItem> mSuggestList = new ArrayList<>();
    private StringBuffer mExecutionLogs = new StringBuffer();
    private FatSuggestion mFatSuggestion;
    private List<FaultTreeNode> mFaultTreeNodes = new ArrayList<>();
    private String mTreeType;

    /**
     * FatServiceImpl 构造函数
     *
     * @param fat 故障树
     */
    public FatServiceImpl(Fat fat) {
        // A null Fat leaves every field at its default value.
        if (fat == null) {
            return;
        }

        this.mFaultId = fat.getId();
        Mcs mcs = fat.getMcs();
        mMcs = mcs;

        FaultTree faultTree = fat.getFaultTree();
        if (faultTree != null) {
            mTreeType = faultTree.getType();
            mFaultTreeVisitor = new FaultTreeVisitor(faultTree, fat.getRuleBundle());
        }
        mFatSuggestion = fat.getFatSuggestion();
    }

    /**
     * 故障树规则执行
     *
     * @param ruleEngine 规则执行引擎
     */
    public void runRules(RuleEngine ruleEngine) {
        this.mRuleEngine = ruleEngine;
        // The visitor calls the engine inside runRules, so the engine is handed over first.
        mFaultTreeVisitor.setRuleEngine(this.mRuleEngine);
        mFaultTreeVisitor.markObservable();
        mFaultTreeVisitor.runRules();
    }

    /**
     * Resets per-run state before reuse, mFaultTreeNodes included.
     */
    public void init() {
        // The visitor reset rebuilds its event lists from the reset tree. The result collections
        // are cleared in place, so lists returned earlier by getRootCauseList or getFaultTreeNodes
        // are emptied too.
        mFaultTreeVisitor.reset();
        mRootCauseList.clear();
        mTrueStatusUnknownEvents.clear();
        mSuggestList.clear();
        mFaultTreeNodes.clear();
        isStatus = false;
        mFailureCause = EMPTY_STRING;
        mExecutionLogs.delete(0, mExecutionLogs.length());
    }

    /**
     * 实现故障树推理算法
     */
    public void run() {
        Log.d(TAG, "Deducing fault tree...");
        deduce();
        Log.d(TAG, mFaultId + ": completed run() ");
    }

    /**
     * 实现故障树推理算法
     */
    public void deduce() {
        // The tree is checked before root causes are located, because RootCauseLocator reads each
        // event's result.
        mFaultTreeVisitor.check();
        Log.d(TAG, mFaultTreeVisitor.toString());
        analyzeRootCause();
    }

    private void analyzeRootCause() {
        RootCauseLocator rootCauseLocator = new RootCauseLocator();
        try {
            // An empty tree makes the locator throw. The method then returns and leaves the status
            // and results as they were (false and empty right after init).
            mRootCauseList = rootCauseLocator.findRootCause(mFaultTreeVisitor, mMcs);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
            return;
        }
        // Status reports whether any root cause was found, even if every one is later skipped or
        // has no suggestion.
        if (mRootCauseList.size() > 0) {
            isStatus = true;
        } else {
            isStatus = false;
        }
        Log.i(TAG, "status=" + isStatus);
        Log.i(TAG, "mRootCauseList size=" + mRootCauseList.size());
        for (RootCause rootCause : mRootCauseList) {
            // Only the first event of each root cause's leaf list is used for the node and the
            // suggestion lookup.
            com.huawei.faulttreeengine.model.Event event = rootCause.getLeaf().get(0);
            // emui10.0上跳过8311事件
            if (isSkipError(event)) {
                continue;
            }
            // 故障树中增加UserDefined属性
            FaultTreeNode faultTreeNode = new FaultTreeNode();
            faultTreeNode.setId(event.getId());
            faultTreeNode.setName(event.getName());
            faultTreeNode.setUserDefined(event.getUserDefined());
            mFaultTreeNodes.add(faultTreeNode);

            // A root cause without a matching FaultItem still produces a FaultTreeNode but adds no
            // suggestion.
            FaultItem faultItem = null;
            if (mFatSuggestion != null) {
                faultItem = mFatSuggestion.getFaultItemById(event.getId()).orElse(null);
            }
            if (faultItem == null) {
                continue;
            }
            // 针对树名、FaultItem增加UserDefined属性
            faultItem.setTreeId(mFaultId);
            faultItem.setTreeType(mTreeType);
            faultItem.setUserDefined(event.getUserDefined());
            mSuggestList.add(faultItem);
        }
    }

    private boolean isSkipError(com.huawei.faulttreeengine.model.Event event) {
        // 仅在emui10.0上跳过8311事件
        boolean isEmui100 = CommonUtils.getEmuiVersion() >= 10.0
                && CommonUtils.getEmuiVersion() < 10.1;
        return isEmui100 && "8311".equals(event.getId());
    }

    /**
     * Returns the suggestion items built in analyzeRootCause, not RootCause objects.
     */
    public List<FaultItem> getRootCauseList() {
        return mSuggestList;
    }

    public FaultTreeVisitor getFaultTreeVisitor() {
        return mFaultTreeVisitor;
    }

    public boolean getStatus() {
        return isStatus;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public List<FaultTreeNode> getFaultTreeNodes() {
        return mFaultTreeNodes;
    }
}
