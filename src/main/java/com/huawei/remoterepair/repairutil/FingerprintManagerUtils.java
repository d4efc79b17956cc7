/*
 * Reports fingerprint support from a front-fingerprint navigation system property and, from system
 * version 9.0.0 up, also from FingerprintManagerEx in-screen queries; it holds no state and has a
 * private constructor.
 */
package com.huawei.remoterepair.repairutil;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;

import huawei.android.hardware.fingerprint.FingerprintManagerEx;

/**
 * 指纹管理工具函数
 *
 */
public class FingerprintManagerUtils {
    private static final String FRONT_FP_NAVI = "ro.config.hw_front_fp_navi";

    private static final int INVALID_VALUE = -1;

    private FingerprintManagerUtils() {

    }

    /**
     * check whether it is support fingerprint
     *
     * @return true support fingerprint, false not support
     */
    public static boolean isSupportFingerprint() {
        boolean isSupport = false;
        int compareVersion = CompareVersionUtil.compareVersion(CommonUtils.getAndroidVersion(),
                "9.0.0");
        // Any result other than -1 means 9.0.0 or higher.
        if (compareVersion != INVALID_VALUE) {
            // An in-screen sensor counts only when dual fingerprint is not supported.
            boolean isHasFpInScreen = !FingerprintManagerEx.isSupportDualFingerprint()
                    && FingerprintManagerEx.hasFingerprintInScreen();
            isSupport = SystemPropertiesEx.getBoolean(FRONT_FP_NAVI, false) || isHasFpInScreen;
        } else {
            // Below 9.0.0 only the system property decides.
            isSupport = SystemPropertiesEx.getBoolean(FRONT_FP_NAVI, false);
        }
        return isSupport;
    }
}
