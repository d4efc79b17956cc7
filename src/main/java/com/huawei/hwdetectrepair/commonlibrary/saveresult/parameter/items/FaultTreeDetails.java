/*
 * Pairs one FaultTreeItem with the list of FaultTreeNode entries under it, and renders both into
 * one debug-style string in toString. The setters store the caller's objects directly.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items;

import java.util.List;

public class FaultTreeDetails
{
    private static final String FAULT_TREE_DETAILS_TAG = "FaultTreeDetails{";

    private static final String FAULT_TREE_ITEM_TAG = "faultTreeItem=";

    private static final String FAULT_TREE_NODE_LIST_TAG = ", faultTreeNodeList";

    private static final int STRING_BUFFER_SIZE = 10;

    private static final String STRING_NAME = "& name:";

    private static final String STRING_ID = "id:";

    private static final String WITH_TAG = "&";

    private static final String STRING_SIGN = ",";

    private static final char BRACKETS_TAG = '}';

    private FaultTreeItem mFaultTreeItem;

    private List<FaultTreeNode> mFaultTreeNodeList;

    public FaultTreeItem getFaultTreeItem()
    {
        return mFaultTreeItem;
    }

    /**
     * Set mFaultTreeItem
     *
     * @param faultTreeItem FaultTreeItem
     */
    public void setFaultTreeItem(FaultTreeItem faultTreeItem)
    {
        mFaultTreeItem = faultTreeItem;
    }

    public List<FaultTreeNode> getFaultTreeNodeList()
    {
        return mFaultTreeNodeList;
    }

    /**
     * Set mFaultTreeNodeList
     *
     * @param faultTreeNodeList List FaultTreeNodes
     */
    public void setFaultTreeNodeList(List<FaultTreeNode> faultTreeNodeList)
    {
        mFaultTreeNodeList = faultTreeNodeList;
    }

    @Override
    public String toString()
    {
        // Collects one "id:<id>& name:<name>," chunk per node, in list order; a null list leaves
        // this section empty.
        final StringBuffer faultTreeNodeListStringBuffer = new StringBuffer(STRING_BUFFER_SIZE);

        if (mFaultTreeNodeList != null)
        {
            final int faultTreeNodeListSize = mFaultTreeNodeList.size();
            for (int index = 0; index < faultTreeNodeListSize; index++)
            {
                faultTreeNodeListStringBuffer.append(STRING_ID)
                        .append(mFaultTreeNodeList.get(index).getId())
                        .append(STRING_NAME)
                        .append(mFaultTreeNodeList.get(index).getName())
                        .append(STRING_SIGN);
            }
        }

        // setFaultTreeItem must have been called first, since the tree id and result are read with
        // no null check. Example: tree id T, result R, and nodes (1, A) and (2, B) give
        // FaultTreeDetails{faultTreeItem=T&R, faultTreeNodeListid:1& name:A,id:2& name:B,} with a
        // comma after every node, the last one included.
        return FAULT_TREE_DETAILS_TAG
                + FAULT_TREE_ITEM_TAG
                + mFaultTreeItem.getTreeId()
                + WITH_TAG
                + mFaultTreeItem.getResult()
                + FAULT_TREE_NODE_LIST_TAG
                + faultTreeNodeListStringBuffer.toString()
                + BRACKETS_TAG;
    }
}
