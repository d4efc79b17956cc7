package com.huawei.faulttreeengine;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * What one fault tree found for a plug-in detection: whether it located a fault, and the root
 * causes with their description, suggestion and repair ids.
 */
public class FaultTreeResult {
    private final String mTreeId;
    private final boolean mIsFault;
    private final List<RootCauseResult> mRootCauseResultList;

    public FaultTreeResult(String treeId, boolean isFault, List<RootCauseResult> rootCauseResultList) {
        mTreeId = treeId;
        mIsFault = isFault;
        // A null list becomes an empty one, so getRootCauseResultList never returns null. A
        // non-null list is kept as given, so later changes to it show here.
        mRootCauseResultList = rootCauseResultList == null ? new ArrayList<>() : rootCauseResultList;
    }

    public String getTreeId() {
        return mTreeId;
    }

    public boolean isFault() {
        return mIsFault;
    }

    public List<RootCauseResult> getRootCauseResultList() {
        // Returns the stored list itself, so changes made through it alter this result.
        return mRootCauseResultList;
    }

    /**
     * One root cause: its tree node (leaf event), the fault description id and the suggestion
     * and repair ids.
     */
    public static class RootCauseResult {
        private final FaultTreeNode mFaultTreeNode;
        private final String mFaultId;
        private final List<String> mSuggestionIds;
        private final List<String> mRepairIds;

        public RootCauseResult(FaultTreeNode faultTreeNode, String faultId, List<String> suggestionIds,
                List<String> repairIds) {
            // Stored as given: the id lists are neither copied nor checked for null.
            mFaultTreeNode = faultTreeNode;
            mFaultId = faultId;
            mSuggestionIds = suggestionIds;
            mRepairIds = repairIds;
        }

        public FaultTreeNode getFaultTreeNode() {
            return mFaultTreeNode;
        }

        public String getFaultId() {
            return mFaultId;
        }

        public List<String> getSuggestionIds() {
            return mSuggestionIds;
        }

        public List<String> getRepairIds() {
            return mRepairIds;
        }
    }
}
