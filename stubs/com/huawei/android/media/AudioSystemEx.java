package com.huawei.android.media;

import android.media.AudioSystem;

/**
 * Stand-in for the vendor framework's AudioSystemEx: hands on to the framework's AudioSystem.
 */
public class AudioSystemEx {
    private AudioSystemEx() {
    }

    public static int setForceUse(int usage, int config) {
        return AudioSystem.setForceUse(usage, config);
    }
}
