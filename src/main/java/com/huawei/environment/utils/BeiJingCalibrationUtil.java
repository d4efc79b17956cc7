/*
 * Binds the calibration interface to the native beijing-native-lib library, which is loaded once
 * at class initialization. Every method is native except the single-argument product choice, which
 * only logs and returns 0; the executor reaches the three-argument native version with the stored
 * parameter entry.
 */
package com.huawei.environment.utils;

import android.util.Log;

import com.huawei.environment.IAmbientLightCalibration;

public class BeiJingCalibrationUtil implements IAmbientLightCalibration {
    // Loads the 'beijing-native-lib' library when the class is loaded.
    static {
        System.loadLibrary("beijing-native-lib");
    }

    /**
     * 该接口用来导入配置文件数据到算法库里
     */
    public native int doPiplineDataImport(String CpathName);

    /**
     * 该接口用来设置apk当前的模式
     */
    public native int startOrStopApkModel(short imode);


    /**
     * 该接口用来选择算法产品
     */
    @Override
    public int doPiplineChooseProduct(int prod_type) {
        Log.i("QHJHJHJH", "doPiplineChooseProduct: ");
        // Returning 0 reports success without calling native code.
        return 0;
    }

    public native int doPiplineChooseProduct(int prod_type, String sati, int mipi);

    /**
     * 该接口用来设置当前rgb数据的阶段
     */
    public native int doPiplinePhaseChoose(int icurphase);

    /**
     * 该接口用来获取当前阶段的显示图片信息
     */
    public native int[] doPiplinePicInfoPull();


    /**
     * 该接口用来从设备节点获取RGB信息
     */
    public native String getRGBData(String path);


    /**
     * 该接口用来写NV命令
     */
    public native int writeInArrayNVData(int[] ii, String str);


    /**
     * 该接口用来推送RGB数据进行校准
     */
    public native int[] doPiplinePicAlsPush(int[] ii);

    @Override
    public native int[] doPiplinePicAlsPushFiveAndFour(int[] iii);

    /**
     * 该接口用来获取算法版本号
     */
    public native int doPiplixneGetEdition();

    /**
     * 该接口用来设置算法中校准时间
     */
    @Override
    public native int doPiplineModchoose(short imode);

    /**
     * Native method outside the calibration interface, so it can be reached only through a
     * BeiJingCalibrationUtil reference.
     */
    public native int updateBrightnessValue(int ribiglivel);
}
