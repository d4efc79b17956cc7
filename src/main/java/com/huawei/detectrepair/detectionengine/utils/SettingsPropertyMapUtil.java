/*
 * Translates fault identifiers into settings property names, and those names into the settings
 * table that holds them. Callers can chain getSettingsPropNameByFaultId into
 * getSettingsTypeByPropName to find a value in the global, system or secure table. Both lookups
 * read static tables that the static initializer fills once, and the shown code never changes them
 * afterwards.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings Provider Property Map Util
 *
 */
public class SettingsPropertyMapUtil {
    /**
     * Settings Global.
     */
    public static final int TYPE_SETTINGS_GLOBAL = 1;

    /**
     * Settings System.
     */
    public static final int TYPE_SETTINGS_SYSTEM = 2;

    /**
     * Settings Secure.
     */
    public static final int TYPE_SETTINGS_SECURE = 3;

    /**
     * Returned by getSettingsTypeByPropName for a null or empty name; it lies outside the three
     * public type codes 1 to 3.
     */
    private static final int TYPE_SETTINGS_INVALID = -1;
    private static final int DEFAULT_SETTINGS_PROP_MAP_SIZE = 32;
    private static final int DEFAULT_SETTINGS_TYPE_MAP_SIZE = 16;
    /**
     * Keyed by fault id; several ids share one property name, so the map is many-to-one.
     */
    private static Map<String, String> sSettingsPropMap = new HashMap<>(DEFAULT_SETTINGS_PROP_MAP_SIZE);
    /**
     * Keyed by property name, valued with one of the TYPE_SETTINGS_ codes; every name stored in
     * sSettingsPropMap has an entry here.
     */
    private static Map<String, Integer> sSettingsTypeMap = new HashMap<>(DEFAULT_SETTINGS_TYPE_MAP_SIZE);

    static {
        // Fault ids come in pairs that resolve to the same property, for example both 820011047
        // and 820011048 give power_saving_on.
        sSettingsPropMap.put("820011047", "power_saving_on");
        sSettingsPropMap.put("820011048", "power_saving_on");
        sSettingsPropMap.put("831001025", "wifi_scan_always_enabled");
        sSettingsPropMap.put("831001026", "wifi_scan_always_enabled");
        sSettingsPropMap.put("831001027", "hw_gnss_high_accuracy_state");
        sSettingsPropMap.put("831001028", "hw_gnss_high_accuracy_state");
        sSettingsPropMap.put("849002027", "touch_disable_mode");
        sSettingsPropMap.put("849002028", "touch_disable_mode");
        sSettingsPropMap.put("842003018", "screen_brightness_mode");
        sSettingsPropMap.put("842003019", "screen_brightness_mode");
        sSettingsPropMap.put("842003022", "glove_file_node");
        sSettingsPropMap.put("842003021", "glove_file_node");
        sSettingsPropMap.put("830001027", "smart_network_switching");
        sSettingsPropMap.put("830001028", "smart_network_switching");

        sSettingsTypeMap.put("power_saving_on", TYPE_SETTINGS_SYSTEM);
        sSettingsTypeMap.put("wifi_scan_always_enabled", TYPE_SETTINGS_GLOBAL);
        sSettingsTypeMap.put("hw_gnss_high_accuracy_state", TYPE_SETTINGS_SECURE);
        sSettingsTypeMap.put("touch_disable_mode", TYPE_SETTINGS_SYSTEM);
        sSettingsTypeMap.put("screen_brightness_mode", TYPE_SETTINGS_SYSTEM);
        sSettingsTypeMap.put("glove_file_node", TYPE_SETTINGS_SYSTEM);
        sSettingsTypeMap.put("smart_network_switching", TYPE_SETTINGS_SYSTEM);
    }

    private SettingsPropertyMapUtil() {
    }

    /**
     * get Settings's property name by fault id.
     *
     * @param faultId : String fault id
     * @return Settings's property name
     */
    public static String getSettingsPropNameByFaultId(String faultId) {
        // A null or empty id returns an empty string, while a non-empty id absent from the map
        // returns null, so callers must handle both.
        if (!TextUtils.isEmpty(faultId)) {
            return sSettingsPropMap.get(faultId);
        }
        return "";
    }

    /**
     * get Settings type by Settings property name.
     *
     * @param propName : String Settings property name
     * @return Settings type (System / Secure / Global)
     */
    public static int getSettingsTypeByPropName(String propName) {
        if (!TextUtils.isEmpty(propName)) {
            // The stored Integer is unboxed to int; for example screen_brightness_mode yields
            // TYPE_SETTINGS_SYSTEM, which is 2.
            return sSettingsTypeMap.get(propName);
        }
        return TYPE_SETTINGS_INVALID;
    }
}
