/*
 * Sets a light's brightness through a JNI method, loading the native library once at class
 * initialization and returning -1 instead of throwing when the native method cannot be linked.
 */
package com.huawei.detectrepair;

import android.util.Log;

public class MMITestManager {
    private static final String TAG = "MMITestManager";

    private static native int native_setLightBrightness(int light, int brightness);

    static {
        try {
            System.loadLibrary("HwRepairMMI_jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "load HwRepairMMI_jni fail!");
        }
    }

    public static int setLightBrightness(int light, int value) {
        int brightness = -1;
        try {
            brightness = native_setLightBrightness(light, value);
        } catch (UnsatisfiedLinkError e) {
            Log.d(TAG, "brightness error");
        }
        return brightness;
    }

}
