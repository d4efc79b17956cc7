/*
 * Holds the repair identifiers for the same fourteen switch states that LocalFaultIdConstants
 * covers. Unlike the numeric fault values, each value here is the constant's own name spelled out.
 * So FAULT_ID_GLOVE_OPENING pairs by suffix with REPAIR_ID_GLOVE_OPENING, whose value is also the
 * text REPAIR_ID_GLOVE_OPENING. Renaming a constant does not change its string, so an edit must
 * update both the name and the value to keep them equal. Adding a switch needs a new constant here
 * and a fault constant with the matching suffix in the other class.
 */
package com.huawei.detectrepair.detectionengine.local;

/**
 * This class is used to define repair identifiers of properties all at once.
 */
public class LocalRepairIdConstants
{
    /**
     * REPAIR_ID_ENABLE_WLAN_IMPROVE_LOCATION_PRECISION
     */
    public static final String REPAIR_ID_ENABLE_WLAN_IMPROVE_LOCATION_PRECISION =
        "REPAIR_ID_ENABLE_WLAN_IMPROVE_LOCATION_PRECISION";

    /**
     * REPAIR_ID_DISABLE_WLAN_IMPROVE_LOCATION_PRECISION
     */
    public static final String REPAIR_ID_DISABLE_WLAN_IMPROVE_LOCATION_PRECISION =
        "REPAIR_ID_DISABLE_WLAN_IMPROVE_LOCATION_PRECISION";

    /**
     * REPAIR_ID_ENABLE_GNSS_IMPROVE_USER_EXPERIENCE
     */
    public static final String REPAIR_ID_ENABLE_GNSS_IMPROVE_USER_EXPERIENCE =
        "REPAIR_ID_ENABLE_GNSS_IMPROVE_USER_EXPERIENCE";

    /**
     * REPAIR_ID_DISABLE_GNSS_IMPROVE_USER_EXPERIENCE
     */
    public static final String REPAIR_ID_DISABLE_GNSS_IMPROVE_USER_EXPERIENCE =
        "REPAIR_ID_DISABLE_GNSS_IMPROVE_USER_EXPERIENCE";

    /**
     * REPAIR_ID_DISCONNECTED_NETWORK_WHILE_SLEEPING
     */
    public static final String REPAIR_ID_DISCONNECTED_NETWORK_WHILE_SLEEPING =
        "REPAIR_ID_DISCONNECTED_NETWORK_WHILE_SLEEPING";

    /**
     * REPAIR_ID_CONNECTED_NETWORK_WHILE_SLEEPING
     */
    public static final String REPAIR_ID_CONNECTED_NETWORK_WHILE_SLEEPING =
        "REPAIR_ID_CONNECTED_NETWORK_WHILE_SLEEPING";

    /**
     * REPAIR_ID_ENABLE_AUTOMATIC_SCREEN_ADJUSTMENT
     */
    public static final String REPAIR_ID_ENABLE_AUTOMATIC_SCREEN_ADJUSTMENT =
        "REPAIR_ID_ENABLE_AUTOMATIC_SCREEN_ADJUSTMENT";

    /**
     * REPAIR_ID_DISABLE_AUTOMATIC_SCREEN_ADJUSTMENT
     */
    public static final String REPAIR_ID_DISABLE_AUTOMATIC_SCREEN_ADJUSTMENT =
        "REPAIR_ID_DISABLE_AUTOMATIC_SCREEN_ADJUSTMENT";

    /**
     * REPAIR_ID_GLOVE_OPENING
     */
    public static final String REPAIR_ID_GLOVE_OPENING = "REPAIR_ID_GLOVE_OPENING";

    /**
     * REPAIR_ID_GLOVE_CLOSED
     */
    public static final String REPAIR_ID_GLOVE_CLOSED = "REPAIR_ID_GLOVE_CLOSED";

    /**
     * REPAIR_ID_DISABLE_ANTI_ACCIDENTAL_TOUCH
     */
    public static final String REPAIR_ID_DISABLE_ANTI_ACCIDENTAL_TOUCH = "REPAIR_ID_DISABLE_ANTI_ACCIDENTAL_TOUCH";

    /**
     * REPAIR_ID_ENABLE_ANTI_ACCIDENTAL_TOUCH
     */
    public static final String REPAIR_ID_ENABLE_ANTI_ACCIDENTAL_TOUCH = "REPAIR_ID_ENABLE_ANTI_ACCIDENTAL_TOUCH";

    /**
     * REPAIR_ID_DISABLE_WLAN_PLUS
     */
    public static final String REPAIR_ID_DISABLE_WLAN_PLUS = "REPAIR_ID_DISABLE_WLAN_PLUS";

    /**
     * REPAIR_ID_ENABLE_WLAN_PLUS
     */
    public static final String REPAIR_ID_ENABLE_WLAN_PLUS = "REPAIR_ID_ENABLE_WLAN_PLUS";

    /**
     * Private and empty, so the class only holds static strings and is never instantiated.
     */
    private LocalRepairIdConstants()
    {
    }
}
