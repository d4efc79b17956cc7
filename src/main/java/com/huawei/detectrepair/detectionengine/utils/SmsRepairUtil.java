/*
 * Reads the system property naming the default SMS app package, and falls back to com.android.mms
 * when that property is unset.
 */
package com.huawei.detectrepair.detectionengine.utils;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * short message util
 *
 */
public class SmsRepairUtil {
    private static final String HW_SUPPORT_SMS = "ro.config.default_sms_app";
    private static final String DEFAULT_SMS_PKG_NAME = "com.android.mms";

    private SmsRepairUtil() {
    }

    /**
     * getSmsPkgName
     *
     * @return smsPkgName
     */
    public static String getSmsPkgName() {
        return SystemPropertiesEx.get(HW_SUPPORT_SMS, DEFAULT_SMS_PKG_NAME);
    }
}
