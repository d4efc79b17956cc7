/*
 * Turns one DetectionResult into a testItem element. The element carries the extra string, the
 * total and failed run counts, and the task name as attributes. Its children are, in order: fault
 * tree details (only when enabled and present), the repair advice block, and one node for each
 * detection chart, which that chart's own data object builds. adapt() must run before the node is
 * serialised so that the attributes and children exist.
 */
package com.huawei.hwdetectrepair.taskmanager.xmlresult.node;

import com.huawei.diagnosis.pluginsdk.DetectionResult;
import com.huawei.diagnosis.pluginsdk.IxmlNodeData;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

/**
 * Detect item result node
 *
 */
public class DetectItemResultNode extends XmlNode {
    private static final String TAG = DetectItemResultNode.class.getSimpleName();

    /**
     * Tag for detection item result
     */
    private static final String ROOT_TAG = "testItem";

    /**
     * Attribute for extra string
     */
    private static final String ATTRIBUTE_EXTRA = "extraString";

    /**
     * Attribute for test times
     */
    private static final String ATTRIBUTE_TOTAL_TIMES = "totalTimes";

    /**
     * Attribute for fail times
     */
    private static final String ATTRIBUTE_FAIL_TIMES = "failTimes";

    /**
     * Attribute for item key name
     */
    private static final String ATTRIBUTE_ITEM_KEY_NAME = "itemKeyName";

    /**
     * Detection result of single item
     */
    private DetectionResult mDetectionResult;

    /**
     * The result must not be null; DetectionResultNode skips null entries before creating this
     * node.
     */
    public DetectItemResultNode(DetectionResult detectionResult) {
        super(ROOT_TAG);
        mDetectionResult = detectionResult;
    }

    @Override
    public void adapt() {
        // Counts are written as decimal strings, for example 3 runs with 1 failure give
        // totalTimes="3" and failTimes="1".
        addAttribute(ATTRIBUTE_EXTRA, mDetectionResult.getExtraString());
        addAttribute(ATTRIBUTE_TOTAL_TIMES,
                String.valueOf(mDetectionResult.getTestTimes()));
        addAttribute(ATTRIBUTE_FAIL_TIMES,
                String.valueOf(mDetectionResult.getFailTimes()));
        addAttribute(ATTRIBUTE_ITEM_KEY_NAME, mDetectionResult.getTaskName());

        // The fault tree child is added only if display is enabled and the list is non-empty, so
        // an empty list never produces an empty faultTrees element.
        if (mDetectionResult.isShowFaultTreeDetails()) {
            if (!NullUtil.isNull(mDetectionResult.getFaultTreeResults())) {
                addChild(new FaultTreesNode(mDetectionResult.getFaultTreeResults()));
            }
        }

        // Always added; with a null or empty item list, RepairAdviceNode adds no item children.
        addChild(new RepairAdviceNode(mDetectionResult.getResultItems()));

        List<IxmlNodeData> xmlNodeList = mDetectionResult.getDetectionCharts();
        if (!NullUtil.isNull(xmlNodeList)) {
            for (IxmlNodeData ixmlNodeData : xmlNodeList) {
                // Each chart supplies its own XmlNode through adapt(), so the chart element layout
                // is decided by the plugin data class.
                addChild(ixmlNodeData.adapt());
            }
        }
    }
}
