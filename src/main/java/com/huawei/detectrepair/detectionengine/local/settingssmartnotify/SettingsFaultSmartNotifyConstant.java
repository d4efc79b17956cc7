package com.huawei.detectrepair.detectionengine.local.settingssmartnotify;

/**
 * This is a constant tool class that controls notifications
 */
public class SettingsFaultSmartNotifyConstant
{
    /**
     * Power saving mode: ON
     */
    public static final int POWER_SAVING_ON = 0;

    /**
     * Power saving mode: OFF
     */
    public static final int POWER_SAVING_OFF = 1;

    /**
     * switch state
     */
    public static final String SWITCH_STATE = "switch_state";

    /**
     * repaire suggest
     */
    public static final String REPAIR_SUGGEST = "Repaire_suggest";

    /**
     * ON is 0 and OFF is 1, the reverse of a usual boolean flag. Keys must be used with their
     * exact spelling and case.
     */
    private SettingsFaultSmartNotifyConstant()
    {
    }
}
