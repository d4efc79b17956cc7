package com.huawei.hwdetectrepair.commonlibrary.base;

/**
 *
 * 来源
 *
 */

public interface DetectionInterface {
    // 自检
    int SELF_DETECTION_TYPE = 0;
    // 远程检测
    int REMOTE_DETECTION_TYPE = 1;
    // 边充边玩检测
    int SIDE_DETECTION_TYPE = 2;
    // 温馨提醒数据上报
    int SMART_NOTIFY_DETECTION_TYPE = 3;

}
