package com.huawei.hwdetectrepair.remotediagnosis.ui.policy;

/**
 * Defines policy XML extent
 *
 */
public  class PolicyEx {
    /**
     * The name of the title level
     */
    protected static final String FIRST_TITLE = "first_title";

    /**
     * Title level types
     */
    protected static final int FIRST_TITLE_TYPE = 0;

    /**
     * The name of the title level
     */
    protected static final String SECOND_TITLE = "second_title";

    /**
     * Title level types
     */
    protected static final int SECOND_TITLE_TYPE = 1;

    /**
     * Paragraph hierarchy name
     */
    protected static final String PARAGRAPH = "paragraph";

    /**
     * Paragraph level types
     */
    protected static final int PARAGRAPH_TYPE = 2;

    /**
     * Table hierarchy name
     */
    protected static final String TABLE = "table";

    /**
     * Table level types
     */
    protected static final int TABLE_TYPE = 3;

    /**
     * Line hierarchy name
     */
    protected static final String LINE = "line";

    /**
     * Line level types
     */
    protected static final int LINE_TYPE = 4;

    /**
     * Link hierarchy name
     */
    protected static final String LINK = "link";

    /**
     * Link level types
     */
    protected static final int LINK_TYPE = 5;

    /**
     * Mode type name.
     */
    protected static final String MODE = "mode";

    /**
     * URL hierarchy name
     */
    protected static final String URL = "url";

    /**
     * URL level types
     */
    protected static final int URL_TYPE = 5;

    /**
     * Holds only constants and cannot be instantiated. Types 0 to 4 are the values PolicyLoader
     * assigns to element names, and any other name gets -1. LINK_TYPE and URL_TYPE are both 5.
     */
    private PolicyEx () {}


}
