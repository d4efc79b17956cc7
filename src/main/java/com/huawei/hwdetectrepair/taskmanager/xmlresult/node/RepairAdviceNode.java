/*
 * Builds a repairAdv element containing one item element for each ResultItem. Each item carries
 * the level, the fault description and the repair suggestion fields as attributes. Fields that
 * hold several repair entries or extra parameters are produced by the ResultItem methods that take
 * the ";" connector.
 */
package com.huawei.hwdetectrepair.taskmanager.xmlresult.node;

import com.huawei.diagnosis.pluginsdk.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

/**
 * Repair advice result node
 *
 */
public class RepairAdviceNode extends XmlNode {
    private static final String TAG = RepairAdviceNode.class.getSimpleName();

    /**
     * Tag for repiar advice
     */
    private static final String ROOT_TAG = "repairAdv";

    /**
     * Tag for item
     */
    private static final String TAG_ITEM = "item";

    /**
     * Attribute for item level
     */
    private static final String ATTRIBUTE_LEVEL = "level";

    /**
     * Attribute for item information
     */
    private static final String ATTRIBUTE_FAULT = "fault";

    /**
     * Attribute for item id
     */
    private static final String ATTRIBUTE_FAULTID = "faultid";

    /**
     * Attribute for extra item parameters
     */
    private static final String ATTRIBUTE_FAULTPARA = "faultpara";

    /**
     * Attribute for repair id advice
     */
    private static final String ATTRIBUTE_ADVICEID = "adviceid";

    /**
     * Attribute for repair advice information
     */
    private static final String ATTRIBUTE_ADVICE = "advice";

    /**
     * Attribute for repair id
     */
    private static final String ATTRIBUTE_REPAIRID = "repairid";

    /**
     * Attribute for repair advice extra parameters
     */
    private static final String ATTRIBUTE_ADVICEPARA = "advicepara";

    /**
     * Attribute for repair result
     */
    private static final String ATTRIBUTE_REPAIRRESULT = "repairresult";

    /**
     * Result item list
     */
    private List<ResultItem> mResultItems;

    /**
     * Connection character
     */
    private static final String CHAR_CONNECTOR = ";";

    /**
     * A null or empty list is allowed; adapt() then adds nothing.
     */
    public RepairAdviceNode(List<ResultItem> resultItems) {
        super(ROOT_TAG);
        mResultItems = resultItems;
    }

    @Override
    public void adapt() {
        // Returns early, so the repairAdv element has no children when there are no result items.
        if (NullUtil.isNull(mResultItems)) {
            return;
        }

        // The list entries must be non-null, because each one is read directly.
        for (ResultItem resultItem : mResultItems) {
            XmlNode node = new XmlNode(TAG_ITEM);
            // The level is written as a decimal string, for example 2 becomes level="2".
            node.addAttribute(ATTRIBUTE_LEVEL, String.valueOf(resultItem.getLevel()));
            // Repair results, repair ids and the two extra-parameter attributes are each one
            // string built with the ";" connector, so a reader must split on ";" to recover the
            // separate entries.
            node.addAttribute(ATTRIBUTE_REPAIRRESULT,
                    resultItem.getRepairItemResultStr(CHAR_CONNECTOR));
            node.addAttribute(ATTRIBUTE_REPAIRID,
                    resultItem.getRepairItemIdStr(CHAR_CONNECTOR));
            node.addAttribute(ATTRIBUTE_ADVICEPARA,
                    resultItem.getRepairSuggestionExtraParamStr(CHAR_CONNECTOR));
            node.addAttribute(ATTRIBUTE_ADVICE,
                    resultItem.getRepairSuggestionContent());
            node.addAttribute(ATTRIBUTE_ADVICEID,
                    resultItem.getRepairSuggestionId());
            node.addAttribute(ATTRIBUTE_FAULTPARA,
                    resultItem.getFaultDescriptionExtraParamStr(CHAR_CONNECTOR));
            node.addAttribute(ATTRIBUTE_FAULT,
                    resultItem.getFaultContent());
            node.addAttribute(ATTRIBUTE_FAULTID,
                    resultItem.getFaultDescriptionId());

            addChild(node);
        }
    }
}
