/*
 * Holds string fault identifiers for local settings checks, one constant for each target state of
 * a switch, in enable/disable or open/closed pairs. The two members of a pair differ by one in
 * their last digit, but the order is not fixed: the disconnected value 820011048 is one above its
 * connected partner 820011047, while the enable value 831001025 is one below its disable partner
 * 831001026. Each of the fourteen constants has a repair identifier in LocalRepairIdConstants with
 * the same name after its prefix.
 */
package com.huawei.detectrepair.detectionengine.local;

/**
 * This class is used to define trouble identifiers of properties all at once.
 */
public class LocalFaultIdConstants
{
    /**
     * FAULT_ID_ENABLE_WLAN_IMPROVE_LOCATION_PRECISION
     */
    public static final String FAULT_ID_ENABLE_WLAN_IMPROVE_LOCATION_PRECISION = "831001025";

    /**
     * FAULT_ID_DISABLE_WLAN_IMPROVE_LOCATION_PRECISION
     */
    public static final String FAULT_ID_DISABLE_WLAN_IMPROVE_LOCATION_PRECISION = "831001026";

    /**
     * FAULT_ID_ENABLE_GNSS_IMPROVE_USER_EXPERIENCE
     */
    public static final String FAULT_ID_ENABLE_GNSS_IMPROVE_USER_EXPERIENCE = "831001027";

    /**
     * FAULT_ID_DISABLE_GNSS_IMPROVE_USER_EXPERIENCE
     */
    public static final String FAULT_ID_DISABLE_GNSS_IMPROVE_USER_EXPERIENCE = "831001028";

    /**
     * FAULT_ID_DISCONNECTED_NETWORK_WHILE_SLEEPING
     */
    public static final String FAULT_ID_DISCONNECTED_NETWORK_WHILE_SLEEPING = "820011048";

    /**
     * FAULT_ID_CONNECTED_NETWORK_WHILE_SLEEPING
     */
    public static final String FAULT_ID_CONNECTED_NETWORK_WHILE_SLEEPING = "820011047";

    /**
     * FAULT_ID_ENABLE_AUTOMATIC_SCREEN_ADJUSTMENT
     */
    public static final String FAULT_ID_ENABLE_AUTOMATIC_SCREEN_ADJUSTMENT = "842003018";

    /**
     * FAULT_ID_DISABLE_AUTOMATIC_SCREEN_ADJUSTMENT
     */
    public static final String FAULT_ID_DISABLE_AUTOMATIC_SCREEN_ADJUSTMENT = "842003019";

    /**
     * FAULT_ID_GLOVE_OPENING
     */
    public static final String FAULT_ID_GLOVE_OPENING = "842003022";

    /**
     * FAULT_ID_GLOVE_CLOSED
     */
    public static final String FAULT_ID_GLOVE_CLOSED = "842003021";

    /**
     * FAULT_ID_DISABLE_ANTI_ACCIDENTAL_TOUCH
     */
    public static final String FAULT_ID_DISABLE_ANTI_ACCIDENTAL_TOUCH = "849002028";

    /**
     * FAULT_ID_ENABLE_ANTI_ACCIDENTAL_TOUCH
     */
    public static final String FAULT_ID_ENABLE_ANTI_ACCIDENTAL_TOUCH = "849002027";

    /**
     * FAULT_ID_ENABLE_WLAN_PLUS
     */
    public static final String FAULT_ID_ENABLE_WLAN_PLUS = "830001027";

    /**
     * FAULT_ID_DISABLE_WLAN_PLUS
     */
    public static final String FAULT_ID_DISABLE_WLAN_PLUS = "830001028";

    /**
     * Private and empty, so the class only holds static values and is never instantiated.
     */
    private LocalFaultIdConstants()
    {
    }
}
