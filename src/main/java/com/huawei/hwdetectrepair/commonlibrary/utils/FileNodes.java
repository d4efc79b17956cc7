/*
 * Holds fixed device node paths as string constants, covering battery capacity, temperature and
 * cycle data, charger and direct-charger state, touch panel data, LCD model, camera vendor, audio,
 * LEDs, fingerprint module id and board or product name. No constant here is read or written by
 * this class itself. Paired constants often differ only in the power_supply directory name,
 * lowercase "battery" for the QCOMM_-prefixed ones and capitalised "Battery" for the others.
 * Callers choose which node to read.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

/**
 * 设备节点
 */
public class FileNodes {
    /**
     * QCOMM_BATTERY_CAPACITY
     */
    public static final String QCOMM_BATTERY_CAPACITY = "/sys/class/power_supply/battery/capacity";

    /**
     * QCOMM_TEMP_BATTERY
     */
    public static final String QCOMM_TEMP_BATTERY = "/sys/class/power_supply/battery/temp";

    /**
     * HISI_BATTERY_CAPACITY
     */
    public static final String HISI_BATTERY_CAPACITY = "/sys/class/power_supply/Battery/capacity";

    /**
     * TEMP_BATTERY
     */
    public static final String TEMP_BATTERY = "/sys/class/power_supply/Battery/temp";

    /**
     * K3V5_TP_CAP_VALUE_NODE
     */
    public static final String K3V5_TP_CAP_VALUE_NODE = "/proc/touchscreen/tp_capacitance_data";

    /**
     * TP_CAP_VALUE_NODE
     */
    public static final String TP_CAP_VALUE_NODE = "/proc/touchscreen/rawdata";

    /**
     * LCD_MODEL_NODE
     */
    public static final String LCD_MODEL_NODE = "/sys/class/graphics/fb0/lcd_model";

    /**
     * HISI_CAMERA_VENDOR_NODE
     */
    public static final String HISI_CAMERA_VENDOR_NODE = "/data/camera/hisi_sensor0";

    /**
     * CHARGING_NODE
     */
    public static final String CHARGING_NODE = "/sys/class/hw_power/charger/charge_data/enable_charger";
    /**
     * Sits in the same charge_data directory as CHARGING_NODE, CIN_LIMIT, VOLTAGE_NODE,
     * CURRENT_CHARGER and VOLTAGE_CHARGER.
     */
    public static final String TEMP_CURRENT_IIN = "/sys/class/hw_power/charger/charge_data/temp_current_iin";

    /**
     * QCOMM_MIC_NODE
     */
    public static final String QCOMM_MIC_NODE = "/sys/bus/platform/drivers/hw_audio_info/hw_audio_info/audio_property";

    /**
     * CIN_LIMIT
     */
    public static final String CIN_LIMIT = "/sys/class/hw_power/charger/charge_data/cin_limit";

    /**
     * GRA_CIN_LIMIT
     */
    public static final String GRA_CIN_LIMIT = "/sys/class/hw_power/charger/charge_data/iin_runningtest";
    /**
     * The three QCOMM_ paths read cycle_count, charge_full and charge_full_design from the
     * lowercase "battery" directory, and the next three read the same files from "Battery".
     */
    public static final String QCOMM_CIRCLE_COUNT_PATH = "/sys/class/power_supply/battery/cycle_count";
    public static final String QCOMM_CHARGE_FULL_PATH = "/sys/class/power_supply/battery/charge_full";
    public static final String QCOMM_CHARGE_FULL_DESIGN_PATH = "/sys/class/power_supply/battery/charge_full_design";
    public static final String CIRCLE_COUNT_PATH = "/sys/class/power_supply/Battery/cycle_count";
    public static final String CHARGE_FULL_PATH = "/sys/class/power_supply/Battery/charge_full";
    public static final String CHARGE_FULL_DESIGN_PATH = "/sys/class/power_supply/Battery/charge_full_design";
    /**
     * The literal is split over two lines but forms one path to adaptor_antifake_state inside the
     * direct_charger_sc directory.
     */
    public static final String ADAPTOR_ANTIFAKE_STATE = "/sys/class/hw_power/charger/direct_charger_sc/"
            + "adaptor_antifake_state";

    /**
     * CHARGER_WIRELESS
     */
    public static final String CHARGER_WIRELESS = "/sys/class/hw_power/charger/wireless_charger";

    /**
     * PRODUCT_NAME_NODE
     */
    public static final String PRODUCT_NAME_NODE = "/proc/device-tree/hisi,product_name";

    /**
     * BOARD_NAME_NODE
     */
    public static final String BOARD_NAME_NODE = "/proc/device-tree/hisi,boardname";
    /**
     * These two are directory paths, while the three that follow are the cable_type files inside
     * direct_charger, direct_charger_sc and direct_charger_sc4.
     */
    public static final String CHARGER_DIRECT = "/sys/class/hw_power/charger/direct_charger";
    public static final String CHARGER_DIRECT_SC = "/sys/class/hw_power/charger/direct_charger_sc";
    public static final String DIRECT_CHARGER = "/sys/class/hw_power/charger/direct_charger/cable_type";
    public static final String DIRECT_CHARGER_SC = "/sys/class/hw_power/charger/direct_charger_sc/cable_type";
    public static final String DIRECT_CHARGER_SC4 = "/sys/class/hw_power/charger/direct_charger_sc4/cable_type";
    /**
     * this node file description the voltag limit.
     */
    public static final String VOLTAGE_NODE = "/sys/class/hw_power/charger/charge_data/regulation_voltage";

    /**
     * this node file description the current charger.
     */
    public static final String CURRENT_CHARGER = "/sys/class/hw_power/charger/charge_data/Ibus";

    /**
     * voltage_info_node
     */
    public static final String VOLTAGE_CHARGER = "/sys/class/hw_power/charger/charge_data/Vbus";

    /**
     * charger  power type
     */
    public static final String CHARGER_ADAPTER_TYPE = "sys/class/hw_power/adapter/adapter_type";
    /**
     * Unlike the charger data above, fcp_status is under the capitalised power_supply "Battery"
     * directory.
     */
    public static final String FCP_STATUS = "/sys/class/power_supply/Battery/fcp_status";
    public static final String POWER_UI_ICON_TYPE = "/sys/class/hw_power/power_ui/icon_type";
    /**
     * One brightness file per LED colour channel, with the red, green and blue paths differing
     * only in the directory name.
     */
    public static final String FILE_LEDS_RED_BRIGHTNESS = "/sys/class/leds/red/brightness";
    public static final String FILE_LEDS_GREEN_BRIGHTNESS = "/sys/class/leds/green/brightness";
    public static final String FILE_LEDS_BLUE_BRIGHTNESS = "/sys/class/leds/blue/brightness";
    /**
     * Two module id nodes under the same fingerprint platform device, and the second adds a "_ud"
     * suffix to the file name.
     */
    public static final String FP_MODULE_ID = "/sys/devices/platform/fingerprint/module_id";
    public static final String FP_MODULE_ID_UD = "/sys/devices/platform/fingerprint/module_id_ud";
    public static final String BATTERY_ANTI_COUNTERFEITING = "/sys/devices/platform/huawei_batt_info/official";

    /**
     * THP_NODE 1
     */
    public static final String THP_NODE1 = "dev/jdi_bu21150";

    /**
     * THP_NODE 2
     */
    public static final String THP_NODE2 = "dev/thp";

    /**
     * The private constructor keeps the class from being instantiated, so its constants are used
     * only through static access.
     */
    private FileNodes() {
    }
}
