/*
 * Holds a process-wide terms on/off flag in a static field and reports whether the keyguard is
 * currently locked.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.app.KeyguardManager;
import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Utils;

/**
 * 手机信息
 */
public class PhoneInfoUtils {
    private static final String TAG = "PhoneInfoUtils";

    /**
     * 条款状态开关
     * true 打开
     * false 关闭
     */
    private static boolean sIsTermsStatusTrue = false;

    private PhoneInfoUtils() {
    }

    /**
     * 获取条款状态开关状态
     *
     * @return 条款状态开关状态
     */
    public static boolean isTermsStatusTrue() {
        return sIsTermsStatusTrue;
    }

    /**
     * 设置条款状态开关状态
     *
     * @param isTermsStatusTrue 条款状态开关状态
     */
    public static void setTermsStatus(boolean isTermsStatusTrue) {
        // The flag lives only in memory, so it resets to false when the process restarts.
        sIsTermsStatusTrue = isTermsStatusTrue;
    }


    /**
     * 判断屏幕是否锁屏
     * @param context 上下文
     */
    public static boolean hasScreenLocked(Context context){
        // The service is null when it is missing or is not a KeyguardManager.
        KeyguardManager keyguard = Utils.safeTypeConvert(context.getSystemService(Context.KEYGUARD_SERVICE), KeyguardManager.class).orElse(null);
        if(keyguard != null){
            // True while the keyguard is showing or the device is locked.
            return keyguard.isKeyguardLocked();
        }
        // If no keyguard service is available, the screen is reported as unlocked.
        return false;
    }
}
