/*
 * Routes calibration calls to a native algorithm wrapper chosen by product type, and adds
 * file-path handling around it. setProType must run first: it creates targetCalibration, stores
 * the parameter entry for the Beijing and Elle paths, and resets the RGB data node and the NV node
 * to fixed sysfs paths. Each interface method then delegates to targetCalibration, while RGB reads
 * and the CSV copy go through the shared CalibrationDataUtil. A single static instance is shared
 * by all callers.
 */
package com.huawei.environment.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.environment.AmbientLigthConfig;
import com.huawei.environment.IAmbientLightCalibration;
import com.huawei.environment.entity.BeiJingALEntry;
import com.huawei.environment.entity.ShowPicInfo;

import java.io.File;

/**
 *  Typ:
 */

public class AmbientLightCalibrationExecutor implements IAmbientLightCalibration {

    private static final String TAG = "AmbientLightCalibrationExecutor";
    private CalibrationDataUtil calibrationDataUtil;
    private static AmbientLightCalibrationExecutor ambientLightCalibrationUtil;

    /**
     * Must be set by setProType before any delegated call.
     */
    private IAmbientLightCalibration targetCalibration;
    private String rgbDataPath;
    private String nvFileNodeName;
    private BeiJingALEntry beiJingAlEntry;

    /**
     * Lazily creates the shared instance under a class lock; the context passed on later calls is
     * ignored.
     */
    public static AmbientLightCalibrationExecutor getInstance(Context context) {
        synchronized (AmbientLightCalibrationExecutor.class) {
            if (ambientLightCalibrationUtil == null) {
                ambientLightCalibrationUtil = new AmbientLightCalibrationExecutor(context);
            }
        }
        return ambientLightCalibrationUtil;
    }

    private AmbientLightCalibrationExecutor(Context context) {
        calibrationDataUtil = CalibrationDataUtil.getInstance(context);
    }

    /**
     * 选择算法类型
     */
    public int setProType(AmbientLigthConfig.ProductType productType, Object... params) {
        // Stays -1 for the Elle and Beijing branches; that value later tells callers to choose the
        // product from the stored parameter entry instead of from a numeric type.
        int algorithmType = -1;
        switch (productType) {
            case ANNA_STK_32670:/*STK32670*/
                Log.i(TAG, "setProType: init ANNA_STK_32670");
                targetCalibration = new AnnaCalibrationUtil();
                algorithmType = 1;
                break;
            case ANNA_AMS_3701:/*ANNA AMS3701*/
                Log.i(TAG, "setProType: init ANNA_AMS_3701");
                targetCalibration = new AnnaCalibrationUtil();
                algorithmType = 2;
                break;
            // No break here: ELLE_AMS_3701 falls through to the ELLE_APDS_9253 branch and shares
            // its setup.
            case ELLE_AMS_3701:/*ELLE AMS3701*/
                Log.i(TAG, "setProType: init ELLE_AMS_3701");
            case ELLE_APDS_9253:/*ELLE 9253*/
                Log.i(TAG, "setProType: init ELLE_APDS_9253");
                // Only a BeiJingALEntry as the first parameter installs the algorithm; otherwise
                // targetCalibration keeps its previous value. An empty params array throws
                // ArrayIndexOutOfBoundsException.
                if (params[0] instanceof BeiJingALEntry) {
                    Log.d(TAG, "---------------------------");
                    beiJingAlEntry = (BeiJingALEntry) params[0];
                    targetCalibration = new ElleCalibrationUtil();
                }
                break;
            default://北京算法
                Log.i(TAG, "setProType: init beijing and all new products");
                Object param = params[0];
                if (param instanceof BeiJingALEntry) {
                    beiJingAlEntry = (BeiJingALEntry) param;
                    targetCalibration = new BeiJingCalibrationUtil();
                }
                break;
        }
        // Runs for every product type and overwrites any earlier custom paths, so setRgbDataPath
        // and setNvFileNodeName take effect only when called after setProType.
        rgbDataPath = "/sys/class/sensors/als_sensor/als_calibrate_under_tp";
        nvFileNodeName = "/sys/class/sensors/als_sensor/set_als_under_tp_calidata";
        calibrationDataUtil.setRgbDataFilePath(rgbDataPath);
        return algorithmType;
    }

    /**
     * 设置rgb的文件路径(设置rgb数据节点)
     */
    public void setRgbDataPath(String rgbDataPath) {
        calibrationDataUtil.setRgbDataFilePath(rgbDataPath);
    }

    /**
     * 设置nv文件节点
     */
    public void setNvFileNodeName(String nvFileNodeName) {
        this.nvFileNodeName = nvFileNodeName;
    }

    /**
     * 查询显示板参数
     */
    public ShowPicInfo getShowPicInfo() {
        // Native layout: index 0 is a status where 0 means success, and indexes 1 to 14 hold the
        // fields in the order assigned below. On any other status, or with fewer than 15 entries,
        // the returned object keeps all its fields at 0.
        int[] configInfo = doPiplinePicInfoPull();
        ShowPicInfo showPicInfo = new ShowPicInfo();
        if (configInfo[0] == 0 && configInfo.length >= 15) {
            showPicInfo.upLeft_x = configInfo[1];
            showPicInfo.upLeft_y = configInfo[2];
            showPicInfo.showRgb = configInfo[3];
            showPicInfo.backRgb = configInfo[4];
            showPicInfo.backLightLevel = configInfo[5];
            showPicInfo.height = configInfo[6];
            showPicInfo.width = configInfo[7];
            showPicInfo.showTime = configInfo[8];
            showPicInfo.readDelayTime = configInfo[9];
            showPicInfo.readTime = configInfo[10];
            showPicInfo.readPerDelay = configInfo[11];
            showPicInfo.sideFlag = configInfo[12];
            showPicInfo.sideRgb = configInfo[13];
            showPicInfo.sideWidth = configInfo[14];
        }
        return showPicInfo;
    }

    /**
     * 导入配置文件
     */
    public boolean importConfigFile(String path) {
        // Native code reports success as 0.
        int result = doPiplineDataImport(path);
        Log.i(TAG, "importConfigFile: " + result);
        return result == 0;
    }

    /**
     * 将数据拷贝至sdcard
     */
    public String copyToSDCard(int resourceId, String destDir) {
        // Any error, including resource or I/O failures, is swallowed and reported as an empty
        // string.
        try {
            return calibrationDataUtil.copyToSDCard(destDir, "data.csv", resourceId);
        } catch (Throwable throwable) {
            return "";
        }
    }

    /**
     * 写入nv数据
     */
    public int writeInArrayNVData(int[] data) {
        // Returns 1 as a failure code when no NV node is configured, without calling native code.
        if (TextUtils.isEmpty(nvFileNodeName)) {
            return 1;
        }
        return targetCalibration.writeInArrayNVData(data, nvFileNodeName);
    }

    /**
     * 删除csv配置文件
     */
    public void deletConfirmData(String path) {
        // Does nothing when the path does not exist.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }


    /********************************************** 以下均委托给具体的算法实现 *********************************************/
    @Override
    public int doPiplineDataImport(String path) {
        return targetCalibration.doPiplineDataImport(path);
    }

    @Override
    public int startOrStopApkModel(short flag) {
        return targetCalibration.startOrStopApkModel(flag);
    }

    @Override
    public int doPiplinePhaseChoose(int phase) {
        return targetCalibration.doPiplinePhaseChoose(phase);
    }

    @Override
    public int[] doPiplinePicInfoPull() {
        return targetCalibration.doPiplinePicInfoPull();
    }

    /**
     * 从设备节点获取RGB信息
     */
    public int[] getRGBData() {
        // Reads from the node last set on CalibrationDataUtil, which by default is the path set in
        // setProType.
        return calibrationDataUtil.getRGBData();
    }

    @Override
    public int writeInArrayNVData(int[] data, String filePath) {
        return targetCalibration.writeInArrayNVData(data, filePath);
    }

    /**
     * 获取算法版本号
     */
    @Override
    public int doPiplixneGetEdition() {
        return targetCalibration.doPiplixneGetEdition();
    }

    @Override
    public int doPiplineModchoose(short imode) {
        return targetCalibration.doPiplineModchoose(imode);
    }

    @Override
    public int[] doPiplinePicAlsPush(int[] data6) {
        return targetCalibration.doPiplinePicAlsPush(data6);
    }

    @Override
    public int[] doPiplinePicAlsPushFiveAndFour(int[] data6) {
        return targetCalibration.doPiplinePicAlsPushFiveAndFour(data6);
    }

    @Override
    public int doPiplineChooseProduct(int prod_type) {
        Log.d(TAG, "doPiplineChooseProduct111111111=" + prod_type);
        // -1 is the marker that setProType leaves for the Elle and Beijing paths; in that case the
        // three values from the stored entry are passed instead of a numeric type. For example, an
        // entry with proType 3 leads to doPiplineChooseProduct(3, lcdTypeStr, gammaMode).
        if (prod_type == -1) {
            Log.d(TAG, "beiJingAlEntry=" + beiJingAlEntry.toString());
            return targetCalibration.doPiplineChooseProduct(beiJingAlEntry.getProType(), beiJingAlEntry.getLcdTypeStr(), beiJingAlEntry.getGammaMode());
        }
        return targetCalibration.doPiplineChooseProduct(prod_type);
    }

    @Override
    public int doPiplineChooseProduct(int prod_type, String sati, int mipi) {
        Log.d(TAG, "doPiplineChooseProduct22222=" + prod_type + " lcdTypeStr=" + sati + " gammaMode=" + mipi);
        return targetCalibration.doPiplineChooseProduct(prod_type, sati, mipi);
    }

}
