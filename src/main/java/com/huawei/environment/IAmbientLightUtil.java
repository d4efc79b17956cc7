package com.huawei.environment;

/**
 * Runs an ambient light calibration and writes its result to the sensor's NV data.
 */
public interface IAmbientLightUtil {
    void start(String path, AmbientLigthConfig.TimeType timeType);

    void stop();

    /**
     * Returns whether writing the data to the named NV node succeeded.
     */
    boolean writeNVData(int[] data, String nodeName);

    void registCalibrationStateCallBack(ICalibrationResultCallback callback);
}
