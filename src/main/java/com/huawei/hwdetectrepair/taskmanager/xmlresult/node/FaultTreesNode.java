/*
 * Converts a list of fault tree results into a faultTrees element. For each result it builds one
 * faultTreeDetails child. That child starts with an item element holding the tree id and the fault
 * flag as a string, followed by one node element for each root cause, holding that cause's id and
 * name. All children are built in adapt(), in list order.
 */
package com.huawei.hwdetectrepair.taskmanager.xmlresult.node;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;
import com.huawei.faulttreeengine.FaultTreeResult;

import java.util.List;

/**
 * Fault tree result node
 *
 */
public class FaultTreesNode extends XmlNode {
    private static final String TAG = FaultTreesNode.class.getSimpleName();

    /**
     * Tag for fault trees
     */
    private static final String ROOT_TAG = "faultTrees";

    /**
     * Tag for fault tree details
     */
    private static final String TAG_FAULT_TREE_DETAILS = "faultTreeDetails";

    /**
     * Tag for item
     */
    private static final String TAG_TREE_ITEM = "item";

    /**
     * Tag for node
     */
    private static final String TAG_NODE = "node";

    /**
     * Attribute for result
     */
    private static final String ATTRIBUTE_RESULT = "result";

    /**
     * Attribute for id
     */
    private static final String ATTRIBUTE_ID = "id";

    /**
     * Attribute for tree id
     */
    private static final String ATTRIBUTE_TREE_ID = "treeId";

    /**
     * Attribute for name
     */
    private static final String ATTRIBUTE_NAME = "name";

    /**
     * Fault tree result list
     */
    private List<FaultTreeResult> mFaultTreeResults;

    /**
     * The list must be non-null; DetectItemResultNode creates this node only after checking that
     * the list is not empty.
     */
    public FaultTreesNode(List<FaultTreeResult> faultTreeResults) {
        super(ROOT_TAG);
        mFaultTreeResults = faultTreeResults;
    }

    @Override
    public void adapt() {
        // Example: two results, where the first has root causes A and B and the second has none,
        // give two faultTreeDetails. The first holds an item and two node elements; the second
        // holds only an item.
        for (FaultTreeResult faultTreeResult : mFaultTreeResults) {
            XmlNode faultTreeDetails = new XmlNode(TAG_FAULT_TREE_DETAILS);

            XmlNode treeItem = new XmlNode(TAG_TREE_ITEM);
            treeItem.addAttribute(ATTRIBUTE_TREE_ID, faultTreeResult.getTreeId());
            treeItem.addAttribute(ATTRIBUTE_RESULT, String.valueOf(faultTreeResult.isFault()));
            faultTreeDetails.addChild(treeItem);

            List<FaultTreeResult.RootCauseResult> rootCauseResultList =
                    faultTreeResult.getRootCauseResultList();
            // A null root cause list leaves the details with only the item element.
            if (rootCauseResultList != null) {
                for (FaultTreeResult.RootCauseResult rootCauseResult : rootCauseResultList) {
                    XmlNode node = new XmlNode(TAG_NODE);

                    // Each root cause must carry a non-null fault tree node, since both its id and
                    // its name are read from it.
                    node.addAttribute(ATTRIBUTE_ID, rootCauseResult.getFaultTreeNode().getId());
                    node.addAttribute(ATTRIBUTE_NAME, rootCauseResult.getFaultTreeNode().getName());
                    faultTreeDetails.addChild(node);
                }
            }

            addChild(faultTreeDetails);
        }
    }
}
