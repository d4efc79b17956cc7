package com.huawei.hwdetectrepair.start;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The device's audio parameters, for the start and the tests alike (robolectric.properties names it): the host
 * answers an unknown audio parameter with null, a device answers "" and takes any parameter it is set.
 */
@Implements(AudioManager.class)
public class ShadowDeviceAudioManager extends ShadowAudioManager {
    @Implementation
    @Override
    protected String getParameters(String keys) {
        // Every key answers "", never null, whatever was set before.
        return "";
    }

    /**
     * Set values are dropped, and no get reflects them.
     */
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
    }
}
