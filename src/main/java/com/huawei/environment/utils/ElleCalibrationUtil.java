/*
 * Declares the ambient light calibration interface methods as native functions, so each call runs
 * in the elle-native-lib library.
 */
package com.huawei.environment.utils;

import com.huawei.environment.IAmbientLightCalibration;

public class ElleCalibrationUtil implements IAmbientLightCalibration {

    static {
        // Runs once at class initialization, before any native method can be called; if the
        // library cannot be loaded, initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("elle-native-lib");
    }

    @Override
    public native int doPiplixneGetEdition();

    @Override
    public native int startOrStopApkModel(short calibrationType);

    @Override
    public native int doPiplinePhaseChoose(int phaseType);

    @Override
    public native int doPiplineModchoose(short calibrationModel);

    @Override
    public native int[] doPiplinePicAlsPush(int rgbWCData[]);

    @Override
    public native int[] doPiplinePicInfoPull();

    @Override
    public native int writeInArrayNVData(int[] rgbData, String jsonStr);

    public native String getRGBData(String path);

    @Override
    public native int doPiplineChooseProduct(int getHardwareId);

    @Override
    public native int doPiplineChooseProduct(int getRuntimeId, String absolutePath, int backLightId);

    @Override
    public native int[] doPiplinePicAlsPushFiveAndFour(int[] MatrixAndLux);

    @Override
    public native int doPiplineDataImport(String defaultPath);
}
