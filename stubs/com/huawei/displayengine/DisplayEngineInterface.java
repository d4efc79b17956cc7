package com.huawei.displayengine;

import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * Stand-in for the vendor's display engine (screen calibration, scenes and effects of the device's
 * display chip). Off a device there is no display engine: no feature is supported (0) and every
 * call fails with -1, so callers ignore the out data.
 */
public class DisplayEngineInterface {
    private static final int NOT_SUPPORTED = 0;

    private static final int RESULT_FAIL = -1;

    public int getSupported(String feature) {
        return NOT_SUPPORTED;
    }

    public int setScene(String scene, String action) {
        return RESULT_FAIL;
    }

    public int getEffect(String feature, String effectType, Bundle outData) {
        return RESULT_FAIL;
    }

    public int setEffect(String feature, String effectType, PersistableBundle inData) {
        return RESULT_FAIL;
    }

    public int setData(String dataType, PersistableBundle inData) {
        return RESULT_FAIL;
    }
}
