/*
 * Holds constants shared by the stability detection: fault levels 0 to 5, day windows, time-unit
 * factors, suggestion ids and attribute codes. The class cannot be instantiated.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability.model;

/**
 * fault detection's configuration
 */
public class FaultConfig {
    /**
     * fault levels
     */
    public static final int LEVEL0 = 0;
    public static final int LEVEL1 = 1;
    public static final int LEVEL2 = 2;
    public static final int LEVEL3 = 3;
    public static final int LEVEL4 = 4;
    public static final int LEVEL5 = 5;

    public static final int ONE_MONTH = 30;
    public static final int TWO_WEEK = 14;

    /**
     * Day counts compared against getCurrentDayDiff in WeightAlgorithm; THREE_MONTH is also the
     * fixed density divisor when no update or reset time is known.
     */
    public static final int THREE_MONTH = 90;
    public static final int SIX_MONTH = 180;
    public static final int THRESHOLD = 5;

    /**
     * WeightAlgorithm multiplies MINUTE × MINUTE × MILLISECOND = 3,600,000 to turn milliseconds
     * into hours.
     */
    public static final long SECOND = 60L;
    public static final long MINUTE = 60L;
    public static final long HOUR = 24L;
    public static final long THOUSAND_HOUR = 1000L;
    public static final long MILLISECOND = 1000L;

    public static final String SUGGESTION_REPAIRED = "501000000";
    public static final String SUGGESTION_NOCARE = "501000001";
    /**
     * WeightAlgorithm parses these codes to int and multiplies the result by them.
     */
    public static final String UNSURE = "0";
    public static final String HARDWARE = "-1";
    public static final String SOFTWARE = "1";
    /**
     * 24 × 30 = 720.
     */
    public static final int UNUSED_TIME_UNIT = 24 * 30;

    private FaultConfig() {
    }
}
