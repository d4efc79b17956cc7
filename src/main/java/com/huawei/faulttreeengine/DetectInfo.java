/*
 * Bundles what a detection hands on: a name, a data object and device details, all three required
 * by the Builder constructor, plus optional log paths, a scene number, an Android context and
 * plugin resources. Each Builder setter stores one value and returns the same Builder so calls
 * chain. build passes the Builder to the private constructor, which copies all eight values into
 * final fields. Optional values never set stay null, or 0 for the scene.
 */
package com.huawei.faulttreeengine;

import android.content.Context;
import android.content.res.Resources;

/**
 * What a plug-in detection hands to the fault-tree engine: the detection, the device, where the
 * logs are, the detection scene, and the plug-in's context and resources.
 */
public class DetectInfo {
    private final String mDetectName;
    /**
     * Typed as Object, so it holds any payload; nothing here checks its type.
     */
    private final Object mDetectData;
    private final DeviceDetails mDeviceDetails;
    private final String mLogPath;
    private final int mDetectScene;
    private final String mResetLogPath;
    private final Context mContext;
    private final Resources mPluginResources;

    /**
     * Private, so instances come only from Builder.build; values are copied at that moment, so
     * later setter calls on the same Builder leave an instance already built unchanged.
     */
    private DetectInfo(Builder builder) {
        mDetectName = builder.mDetectName;
        mDetectData = builder.mDetectData;
        mDeviceDetails = builder.mDeviceDetails;
        mLogPath = builder.mLogPath;
        mDetectScene = builder.mDetectScene;
        mResetLogPath = builder.mResetLogPath;
        mContext = builder.mContext;
        mPluginResources = builder.mPluginResources;
    }

    /**
     * Builds DetectInfo.
     */
    public static class Builder {
        private final String mDetectName;
        private final Object mDetectData;
        private final DeviceDetails mDeviceDetails;
        private String mLogPath;
        private int mDetectScene;
        private String mResetLogPath;
        private Context mContext;
        private Resources mPluginResources;

        /**
         * These three values are fixed for the Builder's life; null is not checked.
         */
        public Builder(String detectName, Object detectData, DeviceDetails deviceDetails) {
            mDetectName = detectName;
            mDetectData = detectData;
            mDeviceDetails = deviceDetails;
        }

        public Builder setLogPath(String logPath) {
            mLogPath = logPath;
            return this;
        }

        public Builder setDetectScene(int detectScene) {
            mDetectScene = detectScene;
            return this;
        }

        public Builder setResetLogPath(String resetLogPath) {
            mResetLogPath = resetLogPath;
            return this;
        }

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setPluginResources(Resources pluginResources) {
            mPluginResources = pluginResources;
            return this;
        }

        /**
         * Can be called more than once; each call yields a new DetectInfo from the Builder's
         * current values.
         */
        public DetectInfo build() {
            return new DetectInfo(this);
        }
    }
}
