/*
 * Holds one high-temperature record: the peak temperature and its timestamp, the foreground app at
 * that moment, a growing list of thermal causes, and a flag that says whether any of four sensor
 * readings fell outside a plausible range. Callers fill the record through the setters and add
 * causes one at a time, then read them back. ThermalReason turns each cause into display text by
 * indexing a string array resource.
 */
package com.huawei.detectrepair.detectionengine.detections.function.temperature;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 高温情况记录类
 */

public class ThermalSeceRecord {
    private static final int INITIAL_CAPACITY = 1;
    private static final int NTC_LAPSED_LIMIT = 80;
    private static final int NTC_LAPSED_LIMIT_NEGATIVE = -20;
    private final List<ThermalReason> mThermalCauses = new ArrayList<>(INITIAL_CAPACITY);
    private ApplicationInfo mForeApp;
    private int mTopTemp;
    private long mTopTimeStamp;
    private boolean mIsNtcLapsed;

    public ThermalSeceRecord() {
    }

    /**
     * Sets the flag when any of the four readings is above 80 or below -20. Both limits count as
     * valid, so readings of exactly 80 and -20 leave the flag false, while a battery reading of 85
     * sets it true. Each call replaces the previous result.
     */
    public void setIsNtcLapsed(int ntcPcb, int ntcBattery, int ntcUsbPort, int ntcScreen) {
        boolean isTemperatureInvalid = (ntcPcb > NTC_LAPSED_LIMIT) || (ntcPcb < NTC_LAPSED_LIMIT_NEGATIVE);
        isTemperatureInvalid = isTemperatureInvalid
                || ((ntcBattery > NTC_LAPSED_LIMIT) || (ntcBattery < NTC_LAPSED_LIMIT_NEGATIVE));
        isTemperatureInvalid = isTemperatureInvalid
                || ((ntcUsbPort > NTC_LAPSED_LIMIT) || (ntcUsbPort < NTC_LAPSED_LIMIT_NEGATIVE));
        isTemperatureInvalid = isTemperatureInvalid
                || ((ntcScreen > NTC_LAPSED_LIMIT) || (ntcScreen < NTC_LAPSED_LIMIT_NEGATIVE));
        mIsNtcLapsed = isTemperatureInvalid;
    }

    public boolean isNtcLapsed() {
        return mIsNtcLapsed;
    }

    public int getTopTemp() {
        return mTopTemp;
    }

    public void setTopTemp(int topTemp) {
        this.mTopTemp = topTemp;
    }

    public void setTopTimeStamp(long topTimeStamp) {
        this.mTopTimeStamp = topTimeStamp;
    }

    public long getTopTimeStamp() {
        return mTopTimeStamp;
    }

    /**
     * Builds a new ApplicationInfo on every call, so getForeApp returns null until this has run
     * once.
     */
    public void setForeApp(String appName) {
        mForeApp = new ApplicationInfo();
        mForeApp.setPkgName(appName);
    }

    public ApplicationInfo getForeApp() {
        return mForeApp;
    }

    public void addThermalCause(ThermalReason cause) {
        mThermalCauses.add(cause);
    }

    /**
     * Returns the internal list itself, so changes the caller makes to it show up in this record.
     */
    public List<ThermalReason> getThermalCauses() {
        return mThermalCauses;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing ThermalSeceRecord, which
     * setForeApp supplies.
     */
    public class ApplicationInfo {
        private String mPkgName;

        public ApplicationInfo() {
        }

        public String getPkgName() {
            return mPkgName;
        }

        public void setPkgName(String pkgName) {
            mPkgName = pkgName;
        }
    }

    public enum ThermalReason {
        CPU_OVER_LOAD(0),

        USING_IN_CHARGE(1),

        WEAK_SIGNAL(2),

        NETWORK_5G(3),

        BACKGROUND_TASK(4),

        DATA_TRANSFORM(5),

        HIGH_AMBIENT_TEMPERATURE(6),

        SPECIAL_CAMERA_MODE(7),

        HING_SCREEN_BRIGHTNESS(8),

        THERMAL_NORMAL(9);


        private int mResourceIndex;

        ThermalReason(int resourceIndex) {
            mResourceIndex = resourceIndex;
        }

        public int getResource() {
            return mResourceIndex;
        }

        /**
         * 获取资源的string信息
         *
         * @param context 上下文
         * @return 对应的高温原因描述
         */
        public String getReadableInfo(Context context) {
            // The index goes straight into thermal_cause_items, so that array must hold at least
            // ten entries, in the same order as these constants. A shorter array throws
            // ArrayIndexOutOfBoundsException.
            int index = getResource();
            String[] causes = context.getResources().getStringArray(R.array.thermal_cause_items);
            return causes[index];
        }
    }
}
