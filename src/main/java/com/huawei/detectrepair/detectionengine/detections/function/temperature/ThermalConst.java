package com.huawei.detectrepair.detectionengine.detections.function.temperature;

import java.util.ArrayList;
import java.util.List;

/**
 * Const while thermal detect.
 *
 */
public class ThermalConst {
    /**
     * Env temp threshold.
     */
    public static final int ENV_TEMP_THRESHOLD = 35;

    /**
     * At the max value of warm degree.
     */
    public static final int TEMP_WARM_MAX = 40;

    /**
     * At the max value of hot degree.
     */
    public static final int TEMP_HOT_MAX = 43;

    /**
     * At the comfort of thermal degree.
     */
    public static final int TEMP_COMFORT_DEFAULT = 35;

    /**
     * At the min value of comfort degree.
     */
    public static final int TEMP_COMFORT_MIN = 34;

    /**
     * At the max value of comfort degree.
     */
    public static final int TEMP_COMFORT_MAX = 37;

    /**
     * ThermalDegree enums: comfort, warm, hot and scald.
     */
    public enum ThermalDegree {
        /**
         * Comfort temp degree.
         */
        COMFORT(0),

        /**
         * Warm temp degree.
         */
        WARM(1),

        /**
         * Hot temp degree.
         */
        HOT(2),

        /**
         * Scald temp degree.
         */
        SCALD(3);

        /**
         * Severity code. It rises with the degree, from COMFORT 0 to SCALD 3, and matches the
         * declaration order.
         */
        private int mDegree;

        ThermalDegree(int degree) {
            mDegree = degree;
        }

        /**
         * get mDegree.
         *
         * @return current degree in ThermalDegree
         */
        public int getThermalDegree() {
            return mDegree;
        }
    }

    /**
     * Special packages names.
     */
    public static final List<String> SPECIAL_PACKAGES = new ArrayList<>(3);


    /**
     * Camera model for photo in portrait mode.
     */
    public static final int CAMERA_MODEL_PORTRAIT = 5;

    /**
     * camera model for video recording in Portrait mode.
     */
    public static final int CAMERA_MODEL_PORTRAIT_RECORD = 6;

    /**
     * camera model Large Aperture photo.
     */
    public static final int CAMERA_MODEL_LARGE_APERTURE_PHOTO = 11;

    /**
     * camera model for video recording in Large Aperture mode.
     */
    public static final int CAMERA_MODEL_LARGE_APERTURE_RECORD = 12;

    /**
     * Camera models.
     */
    public static final List<Integer> LIST_CAMERA_MODELS = new ArrayList<Integer>() {
        {
            // Filled once when the class is initialized. The list remains public and mutable.
            add(CAMERA_MODEL_PORTRAIT);
            add(CAMERA_MODEL_PORTRAIT_RECORD);
            add(CAMERA_MODEL_LARGE_APERTURE_PHOTO);
            add(CAMERA_MODEL_LARGE_APERTURE_RECORD);
        }
    };

    /**
     * Shell frame temperature path.
     */
    public static final String SYS_CLASS_HW_THERMAL_TEMP_SHELL_FRAME_TEMP = "/sys/class/hw_thermal/temp/shell_frame/temp";

    /**
     * Init Thermal gap.
     */
    public static final int THERMAL_GAP_INIT = 1;

    /**
     * Thermal gap.
     */
    public static final int THERMAL_GAP = 3;

    /**
     * Total Thermal gap.
     */
    public static final int THERMAL_GAP_TOTAL = 9;

    static {
        // Runs once when the class is initialized. The initial capacity of 3 matches these three
        // entries.
        SPECIAL_PACKAGES.add("com.huawei.hwdetectrepair");
        SPECIAL_PACKAGES.add("com.huawei.phoneservice");
        SPECIAL_PACKAGES.add("com.huawei.android.launcher");
    }

    /**
     * Holds constants only; the private constructor prevents instances.
     */
    private ThermalConst() {
    }
}
