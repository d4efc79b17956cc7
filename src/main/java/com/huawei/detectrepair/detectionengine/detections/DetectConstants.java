package com.huawei.detectrepair.detectionengine.detections;

/**
 * 检测模块常量
 *
 */

public final class DetectConstants {
    /**
     * 构造函数
     */
    private DetectConstants() {
    }

    /**
     * 没有被检测
     */
    public static final int DETECT_STATE_UNDETECT = -1;

    /**
     * 准备就绪
     */
    public static final int DETECT_STATE_READY = 0;

    /**
     * 检测中
     */
    public static final int DETECT_STATE_DOING = 1;

    /**
     * 检测成功
     */
    public static final int DETECT_STATE_SUCCESS = 2;

    /**
     * 检测失败
     */
    public static final int DETECT_STATE_FAIL = 3;

    /**
     * 检测结束,被记录
     */
    public static final int DETECT_STATE_RECORD = 4;

    /**
     * 此模块不支持检测，即不需要执理检测操作
     */
    public static final int DETECT_STATE_UNSUPPORT = 5;

    /**
     * 模块结果未更新前都是前一次的状态
     */
    public static final int DETECT_STATE_DOING_STOP_INDICATE_ANIMATION = 5;

    /**
     * 配置文件不支持，存在此项
     */
    public static final int DETECT_STATE_FORCE_FAIL = -2;

    /**
     * 远端上报的常量，检测模块未知
     */
    public static final int DETECT_RESULT_DEFAULT = -1;

    /**
     * 远端上报的常量，检测模块健康
     */
    public static final int DETECT_RESULT_1 = 1;

    /**
     * 远端上报的常量，检测模块亚健康
     */
    public static final int DETECT_RESULT_2 = 2;

    /**
     * 远端上报的常量，检测模块不健康
     */
    public static final int DETECT_RESULT_3 = 3;

    /**
     * 远端上报的常量，检测模块待出具结论
     */
    public static final int DETECT_RESULT_4 = 4;

    /**
     * 远端上报的常量，检测模块上次健康
     */
    public static final int DETECT_RESULT_5 = 5;

    /**
     * 远端上报的常量，检测模块上次亚健康
     */
    public static final int DETECT_RESULT_6 = 6;

    /**
     * 远端上报的常量，检测模块上次不健康
     */
    public static final int DETECT_RESULT_7 = 7;

    /**
     * 精简模式
     */
    public static final String DETECT_MODE_QUICK = "QUICK";

    /**
     * 检测配置项
     */
    public static final String DETECT_MODE = "DETECT_MODE";

    /**
     * 配置中动态加载类前缀
     */
    public static final String DETECT_FRAGMENT_PACKAGE_PATH =
            "com.huawei.detectrepair.detectionengine.detections.interaction.fragment.";

    /**
     * 1/2 浮点数
     */
    public static final float HALF = 0.5f;

    /**
     * 是否显示结果键值
     */
    public static final String IS_SHOW_RESULT = "isShowResult";

    /**
     * 状态码键值
     */
    public static final String STATE = "state";

    /**
     * 附加信息键值
     */
    public static final String EXTRA_INFO = "extraInfo";

    /**
     * 集合的默认初始大小
     */
    public static final int COLLECTION_DEFAULT_SIZE = 10;
}
