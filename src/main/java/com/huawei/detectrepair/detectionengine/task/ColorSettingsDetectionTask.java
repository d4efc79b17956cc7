/*
 * Runs the colour settings check with the context, the detect flag and the name "ColorSettings".
 * It then returns a record whose status is always set to 2.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.display.ColorSettingsDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * 功能描述<br>
 * 颜色设置检测<br>
 */
public class ColorSettingsDetectionTask extends DetectionTask {

    /**
     * ColorSettingsDetectionTask 构造方法
     *
     * @param context    上下文
     * @param moduleName 模块名称
     * @param detectFlag 检测类型
     */
    public ColorSettingsDetectionTask(Context context, String moduleName, int detectFlag) {
        super(context, moduleName, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord record = new ResultRecord(getTaskId());
        ColorSettingsDetection colorSettingsDetection = new ColorSettingsDetection();
        colorSettingsDetection.startCheck(mContext, mDetectFlag, "ColorSettings");
        // The status is set after startCheck returns and does not depend on what the check found.
        record.setStatus(2);
        return record;
    }
}
