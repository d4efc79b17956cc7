package com.huawei.detectrepair.detectionengine.calibrations;

import java.util.HashMap;

/**
 * The type Calibration info.
 *
 */
public class CalibrationInfo {
    private String mCalibrationName;
    private HashMap<String, String> mExtraMap = new HashMap<>();

    /**
     * Gets the value of mCalibrationName.
     *
     * @return name of mCalibrationName
     */
    public String getName() {
        return mCalibrationName;
    }

    /**
     * Sets the value of mCalibrationName.
     *
     * @param name the String to set
     */
    public void setCalibrationName(String name) {
        mCalibrationName = name;
    }

    /**
     * Put tof calibration extra key/value
     *
     * @param key   extra key
     * @param value extra value
     */
    public void putExtra(String key, String value) {
        mExtraMap.put(key, value);
    }

    /**
     * To get the ToF configuration
     *
     * @param key extra key
     * @return string value
     */
    public String getExtra(String key) {
        // A missing key returns "" rather than null, so checks such as "1".equals(...) are simply
        // false.
        return mExtraMap.getOrDefault(key, "");
    }

    /**
     * Returns the live map. Writing into it changes this item, and copyCalibrationList relies on
     * that to fill copies.
     */
    public HashMap<String, String> getExtraMap() {
        return mExtraMap;
    }
}
