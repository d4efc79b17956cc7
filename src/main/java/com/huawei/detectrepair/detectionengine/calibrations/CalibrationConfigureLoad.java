package com.huawei.detectrepair.detectionengine.calibrations;

import java.util.ArrayList;

/**
 * 异步读取校准项目回调接口
 *
 */
public interface CalibrationConfigureLoad {
    /**
     * 读取回调函数
     *
     * @param calibrationItems 校准项列表
     */
    void onLoadComplete(ArrayList<CalibrationInfo> calibrationItems);
}
