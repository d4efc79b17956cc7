/*
 * Holds compatibility tables keyed by fault description ID: a map from a fault ID to the handle
 * type string to use for it, and a list of fault IDs marked as depending on a service, plus two
 * capability strings. Both collections are filled once, at class initialization, by anonymous
 * subclasses whose instance initializers add the entries.
 */
package com.huawei.hwdetectrepair.smartnotify.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 兼容数据常量类
 *
 */
public class CompatibleConstants {
    /**
     * 处理类型能力标识
     */
    public static final String HANDLE_TYPE_ABILITY = "handleType:6";

    /**
     * 通知的ability号
     */
    public static final String NOTIFY_ABILITY = "base";

    /**
     * 故障描述ID与处理类型的兼容映射
     *
     */
    public static final Map<String, String> HANDLE_TYPE_COMPATIBLE_MAP =
            new HashMap<String, String>(CompatibleConstants.INIT_MAP_SIZE) {
                {
                    // The microphone blockage fault ID maps to "5", the same string as
                    // Constants.HANDLETYPE_FIND_MORE; get returns null for any other ID.
                    put(Constants.MIC_BLOCK_FAULT_DES_ID, "5");
                }
            };

    /**
     * 依赖服务的故障描述ID列表
     */
    public static final List<String> DEPENDENCE_SERVICE_FAULT_ID_LIST =
            new ArrayList<String>(CompatibleConstants.INIT_LIST_SIZE) {
                {
                    // Nine IDs kept in insertion order; the initial capacity of 10 leaves room for
                    // one more before the backing array grows.
                    add(Constants.BATTERY_HEAVY_SWITCH_FAULT_DES_ID);
                    add(Constants.WIRELESS_CHARGING_ADAPTER_OR_CABLE_FAULT_DES_ID);
                    add(Constants.WIRELESS_CHARGING_ADAPTER_FAULT_DES_ID);
                    add(Constants.WIRELESS_CHARGING_CABLE_FAULT_DES_ID);
                    add(Constants.WIRELESS_CHARGING_ADAPTER_AND_CABLE_FAULT_DES_ID);
                    add(Constants.WIRED_CHARGING_FAULT_DES_ID);
                    add(Constants.CLEANUP_ACCELERATED_FAULT_DES_ID);
                    add(Constants.MOBILE_WIFI_NETWORK_FAULT_DES_ID);
                    add(Constants.WIRELESS_ROUTER_NETWORK_FAULT_DES_ID);
                }
            };

    /**
     * These are compile-time constants, so the initializers above read 10 even though these
     * declarations come later; with a non-constant initializer they would see the default 0.
     */
    public static final int INIT_LIST_SIZE = 10;
    public static final int INIT_MAP_SIZE = 10;

    /**
     * Blocks instantiation; the class only carries static data.
     */
    private CompatibleConstants() {

    }
}
