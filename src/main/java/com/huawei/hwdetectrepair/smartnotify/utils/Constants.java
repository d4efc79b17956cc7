/*
 * Gathers the notify module's constants: fault description IDs, keys for config, broadcast extras
 * and stored data, SharedPreferences file names, and provider and service names. All but APP_NAME
 * are compile-time constants inlined into callers, so changing a value needs its users recompiled.
 * APP_NAME is computed once at class initialization from UatModeUtils.isUatMode() and stays fixed
 * afterwards. Several fault IDs feed CompatibleConstants' dependence list and handle-type map.
 * MAX_RESPONSE_MSG_SIZE is 1024 * 1024 * 4 = 4,194,304 bytes. Some pairs share one value, such as
 * CARE_URL_DP and KEY_CARE_URL_DP, so either names the same key.
 */
package com.huawei.hwdetectrepair.smartnotify.utils;

import com.huawei.hwdetectrepair.commonlibrary.utils.UatModeUtils;

/**
 * 常量类
 *
 */
public class Constants {
    /**
     * 麦克风堵塞故障描述ID
     */
    public static final String MIC_BLOCK_FAULT_DES_ID = "804003008";

    /**
     * 检测结果缓存文件父目录
     */
    public static final String DETECT_RESULT_FILE_NAME_PARENT = "/hwdetectrepair";

    /**
     * 检测结果缓存文件名
     */
    public static final String DETECT_RESULT_FILE_NAME = "smartnotify_detect_result.xml";

    /**
     * 接口响应体大小上限，4M
     */
    public static final int MAX_RESPONSE_MSG_SIZE = 1024 * 1024 * 4;

    /**
     * 故障状态值
     */
    public static final int FAULT_STAT_VALUE = 0;

    /**
     * 设置的最大通知次数为无限
     */
    public static final String MAX_NOTIFY_UNLIMITED_STR = "UNLIMITED";

    /**
     * 相应故障描述ID的索引
     */
    public static final int INDEX_OF_FAULTID_REPRESENT = 0;

    /**
     * String类型配置解析key: TAG
     */
    public static final String TAG_STR_REPAIR_SETTING_GPS_APP_SWITCH_ON =
            "REPAIR_SETTING_GPS_APP_SWITCH";

    /**
     * String类型配置解析key: FAULT_ID
     */
    public static final String ID_STR_REPAIR_SETTING_GPS_APP_SWITCH_ON =
            "REPAIR_SETTING_GPS_APP_SWITCH_ON";

    /**
     * 判断faultStat故障状态value
     */
    public static final String KEY_FAULT_STAT = "fault_stat";

    /**
     * 未配置时的默认值
     */
    public static final String NOT_CONFIG_DEFAULT_VALUE = "";

    /**
     * 不更新配置
     */
    public static final String NOT_UPDATE_CONFIG = "0";

    /**
     * 类型
     */
    public static final String TYPE = "type";

    /**
     * 智能通知类型
     */
    public static final String TYPE_SMART_NOTIFY = "2";

    /**
     * 更新配置
     */
    public static final String UPDATE_CONFIG = "update_config";

    /**
     * 模块
     */
    public static final String MODULE = "module";

    /**
     * 产品
     */
    public static final String PRODUCTION = "production";

    /**
     * 设备型号
     */
    public static final String DEVICE_TYPE = "device_type";

    /**
     * Emui版本
     */
    public static final String EMUI_VERSION = "emui_version";

    /**
     * ServiceProfile名称
     */
    public static final String SERVICE_PROFILE_NAME = "sp_key";

    /**
     * ServiceProfile的值
     */
    public static final String SERVICE_PROFILE_VALUE = "sp_value";

    /**
     * UserProfile名称
     */
    public static final String USER_PROFILE_NAME = "up_key";

    /**
     * UserProfile的值
     */
    public static final String USER_PROFILE_VALUE = "up_value";

    /**
     * 动作地址
     */
    public static final String ACTION_URL = "action_url";

    /**
     * 检测项名称
     */
    public static final String DETECTION_NAME = "detection_name";

    /**
     * 故障ID
     */
    public static final String FAULT_ID = "fault_id";

    /**
     * 故障类型
     */
    public static final String FAULT_TYPE = "fault_type";

    /**
     * 推送类型
     */
    public static final String NOTIFY_TYPE = "notify_type";

    /**
     * 额外信息
     */
    public static final String EXTRA_INFO = "extra_info";

    /**
     * 通知内容
     */
    public static final String NOTIFY_CONTENT = "notify_content";

    /**
     * 通知标题
     */
    public static final String NOTIFY_TITLE = "notify_title";

    /**
     * 处理类型
     */
    public static final String HANDLE_TYPE = "handle_type";

    /**
     * 处理类型：查看更多
     */
    public static final String HANDLETYPE_FIND_MORE = "5";

    /**
     * 关怀策略
     */
    public static final String CARE_POLICY = "care_policy";

    /**
     * 忽略最大通知次数
     */
    public static final String IGNORE_MAX_COUNT = "ignore_max_count";

    /**
     * h5页面参数
     */
    public static final String CARE_URL_H5 = "care_url_h5";

    /**
     * dp页面参数
     */
    public static final String CARE_URL_DP = "care_url_dp";

    /**
     * 电池故障描述ID
     */
    public static final String BATTERY_HEAVY_SWITCH_FAULT_DES_ID = "820005001";

    /**
     * 无线充电器或线故障
     */
    public static final String WIRELESS_CHARGING_ADAPTER_OR_CABLE_FAULT_DES_ID = "820001110";

    /**
     * 无线充电器故障
     */
    public static final String WIRELESS_CHARGING_ADAPTER_FAULT_DES_ID = "820001111";

    /**
     * 无线充电器和线都故障
     */
    public static final String WIRELESS_CHARGING_ADAPTER_AND_CABLE_FAULT_DES_ID = "820001113";

    /**
     * 无线充电线故障
     */
    public static final String WIRELESS_CHARGING_CABLE_FAULT_DES_ID = "820001112";

    /**
     * 有线充电故障
     */
    public static final String WIRED_CHARGING_FAULT_DES_ID = "820001114";

    /**
     * 用户自定义
     */
    public static final String USER_DEFINED = "user_defined";

    /**
     * usb进液状态
     */
    public static final String USB_LIQUID_STATE = "usb_liquid_state";

    /**
     * usb进液版本号
     */
    public static final long USB_LIQUID_VERSION_CODE = 100103400L;

    /**
     * usb进水故障
     */
    public static final String USB_LIQUID_FAULT_DES_ID = "820001047";

    /**
     * usb待机进液故障
     */
    public static final String USB_STANDBY_LIQUID_FAULT_DES_ID = "820001048";

    /**
     * 最后更新时间的SharePreferences存储文件名
     */
    public static final String LAST_UPDATE_TIME_SHARE_PREF_FILE_NAME =
            "last_update_time";

    /**
     * 最后一次检查时间戳的SharePreferences存储文件名
     */
    public static final String LAST_DETECT_TIME_SHARE_PREF_FILE_NAME =
            "last_detect_time";

    /**
     * 通知次数统计文件名
     */
    public static final String NOTIFIED_COUNT_SHARE_PREF_FILE_NAME = "notified_count";

    /**
     * 更新配置记录的SharePreferences标签
     */
    public static final String UPDATE_CONFIG_RECORD_SHARE_PREF_TAG = "update_config_record";

    /**
     * 广播数据:通知类型
     */
    public static final String FLAG_BROADCAST_TYPE = "FLAG_BROADCAST_TYPE";

    /**
     * 广播数据:提示信息
     */
    public static final String FLAG_BROADCAST_MSG = "FLAG_BRAODCAST_MSG";

    /**
     * 广播数据:通知信息
     */
    public static final String FLAG_BROADCAST_NOTITY_DATA =
            "FLAG_BROADCAST_NOTITY_DATA";

    /**
     * 关键字：PACKAGE_NAME
     */
    public static final String KEY_PACKAGE_NAME = "package_name";

    /**
     * 关键字：ACTIVITY_NAME
     */
    public static final String KEY_ACTIVITY_NAME = "activity_name";

    /**
     * 关键字：DEEP_LINK
     */
    public static final String KEY_DEEP_LINK_INFO = "deep_link";

    /**
     * 关键字：EMUI_VERSION
     */
    public static final String KEY_EMUI_VERSION = "emui_version";

    /**
     * 检查能力
     */
    public static final String CHECK_CAPABILITY = "check_capability";

    /**
     * 按钮描述码
     */
    public static final String BUTTON_DESCRIPTION_CODE = "button_description_code";

    /**
     * 应用名称
     */
    public static final String APP_NAME =
            UatModeUtils.isUatMode() ? "HwdetectrepairTest" : "Hwdetectrepair";

    /**
     * Notification通知屏蔽状态
     */
    public static final String NOTIFICATION_STATE_BLOCK = "1";

    /**
     * 关键字：REPLACE_TYPE
     */
    public static final String KEY_REPLACE_TYPE = "REPLACE_TYPE";

    /**
     * 关键字：FAULT_CODE
     */
    public static final String KEY_FAULT_CODE = "FAULT_CODE";

    /**
     * 关键字：FAULT_STAT
     */
    public static final String KEY_EXTRA_FAULT_STAT = "FAULT_STAT";

    /**
     * 关键字：FAULT_DESCRIPTION
     */
    public static final String KEY_FAULT_DESCRIPTION = "FAULT_DESCRIPTION";

    /**
     * 关键字：FAULT_DESCRIPTION_EXTRA
     */
    public static final String KEY_FAULT_DESCRIPTION_EXTRA = "FAULT_DESCRIPTION_EXTRA";

    /**
     * 关键字：EXTRA_INFO
     */
    public static final String KEY_EXTRA_INFO = "EXTRA_INFO";

    /**
     * 关键字：DEVICE_ID
     */
    public static final String KEY_DEVICE_ID = "DEVICE_ID";

    /**
     * 关键字：REPAIR_ID
     */
    public static final String KEY_REPAIR_ID = "REPAIR_ID";

    /**
     * 关键字：REPAIR_SUGGESTION_EXTRA
     */
    public static final String KEY_REPAIR_SUGGESTION_EXTRA = "REPAIR_SUGGESTION_EXTRA";

    /**
     * 关键字：FAULT_SUGGESTION
     */
    public static final String KEY_FAULT_SUGGESTION = "FAULT_SUGGESTION";

    /**
     * 关键字：guide_action
     */
    public static final String KEY_GUIDE_ACTION = "guide_action";

    /**
     * string类型默认值
     */
    public static final String EMPTY_STRING = "";

    /**
     * 替换方式字段
     */
    public static final int REPLACE_INT_TYPE = 0;

    /**
     * 最大通知次数
     */
    public static final String MAXNOTIFY = "MaxNotify";

    /**
     * 频率
     */
    public static final String FREQUENCY = "Frequency";

    /**
     * 即时消息
     */
    public static final String INSTANT_MESSAGE = "InstantMessage";

    /**
     * 获取推送token的时间
     */
    public static final String KEY_GET_PUSH_TOKEN_TIME = "get_token_time";

    /**
     * 关键字：auto_remove
     */
    public static final String KEY_AUTO_REMOVE = "auto_remove";

    /**
     * Google应用故障ID
     */
    public static final String GOOGLE_APP_FAULT_ID = "847003005";

    /**
     * Play商店故障ID
     */
    public static final String PLAY_STORE_FAULT_ID = "847003004";

    /**
     * 海外网络故障ID
     */
    public static final String OVERSEA_NET_FAULT_ID = "847003003";

    /**
     * 关键字：care_url_h5
     */
    public static final String KEY_CARE_URL_H5 = "care_url_h5";

    /**
     * 关键字：care_url_dp
     */
    public static final String KEY_CARE_URL_DP = "care_url_dp";

    /**
     * 移动WiFi网络故障
     */
    public static final String MOBILE_WIFI_NETWORK_FAULT_DES_ID = "830001029";

    /**
     * 无线路由器网络故障
     */
    public static final String WIRELESS_ROUTER_NETWORK_FAULT_DES_ID = "830001030";

    /**
     * 清理加速故障
     */
    public static final String CLEANUP_ACCELERATED_FAULT_DES_ID = "802002003";

    /**
     * 碎屏险同意状态故障
     */
    public static final String SCREEN_CRACK_INSURANCE_AGREE_MHW_FAULT_ID = "842006002";

    /**
     * 碎屏险拒绝状态故障
     */
    public static final String SCREEN_CRACK_INSURANCE_REFUSE_MHW_FAULT_ID = "842006001";

    /**
     * 配置服务的key
     */
    public static final String CONFIG_SERVICE_KEY = "ROOT";

    /**
     * 配置服务名称
     */
    public static final String CONFIG_SERVICE_NAME = "com.huawei.configserver";

    /**
     * Prevents instantiation; the class only carries static constants.
     */
    private Constants() {
    }
}
