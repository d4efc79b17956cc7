/*
 * Declares the calls into one ambient light calibration algorithm, most returning an int and three
 * an int array; doPiplineChooseProduct has two overloads, the second adding an LCD type string and
 * a gamma mode.
 */
package com.huawei.environment;

/**
 * One ambient light calibration algorithm (a native library per sensor product).
 */
public interface IAmbientLightCalibration {
    int doPiplineDataImport(String path);

    int startOrStopApkModel(short mode);

    int doPiplineChooseProduct(int productType);

    int doPiplineChooseProduct(int productType, String lcdType, int gammaMode);

    int doPiplinePhaseChoose(int phase);

    int[] doPiplinePicInfoPull();

    int writeInArrayNVData(int[] data, String nodeName);

    int doPiplixneGetEdition();

    int doPiplineModchoose(short mode);

    int[] doPiplinePicAlsPush(int[] data);

    int[] doPiplinePicAlsPushFiveAndFour(int[] data);
}
