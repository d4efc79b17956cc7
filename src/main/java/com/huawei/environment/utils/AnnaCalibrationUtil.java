/*
 * Binds the calibration interface to functions in the native anna-native-lib library, which is
 * loaded once when the class is first initialized. Every method is native except the
 * three-argument product choice, which returns 0 without calling native code; the Anna sensor path
 * uses the single-argument choice instead.
 */
package com.huawei.environment.utils;

import com.huawei.environment.IAmbientLightCalibration;

public class AnnaCalibrationUtil implements IAmbientLightCalibration {
    // Loads the 'anna-native-lib' library when the class is loaded.
    static {
        // If the library cannot be loaded, class initialization fails with UnsatisfiedLinkError,
        // so the executor cannot create this class without it.
        System.loadLibrary("anna-native-lib");
    }


    /**
     * 该接口用来导入配置文件数据到算法库里
     */
    @Override
    public native int doPiplineDataImport(String CpathName);

    /**
     * 该接口用来设置apk当前的模式
     */
    @Override
    public native int startOrStopApkModel(short imode);


    /**
     * 该接口用来选择算法产品
     */
    @Override
    public native int doPiplineChooseProduct(int prod_type);

    @Override
    public int doPiplineChooseProduct(int prod_type, String sati, int mipi) {
        return 0;
    }

    /**
     * 该接口用来设置当前rgb数据的阶段
     */
    @Override
    public native int doPiplinePhaseChoose(int icurphase);

    /**
     * 该接口用来获取当前阶段的显示图片信息
     */
    @Override
    public native int[] doPiplinePicInfoPull();


    /**
     * 该接口用来从设备节点获取RGB信息
     */
    public native String getRGBData(String path);


    /**
     * 该接口用来写NV命令
     */
    @Override
    public native int writeInArrayNVData(int[] ii, String str);


    /**
     * 该接口用来推送RGB数据进行校准
     */
    @Override
    public native int[] doPiplinePicAlsPush(int[] ii);

    @Override
    public native int[] doPiplinePicAlsPushFiveAndFour(int[] iii);

    /**
     * 该接口用来获取算法版本号
     */
    @Override
    public native int doPiplixneGetEdition();

    @Override
    public native int doPiplineModchoose(short imode);

}
