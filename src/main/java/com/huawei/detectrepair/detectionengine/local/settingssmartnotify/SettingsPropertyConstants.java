/*
 * Holds seven setting key strings for the smart notify package. The constant names carry a
 * SETTINGS_PROP_ prefix that the values lack, so SETTINGS_PROP_SCREEN_BRIGHTNESS_MODE resolves to
 * the lower-case key screen_brightness_mode.
 */
package com.huawei.detectrepair.detectionengine.local.settingssmartnotify;

/**
 * This class is used to define settings notification properties all at once.
 */
public class SettingsPropertyConstants
{
    /**
     * SETTINGS_PROP_HW_GNSS_HIGH_ACCURACY_STATE
     */
    public static final String SETTINGS_PROP_HW_GNSS_HIGH_ACCURACY_STATE = "hw_gnss_high_accuracy_state";

    /**
     * SETTINGS_PROP_POWER_SAVING_ON
     */
    public static final String SETTINGS_PROP_POWER_SAVING_ON = "power_saving_on";

    /**
     * SETTINGS_PROP_TOUCH_DISABLE_MODE
     */
    public static final String SETTINGS_PROP_TOUCH_DISABLE_MODE = "touch_disable_mode";

    /**
     * SETTINGS_PROP_WIFI_SCAN_ALWAYS_ENABLED
     */
    public static final String SETTINGS_PROP_WIFI_SCAN_ALWAYS_ENABLED = "wifi_scan_always_enabled";

    /**
     * SETTINGS_PROP_SCREEN_BRIGHTNESS_MODE
     */
    public static final String SETTINGS_PROP_SCREEN_BRIGHTNESS_MODE = "screen_brightness_mode";

    /**
     * SETTINGS_PROP_SMART_NETWORK_SWITCHING
     */
    public static final String SETTINGS_PROP_SMART_NETWORK_SWITCHING = "smart_network_switching";

    /**
     * SETTINGS_PROP_GLOVE_FILE_NODE
     */
    public static final String SETTINGS_PROP_GLOVE_FILE_NODE = "glove_file_node";

    /**
     * Private and empty, so the class only holds static keys and is never instantiated.
     */
    private SettingsPropertyConstants()
    {
    }
}
