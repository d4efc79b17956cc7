/*
 * Reports the current detection mode as a numeric string code. It checks lock detection first,
 * then repair mode, then whether the current user is the owner, and falls back to "0".
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.LockDetection;

public class TestModeUtil {

    private static final String UNKNOW_MODE = "0";
    private static final String MAIN_USER_MODE = "1";
    private static final String REPAIR_MODE = "2";
    private static final String LOCK_DETECTION_MODE = "3";

    private TestModeUtil() {
    }

    /**
     * 检测模式说明：
     * 0:未知模式
     * 1:主用户环境
     * 2:维修模式
     * 3:锁定检测模式
     *
     * @return testMODE
     */
    public static String getTestMode() {
        // The order of checks sets priority: a device in lock detection and repair mode at once
        // reports "3", not "2".
        if (LockDetection.getIsLockDetection()) {
            return LOCK_DETECTION_MODE;
        }
        if (CommonUtils.isRepairMode()){
            return REPAIR_MODE;
        }
        if (Utils.isOwnerUser()){
            return MAIN_USER_MODE;
        }
        return UNKNOW_MODE;
    }
}
