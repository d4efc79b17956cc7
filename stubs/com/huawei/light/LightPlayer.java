package com.huawei.light;

import android.content.Context;

import java.io.InputStream;

/**
 * Stand-in for the vendor's player of light effects on a device's LEDs (such as those under a
 * battery cover). Off such a device there are no lights (null) and no wave loads or plays.
 */
public class LightPlayer {
    public LightPlayer(Context context) {
    }

    public LightInfo getAllLights() {
        return null;
    }

    /**
     * Loads a light wave; no light is there to take it.
     */
    public boolean setLightWave(LightAttributes attributes, InputStream wave) {
        return false;
    }

    public void setLooping(boolean isLooping) {
    }

    public void play() {
    }

    public void stop() {
    }

    public boolean isPlaying() {
        return false;
    }

    /**
     * The lights of the device and their state.
     */
    public static class LightInfo {
        private final String mStatus;

        public LightInfo(String status) {
            mStatus = status;
        }

        public String getStatus() {
            return mStatus;
        }
    }

    /**
     * How a wave plays (its audio usage).
     */
    public static class LightAttributes {
        public LightAttributes setUsage(int usage) {
            return this;
        }
    }
}
