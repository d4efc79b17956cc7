package com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.consts;

/**
 * Description: Chart icon information quick query command value.
 */
public class ChartConstants {
    /**
     * Constructor.
     */
    private ChartConstants() {

    }

    /**
     * Hour slots run 1..24 as in DayData, and slot 24 is drawn as hour 0.
     */
    public static final int HOUR_24 = 24;
    public static final int MORNING_INDEX = 6;
    public static final int NOON_INDEX = 12;
    public static final int NIGHT_INDEX = 18;
    public static final int MID_NIGHT_INDEX_1 = 1;
    public static final int MID_NIGHT_INDEX_2 = 24;

    // Threshold of contact loss count.
    public static final int CONTACT_LOSS_THRESHOLD = 2;
}
