/*
 * Holds a device description: product and platform, required by the Builder constructor, plus
 * optional CPU name, RAM size, resolution, battery capacity and device type. Each Builder setter
 * stores one value and returns the Builder for chaining. build hands the Builder to the private
 * constructor, which copies all seven values into final fields.
 */
package com.huawei.faulttreeengine;

/**
 * The device a plug-in detection runs on, as the fault-tree rules filter by it.
 */
public class DeviceDetails {
    private final String mProduct;
    private final String mPlatform;
    private final String mCpuName;
    /**
     * RAM size and resolution are kept as strings and are neither parsed nor checked here.
     */
    private final String mRamSize;
    private final String mResolution;
    /**
     * An int, unlike the other fields, so an unset capacity reads as 0 rather than null.
     */
    private final int mBatteryCapacity;
    private final String mDeviceType;

    private DeviceDetails(Builder builder) {
        mProduct = builder.mProduct;
        mPlatform = builder.mPlatform;
        mCpuName = builder.mCpuName;
        mRamSize = builder.mRamSize;
        mResolution = builder.mResolution;
        mBatteryCapacity = builder.mBatteryCapacity;
        mDeviceType = builder.mDeviceType;
    }

    /**
     * Builds DeviceDetails.
     */
    public static class Builder {
        private final String mProduct;
        private final String mPlatform;
        private String mCpuName;
        private String mRamSize;
        private String mResolution;
        private int mBatteryCapacity;
        private String mDeviceType;

        public Builder(String product, String platform) {
            mProduct = product;
            mPlatform = platform;
        }

        public Builder setCpuName(String cpuName) {
            mCpuName = cpuName;
            return this;
        }

        public Builder setRamSize(String ramSize) {
            mRamSize = ramSize;
            return this;
        }

        public Builder setResolution(String resolution) {
            mResolution = resolution;
            return this;
        }

        public Builder setBatteryCapacity(int batteryCapacity) {
            mBatteryCapacity = batteryCapacity;
            return this;
        }

        public Builder setDeviceType(String deviceType) {
            mDeviceType = deviceType;
            return this;
        }

        /**
         * Each call makes a new instance from the current values, so one Builder can produce
         * several.
         */
        public DeviceDetails build() {
            return new DeviceDetails(this);
        }
    }
}
