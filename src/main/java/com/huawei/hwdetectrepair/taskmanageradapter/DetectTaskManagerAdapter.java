/*
 * Supplies the detection engine's own DetectTaskManager singleton as a DetectInterface; the
 * isSupportLiveServer argument does not affect the result.
 */
package com.huawei.hwdetectrepair.taskmanageradapter;

import com.huawei.hwdetectrepair.detectrepairlib.common.DetectInterface;

/**
 * <DetectTaskManagerAdapter>
 */
public class DetectTaskManagerAdapter {
    /**
     * {@code getTaskManager}
     */
    public DetectInterface getTaskManager(boolean isSupportLiveServer) {
        return com.huawei.detectrepair.detectionengine.manager.DetectTaskManager.getInstance();
    }
}
