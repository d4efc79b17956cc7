package com.huawei.detectrepair.detectionengine.detections.function.stability;

/**
 * constant
 * 常量
 *
 */
public class Constant {
    /** Item node */
    public static final String ITEM = "Item";

    /** correlation id */
    public static final String ID_ATTR = "correlationID";

    /** name */
    public static final String NAME = "name";

    /** detect node */
    public static final String DETECT = "detect";

    /** detectid */
    public static final String DETECT_ID = "detectid";

    /** node level */
    public static final String LEVEL = "level";

    /** func node */
    public static final String FUNC = "func";

    /** input node */
    public static final String INPUT = "input";

    /** child node */
    public static final String CHILD = "child";

    /** rule list */
    public static final String RULE_LIST = "RuleList";

    /** id */
    public static final String ID = "id";

    /** level */
    public static final String FAULT_LEVEL = "FaultLevel";

    /** step */
    public static final String STEP = "step";

    /** logic */
    public static final String LOGIC = "logic";

    /** param value */
    public static final String WEIGHT = "weight";

    /** param value */
    public static final String THRESHOLD = "threshold";

    /** param value */
    public static final String TIME_RULE = "timeRule";

    /** param value */
    public static final String SCATTER_RULE = "scatterRule";

    /** param value */
    public static final String TIME_BEGIN = "begin";

    /** param value */
    public static final String TIME_END = "end";

    /**
     * This class cannot be instantiated. ITEM through CHILD are the keys
     * CorrelationParser.initConfig looks up, so changing one of those values needs the same change
     * in every map passed to it.
     */
    private Constant() {
    }


}
