package com.huawei.environment;

/**
 * Settings of the under-screen ambient light calibration: the sensor product, the calibration
 * length and the state of one calibration phase.
 */
public final class AmbientLigthConfig {
    /**
     * Holds only the enums below and is never instantiated.
     */
    private AmbientLigthConfig() {
    }

    /**
     * The light sensor and algorithm of the device.
     */
    public enum ProductType {
        NONE,
        ALL_PRODUCTS,
        ANNA_STK_32670,
        ANNA_AMS_3701,
        ELLE_AMS_3701,
        ELLE_APDS_9253
    }

    /**
     * How long the calibration runs.
     */
    public enum TimeType {
        /**
         * The only calibration length on offer.
         */
        TIME_30S
    }

    /**
     * State of one calibration phase.
     */
    public enum CalibrationSate {
        SUCCESSED,
        ERRO,
        CONTINUE
    }
}
