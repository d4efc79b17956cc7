/*
 * Runs fault-tree deduction for one fault definition and turns the root causes it finds into
 * suggestion items. The constructor copies the id, minimal cut sets, tree type and suggestions out
 * of a Fat, and wraps its tree in a FaultTreeVisitor. runRules hands that visitor a rule engine
 * and init clears per-run results. run or deduce has the visitor check the tree, then passes the
 * visitor and the cut sets to RootCauseLocator. The first leaf event of each root cause becomes a
 * FaultTreeNode and, where the suggestions hold a matching id, a FaultItem stamped with this
 * tree's id and type.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Event;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultItem;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultTree;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Mcs;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.RootCause;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTreeNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * FatService implement
 */
public class FatServiceImpl {
    private static final String TAG = "FatServiceImpl";
    private static final String FAT_SUGGESTION = "fatSuggestion";
    private static final String FAULT_ID = "faultId";
    private static final String MCS = "mcs";
    private static final String RULE_BUNDLE_STR = "ruleBundle";
    private static final String EMPTY_STRING = "";
    private static final int INIT_LIST_SIZE = 10;

    /**
     * Id of the Fat, stamped onto every matched FaultItem as its tree id.
     */
    private String mFaultId;
    private Mcs mMcs;
    private FatSuggestion mFatSuggestion;

    /**
     * Replaced by the list RootCauseLocator returns on each successful analysis; init clears
     * whichever list is current.
     */
    private List<RootCause> mRootCauseList = new ArrayList<>(INIT_LIST_SIZE);

    private Set<String> mTrueStatusUnknownEvents = new HashSet<>(INIT_LIST_SIZE);

    private List<FaultItem> mSuggestList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * True once an analysis found at least one root cause, even if no suggestion item matched it;
     * init resets it to false.
     */
    private boolean isStatus;

    private StringBuffer mExecutionLogs = new StringBuffer(INIT_LIST_SIZE);

    private RuleEngine mRuleEngine;

    private String mFailureCause;

    private List<FaultTreeNode> mFaultTreeNodes = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Stays null when the Fat or its fault tree is null, so runRules, init and deduce then throw
     * NullPointerException; callers need a Fat that carries a tree.
     */
    private FaultTreeVisitor mFaultTreeVisitor;

    private String mTreeType;

    /**
     * Constructor
     *
     * @param fat data model containing FaultTree
     */
    public FatServiceImpl(Fat fat) {
        // A null Fat leaves every field at its default.
        if (fat != null) {
            mFaultId = fat.getId();
            mMcs = fat.getMcs();

            FaultTree faultTree = fat.getFaultTree();
            if (faultTree != null) {
                mTreeType = faultTree.getType();
                mFaultTreeVisitor = new FaultTreeVisitor(faultTree, fat.getRuleBundle());
            }
            mFatSuggestion = fat.getFatSuggestion();
        }
    }

    /**
     * Run rules without result
     *
     * @param ruleEngine rule engine
     */
    public void runRules(RuleEngine ruleEngine) {
        mRuleEngine = ruleEngine;
        // The engine is set before markObservable and runRules so the visitor evaluates the rules
        // with it.
        mFaultTreeVisitor.setRuleEngine(mRuleEngine);
        mFaultTreeVisitor.markObservable();
        mFaultTreeVisitor.runRules();
    }

    /**
     * Initialize members before deduce
     */
    public void init() {
        // Nodes and suggestions are appended by each analysis, so init is needed between
        // deductions on the same instance to start again from empty lists and a false status.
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
     * Run deduce process.
     */
    public void run() {
        Log.d(TAG, "Deducing fault tree...");

        deduce();

        Log.d(TAG, mFaultId + ": completed run() ");
    }

    /**
     * Run algorithm deduce fault root reason.
     */
    public void deduce() {
        // The visitor is checked and its state logged before RootCauseLocator reads it.
        mFaultTreeVisitor.check();
        Log.d(TAG, mFaultTreeVisitor.toString());
        analyzeRootCause();
    }

    private void analyzeRootCause() {
        RootCauseLocator rootCauseLocator = new RootCauseLocator();
        try {
            mRootCauseList = rootCauseLocator.findRootCause(mFaultTreeVisitor, mMcs);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
            return;
        }
        isStatus = mRootCauseList.size() > 0;
        for (RootCause rootCause : mRootCauseList) {
            // Only the first leaf of each root cause is reported; for example, two root causes
            // give two nodes and at most two suggestion items.
            Event leafEvent = rootCause.getLeaf().get(0);
            FaultTreeNode faultTreeNode = new FaultTreeNode();
            faultTreeNode.setId(leafEvent.getId());
            faultTreeNode.setName(leafEvent.getName());
            mFaultTreeNodes.add(faultTreeNode);

            FaultItem item = null;
            if (mFatSuggestion != null) {
                // The FaultItem returned is the instance held in FatSuggestion's list, so the
                // setters below change that shared item in place.
                item = mFatSuggestion.getFaultItemById(leafEvent.getId()).orElse(null);
            }

            if (item != null) {
                item.setTreeId(mFaultId);
                item.setTreeType(mTreeType);
                item.setUserDefined(leafEvent.getUserDefined());
                mSuggestList.add(item);
            }
        }
    }

    /**
     * Get FaultItems of rule engine execute results.
     *
     * @return List storing root causes
     */
    public List<FaultItem> getRootCauseList() {
        // Returns the matched suggestion items, not the RootCause list; this is the live list, so
        // a later init empties it.
        return mSuggestList;
    }

    /**
     * Get fat faultTreeVisitor which contains event states
     *
     * @return mFaultTreeVisitor
     */
    public FaultTreeVisitor getFaultTreeVisitor() {
        return mFaultTreeVisitor;
    }

    /**
     * Get execution status of algorithm
     *
     * @return True if exists an root cause; false otherwise
     */
    public boolean getStatus() {
        return isStatus;
    }

    /**
     * get faultTree Id
     *
     * @return id of current fault
     */
    public String getFaultId() {
        return mFaultId;
    }

    public List<FaultTreeNode> getFaultTreeNodes() {
        return mFaultTreeNodes;
    }
}
