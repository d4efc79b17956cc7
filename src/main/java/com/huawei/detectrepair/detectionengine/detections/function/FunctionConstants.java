package com.huawei.detectrepair.detectionengine.detections.function;

/**
 * 工具常量类
 *
 */
public class FunctionConstants {
    /**
     * 字符串空值
     */
    public static final String STRING_EMPTY = "";

    /**
     * 字符串右斜杠/
     */
    public static final String STRING_FORWARD_SLASH = "/";

    /**
     * int值0
     */
    public static final int VALUE_INT_ZERO = 0;

    /**
     * 大小为1
     */
    public static final int SIZE_ONE = 1;

    /**
     * sn日期开始下标
     */
    public static final int SN_DATE_START_INDEX = 5;

    /**
     * sn日期结束下标
     */
    public static final  int SN_DATE_END_INDEX = 10;

    /**
     * float值0
     */
    public static final float VALUE_FLOAT_ZERO = 0.0F;

    /**
     * 产品sn长度
     */
    public static final int PRODUCT_SN_LENGTH = 16;

    /**
     * 默认字符数组下标
     */
    public static final int STRING_INDEX_ZERO = 0;

    /**
     * double值0
     */
    public static final double VALUE_DOUBLE_ZERO = 0.0;

    /**
     * double类型精度
     */
    public static final double DOUBLE_PRECISION = 0.1;

    /**
     * 百分号
     */
    public static final String STRING_PERCENT_SIGN = "%";

    /**
     * 小数四舍五入保留位数
     */
    public static final int SCALE_TWO = 2;

    /**
     * 百分之百
     */
    public static final int PERCENT_ONE_HUNDRED = 100;

    /**
     * 等号
     */
    public static final String SEPARATOR_EQUAL_SIGN = "=";

    /**
     * 逗号
     */
    public static final String SEPARATOR_COMMA = ",";

    /**
     * 分号
     */
    public static final String SEPARATOR_SEMICOLON = ";";

    /**
     * 减号
     */
    public static final String SEPARATOR_SUBTRACTION_SIGN = "-";

    /**
     * 默认HashMap容量
     */
    public static final int DEFAULT_INITIAL_CAPACITY = 16;

    /**
     * 保留一位小数格式
     */
    public static final String FORMAT_PATTERN_ONE = "0.0";

    /**
     * 线性图标记值
     */
    public static final String LINE_CHART = "line_chart";

    /**
     * 柱形图标记值
     */
    public static final String BAR_CHART  = "bar_chart";

    /**
     * intent附加值的默认值
     */
    public static final int INTENT_EXTRA_DEFAULT_VALUE = -1;

    /**
     * 私有构造
     */
    private FunctionConstants() {
    }
}
