/*
 * Maps a single RepairItem to an item element. The element carries the repair result, the repair
 * id and the repair description as attributes, which adapt() adds.
 */
package com.huawei.hwdetectrepair.taskmanager.xmlresult.node;

import com.huawei.diagnosis.pluginsdk.RepairItem;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;

/**
 * Repair item node
 *
 */
public class RepairItemNode extends XmlNode {
    private static final String TAG = RepairItemNode.class.getSimpleName();

    /**
     * Tag of repair item result
     */
    private static final String ROOT_TAG = "item";

    /**
     * Attribute for repair result
     */
    private static final String ATTRIBUTE_RESULT = "result";

    /**
     * Attribute for repair id
     */
    private static final String ATTRIBUTE_REPAIRID = "repairid";

    /**
     * Attribute for repair
     */
    private static final String ATTRIBUTE_REPAIR = "repair";

    /**
     * Repair item result
     */
    private RepairItem mRepairItem;

    /**
     * The repair item must not be null, because adapt() reads it without a check.
     */
    public RepairItemNode(RepairItem repairItem) {
        super(ROOT_TAG);
        mRepairItem = repairItem;
    }

    @Override
    public void adapt() {
        // The three getters' strings are written as they are, in the order result, repairid,
        // repair.
        addAttribute(ATTRIBUTE_RESULT, mRepairItem.getRepairResult());
        addAttribute(ATTRIBUTE_REPAIRID, mRepairItem.getRepairId());
        addAttribute(ATTRIBUTE_REPAIR, mRepairItem.getRepairDescription());
    }
}
