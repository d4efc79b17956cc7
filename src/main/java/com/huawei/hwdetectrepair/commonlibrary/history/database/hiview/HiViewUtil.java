package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HiView field config.
 */
public class HiViewUtil {
    /**
     * power consumption index
     */
    public static final Integer CONSUMPTION_INDEX = 903003001;

    /**
     * Temperature index
     */
    public static final Integer TEMPERATURE_INDEX = 903002010;

    /**
     * total index of power consumption and temperature
     */
    public static final List<Integer> POWER_THERMAL_TOTAL_INDEX = new ArrayList<Integer>() {{
        // Double-brace initialisation creates an anonymous ArrayList subclass. The list stays
        // mutable and is shared by every reader of this constant. Its order is the order
        // ObtainDataFromHiView queries the ids in.
        add(CONSUMPTION_INDEX);
        add(TEMPERATURE_INDEX);
    }};

    /**
     * power consumption index of EMUI6
     */
    public static final Integer CONSUMPTION_EMUI6_INDEX = 903001052;

    /**
     * temperature index of EMUI6
     */
    public static final Integer TEMPERATURE_EMUI6_INDEX = 903001055;

    /**
     * total index of power consumption and temperature of EMUI6
     */
    public static final List<Integer> POWER_THERMAL_EMUI_6_TOTAL_INDEX = new ArrayList<Integer>() {{
        add(CONSUMPTION_EMUI6_INDEX);
        add(TEMPERATURE_EMUI6_INDEX);
    }};

    /**
     * total index of power consumption and temperature
     * index value of HiViewModuleType.POWER_THERMAL
     */
    public static final int POWER_THERMAL_INDEX = HiViewModuleType.POWER_THERMAL.ordinal();

    /**
     * total index of power consumption and temperature of EMUI6
     * index value of HiViewModuleType.POWER_THERMAL_EMUI_6
     */
    public static final int POWER_THERMAL_EMUI_6_INDEX = HiViewModuleType.POWER_THERMAL_EMUI_6.ordinal();

    /**
     * WIFI KPI index
     */
    public static final int WIFI_INDEX = 909001004;

    /**
     * WIFI exception dsm_wifi_pcie_linkdown log index
     */
    public static final int WIFI_INDEX_EXCEPTION_DSM_WIFI_PCIE_LINKDOWN = 909030024;

    /**
     * WIFI exception dsm_download_firmware log index
     */
    public static final int WIFI_INDEX_EXCEPTION_DSM_DOWNLOAD_FIRMWARE = 909030033;

    /**
     * WIFI exception dsm_1103_buck log index
     */
    public static final int WIFI_INDEX_EXCEPTION_DSM_1103_BUCK = 909030034;

    /**
     * WIFI exception dsm_1103_halt log index
     */
    public static final int WIFI_INDEX_EXCEPTION_DSM_1103_HALT = 909030035;

    /**
     * WIFI exception dsm_wifi_femerror log index
     */
    public static final int WIFI_INDEX_EXCEPTION_DSM_WIFI_FEMERROR = 909030036;

    /**
     * total index of WIFI
     */
    public static final List<Integer> WIFI_TOTAL_INDEX = new ArrayList<Integer>() {{
        add(WIFI_INDEX);
        add(WIFI_INDEX_EXCEPTION_DSM_WIFI_PCIE_LINKDOWN);
        add(WIFI_INDEX_EXCEPTION_DSM_DOWNLOAD_FIRMWARE);
        add(WIFI_INDEX_EXCEPTION_DSM_1103_BUCK);
        add(WIFI_INDEX_EXCEPTION_DSM_1103_HALT);
        add(WIFI_INDEX_EXCEPTION_DSM_WIFI_FEMERROR);
    }};

    /**
     * total index of WIFI.
     * index value of HiViewModuleType.WIFI
     */
    public static final int HI_VIEW_WIFI_INDEX = HiViewModuleType.WIFI.ordinal();

    /**
     * BT Kpi index
     */
    public static final Integer BT_INDEX_KPI = 913001002;

    /**
     * BT Exception index
     */
    public static final Integer BT_INDEX_EXCEPTION = 913000004;

    /**
     * total index of BT
     */
    public static final List<Integer> BT_TOTAL_INDEX = new ArrayList<Integer>() {{
        add(BT_INDEX_KPI);
        add(BT_INDEX_EXCEPTION);
    }};

    /**
     * Total index of BT.
     * index value of HiViewModuleType.BT
     */
    public static final int BT_INDEX = HiViewModuleType.BT.ordinal();

    /**
     * GPS connect index
     */
    public static final Integer GPS_INDEX_CONNECT = 910000006;

    /**
     * GPS location index
     */
    public static final Integer GPS_INDEX_LOCATION = 910009039;

    /**
     * GPS exception index
     */
    public static final Integer GPS_INDEX_EXCEPTION = 910000007;

    /**
     * total index of GPS.
     */
    public static final List<Integer> GPS_TOTAL_INDEX = new ArrayList<Integer>() {{
        add(GPS_INDEX_CONNECT);
        add(GPS_INDEX_LOCATION);
        add(GPS_INDEX_EXCEPTION);
    }};

    /**
     * GPS Total Index.
     * Index value of HiViewModuleType.GPS
     */
    public static final int GPS_INDEX = HiViewModuleType.GPS.ordinal();

    /**
     * Battery batcap index
     */
    public static final Integer BATTERY_BATCAP_INDEX = 930001001;

    /***
     * total index of battery
     */
    public static final List<Integer> BATTERY_TOTAL_INDEX = new ArrayList<Integer>() {{
        // Battery history is fetched from this single event id only.
        add(BATTERY_BATCAP_INDEX);
    }};

    /**
     * Battery Total index.
     * Index value of HiViewModuleType.BATTERY
     */
    public static final int BATTERY_INDEX = HiViewModuleType.BATTERY.ordinal();

    /**
     * Camera anr index
     */
    public static final int CAMERA_INDEX_ANR = 901001000;

    /**
     * Camera dump index
     */
    public static final int CAMERA_INDEX_DUMP = 901001001;

    /**
     * total index of camera.
     */
    public static final List<Integer> CAMERA_TOTAL_INDEX = new ArrayList<Integer>(30) {{
        // 30 is only the initial capacity. The list holds two ids.
        add(CAMERA_INDEX_ANR);
        add(CAMERA_INDEX_DUMP);
    }};

    /**
     * Camera Total index.
     * Index value of HiViewModuleType.CAMERA.
     */
    public static final int CAMERA_INDEX = HiViewModuleType.CAMERA.ordinal();

    /**
     * All Module that need hiView log.
     */
    public static final Map<Integer, List<Integer>> ALL_HIVIEW_MODULE = new HashMap<Integer, List<Integer>>() {{
        // Keys are module ordinals from 0 (POWER_THERMAL) to 6 (CAMERA); values are the event ids
        // to query for that module. A moduleType outside these keys makes ObtainDataFromHiView
        // return an empty result. HashMap iteration order is not defined.
        put(POWER_THERMAL_INDEX, POWER_THERMAL_TOTAL_INDEX);
        put(POWER_THERMAL_EMUI_6_INDEX, POWER_THERMAL_EMUI_6_TOTAL_INDEX);
        put(HI_VIEW_WIFI_INDEX, WIFI_TOTAL_INDEX);
        put(BT_INDEX, BT_TOTAL_INDEX);
        put(GPS_INDEX, GPS_TOTAL_INDEX);
        put(BATTERY_INDEX, BATTERY_TOTAL_INDEX);
        put(CAMERA_INDEX, CAMERA_TOTAL_INDEX);
    }};

    /**
     * Holder of constants only; never instantiated.
     */
    private HiViewUtil() {
    }
}
