/*
 * Drives a multi-phase ambient light sensor calibration and reports progress through
 * ICalibrationResultCallback. The caller registers a callback, sets the product type, then calls
 * start, which imports the CSV configuration, sets the timing mode, enables APK mode and enters
 * phase 1. For each phase, native picture info sets the block to show, the backlight and the read
 * schedule; a Handler runnable then reads RGB samples, pushes them to the algorithm, and either
 * repeats, advances or stops. Phase results are merged into finalResult, which is delivered after
 * phase 5.
 */
package com.huawei.environment.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.environment.AmbientLigthConfig;
import com.huawei.environment.IAmbientLightUtil;
import com.huawei.environment.ICalibrationResultCallback;
import com.huawei.environment.R;
import com.huawei.environment.entity.ShowPicInfo;

import java.io.File;
import java.util.Arrays;

/**
 * 提供外部调用的环境光校准算法接口类
 */

public class AmbientLightUtil implements IAmbientLightUtil {
    static String TAG = "QYF_AmbientLightUtil";

    private int currentScence;
    /**
     * Index in finalResult where the phase 5 data starts; it is set when phase 4 succeeds.
     */
    private int scence4Len = 0;
    private boolean isChoseScence = false;

    /**
     * Read schedule copied from the latest picture info: the delay before the first read, the
     * delay between reads, and the number of reads left.
     */
    private long firstDelay;
    private long perDelay;
    private int recoderTimes;
    private String csvDataPath;
    private AmbientLigthConfig.TimeType timeType;
    private int algorithmType;

    /**
     * Collects calibration values from phases 2 to 5; slots 0 to 3 are fixed, so phases 4 and 5
     * together fit at most 111 values.
     */
    private int[] finalResult = new int[115];

    private AmbientLightCalibrationExecutor ambientLightCalibrationExecutor;

    private AmbientLigthConfig.ProductType productType = AmbientLigthConfig.ProductType.NONE;

    private static AmbientLightUtil ambientLightUtil;
    private ICalibrationResultCallback calibrationResultCallback;

    private AmbientLightUtil(Context context) {
        ambientLightCalibrationExecutor = AmbientLightCalibrationExecutor.getInstance(context);
    }

    public static AmbientLightUtil getInstance(Context context) {
        synchronized (AmbientLightUtil.class) {
            if (ambientLightUtil == null) {
                ambientLightUtil = new AmbientLightUtil(context);
            }
        }
        return ambientLightUtil;
    }

    /**
     * 选择算法类型
     */
    public void setProductType(AmbientLigthConfig.ProductType productType, Object... param) {
        this.productType = productType;
        algorithmType = ambientLightCalibrationExecutor.setProType(this.productType, param);
    }

    /**
     * 拷贝CSV数据到SDCard
     */
    public String copyCSVData2Sdcard(String path) {
        return copyCSVData2Sdcard(R.raw.pipline_test_elle_70s, path);
    }

    private String copyCSVData2Sdcard(int sourceId, String destDir) {
        return ambientLightCalibrationExecutor.copyToSDCard(sourceId, destDir);
    }

    /**
     * 开始校准
     */
    @Override
    public void start(String path, AmbientLigthConfig.TimeType timeType) {
        // Both checks throw NullPointerException, so a callback and a product type must be set
        // before start.
        if (calibrationResultCallback == null) {
            throw new NullPointerException("calibrationResultCallback == null," +
                    "you should call method AmbientLightUtil.registCalibrationStateCallBack() first");
        }

        if (productType == AmbientLigthConfig.ProductType.NONE) {
            throw new NullPointerException("calibrationResultCallback == null," +
                    "you should call method AmbientLightUtil.setProductType() before");
        }

        //第一步，选择算法
        if (algorithmType == -1) {
            Log.i(TAG, "start: 选择对应产品");
            // For the Elle and Beijing paths, the product is chosen before the import, using the
            // stored parameter entry; the Anna path chooses it only after a successful import.
            ambientLightCalibrationExecutor.doPiplineChooseProduct(algorithmType);
        }

        //第二步，导入配置文件
        boolean result = ambientLightCalibrationExecutor.importConfigFile(path);
        // For the -1 path the callback always receives true, and the run continues even if the
        // import fails; for the Anna path a failed import is reported and stops the run.
        calibrationResultCallback.onPostImportCSVResult(algorithmType == -1 ? true : result);

        Log.i(TAG, "start: 导入配置文件");
        if (!result && algorithmType != -1) {
            stop();
            return;
        }

        if (algorithmType != -1) {
            Log.i(TAG, "start: 选择对应产品");
            ambientLightCalibrationExecutor.doPiplineChooseProduct(algorithmType);
        }

        csvDataPath = path;

        //第三步，设置校准时长
        if (timeType == AmbientLigthConfig.TimeType.TIME_30S) {
            ambientLightCalibrationExecutor.doPiplineModchoose((short) 1);
        } else {
            ambientLightCalibrationExecutor.doPiplineModchoose((short) 0);
        }
        Log.i(TAG, "start: 设置校准时长");
        isChoseScence = true;
        this.timeType = timeType;
        // Reset to 0 because refreshViewWithShowPicInfo(true) increments it, so the run begins at
        // phase 1.
        currentScence = 0;
        //第四步，启动apk模式
        ambientLightCalibrationExecutor.startOrStopApkModel((short) 1);
        //第五步，启动界面刷新
        refreshViewWithShowPicInfo(true);
    }

    /**
     * 刷新显示参数
     */
    private void refreshViewWithShowPicInfo(boolean isNext) {
        boolean needRefresh = false;
        // 进入下一个环节
        if (isNext) {
            // Advancing re-selects the product for the Anna types before choosing the phase; the
            // native phase choice must return 0, otherwise the run stops after reporting the
            // failure.
            currentScence++;
            if (algorithmType != -1) {
                ambientLightCalibrationExecutor.doPiplineChooseProduct(algorithmType);
            }
            needRefresh = ambientLightCalibrationExecutor.doPiplinePhaseChoose(currentScence) == 0;
            Log.i(TAG, "refreshViewWithShowPicInfo: 选择环节");
            calibrationResultCallback.onPostLinkSelectionResult(currentScence, needRefresh);
            if (!needRefresh) {
                stop();
                return;
            }
        }
        // With isNext false the same phase is refreshed: picture info is pulled again and reads
        // are rescheduled without advancing.
        ShowPicInfo picInfo = ambientLightCalibrationExecutor.getShowPicInfo();
        firstDelay = picInfo.readDelayTime;
        perDelay = picInfo.readPerDelay;
        recoderTimes = picInfo.readTime;
        //更新显示区域
        calibrationResultCallback.onUpdateBlockPosition(picInfo);
        //更新屏幕亮度
        calibrationResultCallback.onUpdateCurrentBrightnessLevel(picInfo.backLightLevel);
        Log.i(TAG, "refreshViewWithShowPicInfo: " + recoderTimes + "   " + currentScence + "   " + timeType);
        // Removing pending callbacks first leaves one read queued. In 30-second mode, phases 1 and
        // 4 get one forced read when native code reports 0 reads; any other count of 0 or below
        // schedules nothing.
        if (recoderTimes > 0) {
            calibrationHandler.removeCallbacks(calibrationRunnable);
            calibrationHandler.postDelayed(calibrationRunnable, firstDelay);
        } else if (timeType == AmbientLigthConfig.TimeType.TIME_30S) {
            if ((currentScence == 1 || currentScence == 4) && recoderTimes == 0) {
                recoderTimes = 1;
                calibrationHandler.removeCallbacks(calibrationRunnable);
                calibrationHandler.postDelayed(calibrationRunnable, firstDelay);
            }
        } else {
            Log.i(TAG, "refreshViewWithShowPicInfo: 算法次数异常");
        }
    }

    /**
     * 设置RGB的数据节点
     */
    public void setRGBPath(String rgbPath) {
        ambientLightCalibrationExecutor.setRgbDataPath(rgbPath);
    }

    /**
     * 设置NV文件节点
     */
    public void setNVPath(String nvPath) {
        ambientLightCalibrationExecutor.setNvFileNodeName(nvPath);
    }

    /**
     * 停止一次校准
     */
    @Override
    public void stop() {
        // Cancels pending reads and deletes the imported CSV file; it is also called after each
        // successful phase, so later phases run without that file.
        if (calibrationHandler != null && calibrationRunnable != null) {
            calibrationHandler.removeCallbacks(calibrationRunnable);
        }
        if (!TextUtils.isEmpty(csvDataPath) && ambientLightCalibrationExecutor != null) {
            File file = new File(csvDataPath);
            if (file.exists()) {
                ambientLightCalibrationExecutor.deletConfirmData(csvDataPath);
            }
        }
    }

    /**
     * 写入NV文件
     */
    @Override
    public boolean writeNVData(int[] data, String nodeName) {
        boolean result;
        // An empty node name falls back to the node stored in the executor, which returns 1
        // (failure) when none is set; any nonzero native result gives false.
        if (TextUtils.isEmpty(nodeName)) {
            result = ambientLightCalibrationExecutor.writeInArrayNVData(data) == 0;
        } else {
            result = ambientLightCalibrationExecutor.writeInArrayNVData(data, nodeName) == 0;
        }
        return result;
    }

    /**
     * 注册返回的监听
     */
    @Override
    public void registCalibrationStateCallBack(ICalibrationResultCallback calibrationResultCallback) {
        this.calibrationResultCallback = calibrationResultCallback;
    }

    /**
     * 释放资源
     */
    public void releaseSrc() {
        calibrationHandler.removeCallbacks(calibrationRunnable);
    }

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this object, and the runnable runs on that thread.
     */
    private Handler calibrationHandler = new Handler();
    private Runnable calibrationRunnable = new Runnable() {
        @Override
        public void run() {
            // A null read reports an RGB data problem with true and ends the run.
            int[] data = ambientLightCalibrationExecutor.getRGBData();
            if (data == null) {
                calibrationResultCallback.onPostRGBDataState(true);
                stop();
                return;
            }
            // Phases 4 and 5 use a separate native push. Once the read count reaches 0, the
            // phase's picture info is pulled again instead of pushing.
            if (recoderTimes > 0) {
                int[] result;
                if (currentScence == 4 || currentScence == 5) {
                    result = ambientLightCalibrationExecutor.doPiplinePicAlsPushFiveAndFour(data);
                } else {
                    result = ambientLightCalibrationExecutor.doPiplinePicAlsPush(data);
                }
                dealPullMsg(result);
            } else {
                refreshViewWithShowPicInfo(false);
            }
        }
    };

    /**
     * 处理每一个环节校准后所返回的数据
     */
    private void dealPullMsg(int[] result) {
        // result[0] is the native status: 1 means the phase is done, 2 means it failed, and any
        // other value means more reads are needed. For phases 4 and 5, result[1] is the count of
        // values that follow from result[2].
        if (result[0] == 1) {
            //当前环节校准成功
            stop();
            //通知上层，局部数据获取结束
            calibrationResultCallback.onPostSingleCalibrationState(currentScence, AmbientLigthConfig.CalibrationSate.SUCCESSED, result);
            // Phase 1 stores nothing; phases 2 and 3 each contribute two values, at fixed slots
            // 0-1 and 2-3.
            if (currentScence == 2) {
                finalResult[0] = result[2];
                finalResult[1] = result[3];
            } else if (currentScence == 3) {
                finalResult[2] = result[2];
                finalResult[3] = result[3];
            } else if (currentScence == 4) {
                // Example: if phase 4 returns result[1] = 10, its values fill finalResult[4..13]
                // and scence4Len becomes 14, so the phase 5 values start at index 14.
                for (int i = 0; i < result[1]; i++) {
                    finalResult[i + 4] = result[i + 2];
                }
                scence4Len = result[1] + 4;
                Log.d(TAG, "scence4Len*4=" + scence4Len);
                Log.d(TAG, "result1=" + result[1]);
                Log.d(TAG, "result2=" + result.length);
            } else if (currentScence == 5) {
                Log.d(TAG, "scence4Len*5=" + scence4Len);
                Log.d(TAG, "result3=" + result[1]);
                Log.d(TAG, "result4=" + result.length);
                for (int i = 0; i < result[1]; i++) {
                    finalResult[i + scence4Len] = result[i + 2];
                }
            }
            if (currentScence == 5) {
                // Brightness -1 tells the UI that the sequence has ended; the failure branch sends
                // it too.
                calibrationResultCallback.onUpdateCurrentBrightnessLevel(-1);
                calibrationResultCallback.onPostFinalCalibrationResult(finalResult);
                Log.i(TAG, "finalResult=" + Arrays.toString(finalResult));
            } else if (currentScence < 5) {
                isChoseScence = true;
                refreshViewWithShowPicInfo(true);
            }
        } else if (result[0] == 2) {
            //失败了
            stop();
            Log.i(TAG, "校验失败 " + currentScence);
            calibrationResultCallback.onUpdateCurrentBrightnessLevel(-1);
            calibrationResultCallback.onPostSingleCalibrationState(currentScence, AmbientLigthConfig.CalibrationSate.ERRO, result);
        } else {
            //通知上层，局部数据获取仍然处于进度中
            isChoseScence = false;
            calibrationResultCallback.onPostSingleCalibrationState(currentScence, AmbientLigthConfig.CalibrationSate.CONTINUE, result);
            //再获取
            recoderTimes--;
            // Each CONTINUE uses up one read and queues the next one after perDelay.
            calibrationHandler.postDelayed(calibrationRunnable, perDelay);
        }
    }
}
