/*
 * Builds the "testItem" XML node for one RepairResult. The task name becomes the itemKeyName
 * attribute, and the count and extra-string attributes get fixed values. A "repairAdv" child holds
 * one RepairItemNode per repair item. All content is added in adapt(), which reads the
 * RepairResult given to the constructor.
 */
package com.huawei.hwdetectrepair.taskmanager.xmlresult.node;

import com.huawei.diagnosis.pluginsdk.RepairItem;
import com.huawei.diagnosis.pluginsdk.RepairResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

/**
 * 保存Repair项节点对象
 */
public class RepairItemResultNode extends XmlNode {

    private static final String TAG = "RepairItemResultNode";

    private static final String ROOT_TAG = "testItem";

    private static final String ATTRIBUTE_ITEM_KEY_NAME = "itemKeyName";

    private static final String ATTRIBUTE_TOTAL_TIMES = "totalTimes";

    private static final String ATTRIBUTE_FAIL_TIMES = "failTimes";

    private static final String ATTRIBUTE_EXTRA = "extraString";

    private static final String REAPIR_ADV_TAG = "repairAdv";

    private RepairResult mRepairResult;

    /**
     * The result must be non-null, because adapt() calls getTaskName() on it without a check.
     */
    public RepairItemResultNode(RepairResult repairResult) {
        super(ROOT_TAG);
        this.mRepairResult = repairResult;
    }

    @Override
    public void adapt() {
        // The counts are always written as "0" and the extra string is always empty; none of them
        // is derived from the repair items.
        addAttribute(ATTRIBUTE_EXTRA, "");
        addAttribute(ATTRIBUTE_TOTAL_TIMES, String.valueOf(0));
        addAttribute(ATTRIBUTE_FAIL_TIMES, String.valueOf(0));
        // The task name is read at adapt() time, so changes made to the RepairResult after
        // construction still show up here.
        addAttribute(ATTRIBUTE_ITEM_KEY_NAME, mRepairResult.getTaskName());

        List<RepairItem> itemList = mRepairResult.getRepairItems();
        // The repairAdv element is added even when the item list is null or empty, so the output
        // always has it, possibly with no children.
        XmlNode repairAdvNode = new XmlNode(REAPIR_ADV_TAG);

        if (!NullUtil.isNull(itemList)) {
            for (RepairItem item : itemList) {
                RepairItemNode repairItemNode = new RepairItemNode(item);
                repairAdvNode.addChild(repairItemNode);
            }
        }
        addChild(repairAdvNode);
    }

}
