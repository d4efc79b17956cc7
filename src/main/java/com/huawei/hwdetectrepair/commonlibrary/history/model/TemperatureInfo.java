/*
 * Holds a device temperature history as plain mutable holders: a support flag, one record
 * describing the hottest moment with the device conditions around it, and a map of per-day chart
 * records that each hold a map of per-hour records. Callers fill the objects through setters and
 * read them back through getters. There is no validation, no copying of collections and no
 * synchronization, so the filling code owns the consistency of the tree. The nested classes are
 * static, so each can be created and filled on its own before being attached to a TemperatureInfo.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.model;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawThermalHeatScene;

import java.util.List;
import java.util.Map;

/**
 * Temperature information
 */
@SuppressWarnings("PMD.TooManyMethods")
public class TemperatureInfo {
    /**
     * Defaults to false, so a new instance reports no support until setSupport(true) is called;
     * the getter is named getSupport rather than isSupport.
     */
    private boolean mIsSupport = false;

    /**
     * Null until setMaxTempDayInfo is called, so getMaxTempDayInfo can return null and toString
     * then prints "null" for it.
     */
    private MaxTempDayInfo mMaxTempDayInfo;

    /**
     * Keys are whatever strings the caller chooses, with one TempChartByDay per key; a repeated
     * key in the caller's map simply keeps its last value. Null until set.
     */
    private Map<String, TempChartByDay> mTempChartByDayMap;

    public boolean getSupport() {
        return mIsSupport;
    }

    public void setSupport(boolean support) {
        this.mIsSupport = support;
    }

    public MaxTempDayInfo getMaxTempDayInfo() {
        return mMaxTempDayInfo;
    }

    public void setMaxTempDayInfo(MaxTempDayInfo maxTempDayInfo) {
        this.mMaxTempDayInfo = maxTempDayInfo;
    }

    /**
     * Returns the stored map itself, so changes made through the result also change this object.
     */
    public Map<String, TempChartByDay> getTempChartByDayMap() {
        return mTempChartByDayMap;
    }

    /**
     * Keeps a reference to the caller's map rather than a copy, so later edits to that map show up
     * here and in toString.
     */
    public void setTempChartByDayMap(Map<String, TempChartByDay> tempChartByDayMap) {
        this.mTempChartByDayMap = tempChartByDayMap;
    }

    @Override
    public String toString() {
        // String concatenation calls toString on the nested record and map, so the output includes
        // every day and, through them, every hour record and can grow long for a large history.
        return "TemperatureInfo{" +
                "mIsSupport=" + mIsSupport +
                ", mMaxTempDayInfo=" + mMaxTempDayInfo +
                ", mTempChartByDayMap=" + mTempChartByDayMap +
                '}';
    }

    /**
     * The highest temperature of the day
     */
    public static class MaxTempDayInfo {
        /**
         * Used only as the starting value of mMaxTemp.
         */
        private static final int MAX_TEMP = 35;

        /**
         * Marks the foreground app type as not yet set; -1 keeps it apart from a real value of 0.
         */
        private static final int INITIAL_VALUE = -1;

        /**
         * Starts at 35 rather than 0, so getMaxTemp on an instance whose setMaxTemp was never
         * called returns 35.
         */
        private int mMaxTemp = MAX_TEMP;

        /**
         * The time strings and the app name start empty rather than null, so callers can test them
         * with isEmpty without a null check.
         */
        private String mMaxTempTime = "";

        private String mMaxTempTimeWithSeconds = "";

        private String mAppName = "";

        private double mAveragePower = 0.0;

        private int mBackBrightness = 0;

        private int mMusicVolume = 0;

        private int mAmbientLight = 0;

        private int mWifiApState = 0;

        private int mChargingState = 0;

        private int mCallState = 0;

        private int mChargeTemp = 0;

        private double mBatteryCurrent = 0.0;

        private int mBatteryTemp = 0;

        private int mPaTemp = 0;

        private int mApTemp = 0;

        private int mFlashTemp = 0;

        private int mSignalLevel = 0;

        private String mSignalKind = "";

        /**
         * Has no default, unlike the string fields, so it is null until setTopAppMap is called.
         */
        private Map<String, Double> mTopAppMap;

        /**
         * Stays -1 until setForeAppType is called, so a caller can tell "never set" from a stored
         * 0.
         */
        private int mForeAppType = INITIAL_VALUE;

        /**
         * Filled only by setThermalSceneBusiness; null before the first call.
         */
        private ThermalSceneBusiness mThermalSceneBusiness;

        /**
         * Both fields have no initializer and so take the Java default of 0.
         */
        private int mSmartMode;

        private int mUseTimePercent;

        private int mAmTemp = 0;

        /**
         * Null by default, unlike mAppName, which starts as an empty string.
         */
        private String mPackageName;

        public String getAppName() {
            return mAppName;
        }

        public void setAppName(String appName) {
            this.mAppName = appName;
        }

        public double getAveragePower() {
            return mAveragePower;
        }

        public void setAveragePower(double averagePower) {
            this.mAveragePower = averagePower;
        }

        public int getMaxTemp() {
            return mMaxTemp;
        }

        public void setMaxTemp(int maxTemp) {
            this.mMaxTemp = maxTemp;
        }

        public String getMaxTempTime() {
            return mMaxTempTime;
        }

        public void setMaxTempTime(String maxTempTime) {
            this.mMaxTempTime = maxTempTime;
        }

        public String getMaxTempTimeWithSeconds() {
            return mMaxTempTimeWithSeconds;
        }

        public void setMaxTempTimeWithSeconds(String maxTempTimeWithSeconds) {
            this.mMaxTempTimeWithSeconds = maxTempTimeWithSeconds;
        }

        public int getBackBrightness() {
            return mBackBrightness;
        }

        public void setBackBrightness(int backBrightness) {
            this.mBackBrightness = backBrightness;
        }

        public int getMusicVolume() {
            return mMusicVolume;
        }

        public void setMusicVolume(int musicVolume) {
            this.mMusicVolume = musicVolume;
        }

        public int getAmbientLight() {
            return mAmbientLight;
        }

        public void setAmbientLight(int ambientLight) {
            this.mAmbientLight = ambientLight;
        }

        public int getWifiApState() {
            return mWifiApState;
        }

        public void setWifiApState(int wifiApState) {
            this.mWifiApState = wifiApState;
        }

        public int getChargingState() {
            return mChargingState;
        }

        public void setChargingState(int chargingState) {
            this.mChargingState = chargingState;
        }

        public int getCallState() {
            return mCallState;
        }

        public void setCallState(int callState) {
            this.mCallState = callState;
        }

        public int getChargeTemp() {
            return mChargeTemp;
        }

        public void setChargeTemp(int chargeTemp) {
            this.mChargeTemp = chargeTemp;
        }

        public double getBatteryCurrent() {
            return mBatteryCurrent;
        }

        public void setBatteryCurrent(double batteryCurrent) {
            this.mBatteryCurrent = batteryCurrent;
        }

        public int getBatteryTemp() {
            return mBatteryTemp;
        }

        public void setBatteryTemp(int batteryTemp) {
            this.mBatteryTemp = batteryTemp;
        }

        public int getPaTemp() {
            return mPaTemp;
        }

        public void setPaTemp(int paTemp) {
            this.mPaTemp = paTemp;
        }

        public int getApTemp() {
            return mApTemp;
        }

        public void setApTemp(int apTemp) {
            this.mApTemp = apTemp;
        }

        public int getFlashTemp() {
            return mFlashTemp;
        }

        public void setFlashTemp(int flashTemp) {
            this.mFlashTemp = flashTemp;
        }

        public int getSignalLevel() {
            return mSignalLevel;
        }

        public void setSignalLevel(int signalLevel) {
            this.mSignalLevel = signalLevel;
        }

        public String getSignalKind() {
            return mSignalKind;
        }

        public void setSignalKind(String signalKind) {
            this.mSignalKind = signalKind;
        }

        /**
         * Returns the stored map itself, so edits made through the result change this record.
         */
        public Map<String, Double> getTopAppMap() {
            return mTopAppMap;
        }

        /**
         * Stores the caller's map reference as is; later changes to that map are visible through
         * getTopAppMap.
         */
        public void setTopAppMap(Map<String, Double> topAppMap) {
            this.mTopAppMap = topAppMap;
        }

        public int getAmTemp() {
            return mAmTemp;
        }

        public void setAmTemp(int amTemp) {
            this.mAmTemp = amTemp;
        }

        public void setForeAppType(int foreAppType) {
            this.mForeAppType = foreAppType;
        }

        public int getForeAppType() {
            return mForeAppType;
        }

        /**
         * Returns null if setThermalSceneBusiness has not been called yet.
         */
        public ThermalSceneBusiness getThermalSceneBusiness() {
            return mThermalSceneBusiness;
        }

        /**
         * Setting the thermal scene typing correlator
         *
         * @param rawThermalHeatScene Hot scene dataset
         */
        public void setThermalSceneBusiness(RawThermalHeatScene rawThermalHeatScene) {
            // Each call builds a new ThermalSceneBusiness around the given raw scene and replaces
            // any earlier one; the raw scene itself is not kept in a field of this class.
            this.mThermalSceneBusiness = new ThermalSceneBusiness(rawThermalHeatScene);
        }

        public int getSmartMode() {
            return mSmartMode;
        }

        public void setSmartMode(int smartMode) {
            this.mSmartMode = smartMode;
        }

        public int getUseTimePercent() {
            return mUseTimePercent;
        }

        public void setUseTimePercent(int useTimePercent) {
            this.mUseTimePercent = useTimePercent;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public void setPackageName(String packageName) {
            this.mPackageName = packageName;
        }

        @Override
        public String toString() {
            // Prints only part of the state: maxTempTimeWithSeconds, musicVolume, ambientLight,
            // useTimePercent, amTemp, packageName and the thermal scene object are not included,
            // so logs built from this method will not show them.
            return "MaxTempDayInfo{" +
                    "maxTemp=" + mMaxTemp +
                    ", maxTempTime='" + mMaxTempTime + '\'' +
                    ", appName='" + mAppName + '\'' +
                    ", averagePower=" + mAveragePower +
                    ", backBrightness=" + mBackBrightness +
                    ", wifiApState=" + mWifiApState +
                    ", chargingState=" + mChargingState +
                    ", callState=" + mCallState +
                    ", chargeTemp=" + mChargeTemp +
                    ", batteryCurrent=" + mBatteryCurrent +
                    ", batteryTemp=" + mBatteryTemp +
                    ", paTemp=" + mPaTemp +
                    ", apTemp=" + mApTemp +
                    ", flashTemp=" + mFlashTemp +
                    ", signalLevel=" + mSignalLevel +
                    ", signalKind='" + mSignalKind + '\'' +
                    ", topAppMap=" + mTopAppMap +
                    ", mForeAppType=" + mForeAppType +
                    ", mSmartMode" + mSmartMode +
                    '}';
        }
    }

    /**
     * History temperature chart view by hour by day
     */
    public static class TempChartByDay {
        /**
         * Null until setDate is called; the other scalar fields start at zero or an empty string.
         */
        private String mDate;

        private int mMaxTemp = 0;

        private int mAmbientTemp = 0;

        private int mChargingState = 0;

        private String mAppName = "";

        /**
         * The int literal 0 widens to 0.0 here, the same default as the double fields in the other
         * records.
         */
        private double mAveragePower = 0;

        /**
         * Null until set; toString prints "null" in that case, and otherwise prints every hour
         * record through its own toString.
         */
        private Map<String, TempChartByHour> mTempChartByHourMap;

        public String getDate() {
            return mDate;
        }

        public void setDate(String date) {
            this.mDate = date;
        }

        public int getMaxTemp() {
            return mMaxTemp;
        }

        /**
         * The parameter is named temperature but the value is stored as the day's maximum, which
         * getMaxTemp returns.
         */
        public void setMaxTemp(int temperature) {
            this.mMaxTemp = temperature;
        }

        public String getAppName() {
            return mAppName;
        }

        public void setAppName(String appName) {
            this.mAppName = appName;
        }

        public int getAmbientTemp() {
            return mAmbientTemp;
        }

        public void setAmbientTemp(int ambientTemp) {
            this.mAmbientTemp = ambientTemp;
        }

        public int getChargingState() {
            return mChargingState;
        }

        public void setChargingState(int chargingState) {
            this.mChargingState = chargingState;
        }

        public double getAveragePower() {
            return mAveragePower;
        }

        public void setAveragePower(double averagePower) {
            this.mAveragePower = averagePower;
        }

        /**
         * Returns the stored map itself, so changes made through the result also change this day
         * record.
         */
        public Map<String, TempChartByHour> getTempChartByHourMap() {
            return mTempChartByHourMap;
        }

        /**
         * Stores the caller's map reference without copying it.
         */
        public void setTempChartByHourMap(Map<String, TempChartByHour> tempChartByHourMap) {
            this.mTempChartByHourMap = tempChartByHourMap;
        }

        @Override
        public String toString() {
            return "TempChartByDay{" +
                    "date='" + mDate + '\'' +
                    ", maxTemp=" + mMaxTemp +
                    ", ambientTemp=" + mAmbientTemp +
                    ", chargingState=" + mChargingState +
                    ", appName='" + mAppName + '\'' +
                    ", averagePower=" + mAveragePower +
                    ", tempChartByHourMap=" + mTempChartByHourMap +
                    '}';
        }
    }

    /**
     * History temperature chart data by hour
     */
    public static class TempChartByHour {
        /**
         * A separate constant from the one in MaxTempDayInfo with the same -1 value; changing one
         * does not change the other.
         */
        private static final int INITIAL_VALUE = -1;

        private int mMaxTemp = 0;

        private double mConsumption = 0.0;

        private String mAppName = "";

        /**
         * Kept as text, not a number, and starts as "0s"; any other format is up to the code that
         * calls setUseTime.
         */
        private String mUseTime = "0s";

        private int mRearCameraTemp = 0;

        private int mFrontCameraTemp = 0;

        private int mApTemp = 0;

        private int mChargeTemp = 0;

        private int mPaTemp = 0;

        private int mDcxoTemp = 0;

        private int mFlashlightTemp = 0;

        private int mAmLight = 0;

        private int mAmbientTemp = 0;

        private double mAveragePower = 0.0;

        private String mTopBackApp = "";

        /**
         * Stored as an int here, while MaxTempDayInfo keeps its signal kind as a String, so moving
         * a value between the two records needs a conversion.
         */
        private int mSignalKind = 0;

        private int mSignalLevel = 0;

        private int mWifiApState = 0;

        private int mChargeState = 0;

        private int mBackBrightness = 0;

        /**
         * Read and written through getAmTemp and setAmTemp, whose names differ from this field's
         * name.
         */
        private int mAmTempTwo = 0;

        /**
         * Null until setTop5AppMap is called; nothing here limits how many entries the map holds.
         */
        private Map<String, Double> mTop5AppMap;

        /**
         * Null until setTopCupAppList is called.
         */
        private List<String> mTopCupAppList;

        /**
         * Stays -1 until setForeAppType is called, so a stored 0 remains distinguishable from
         * "never set".
         */
        private int mForeAppType = INITIAL_VALUE;

        public int getMaxTemp() {
            return mMaxTemp;
        }

        public void setMaxTemp(int maxTemp) {
            this.mMaxTemp = maxTemp;
        }

        public double getConsumption() {
            return mConsumption;
        }

        public void setConsumption(double consumption) {
            this.mConsumption = consumption;
        }

        public String getAppName() {
            return mAppName;
        }

        public void setAppName(String appName) {
            this.mAppName = appName;
        }

        public String getUseTime() {
            return mUseTime;
        }

        public void setUseTime(String useTime) {
            this.mUseTime = useTime;
        }

        public int getRearCameraTemp() {
            return mRearCameraTemp;
        }

        public void setRearCameraTemp(int rearCameraTemp) {
            this.mRearCameraTemp = rearCameraTemp;
        }

        public int getFrontCameraTemp() {
            return mFrontCameraTemp;
        }

        public void setFrontCameraTemp(int frontCameraTemp) {
            this.mFrontCameraTemp = frontCameraTemp;
        }

        public int getApTemp() {
            return mApTemp;
        }

        public void setApTemp(int apTemp) {
            this.mApTemp = apTemp;
        }

        public int getChargeTemp() {
            return mChargeTemp;
        }

        public void setChargeTemp(int chargeTemp) {
            this.mChargeTemp = chargeTemp;
        }

        public int getPaTemp() {
            return mPaTemp;
        }

        public void setPaTemp(int paTemp) {
            this.mPaTemp = paTemp;
        }

        public int getDcxoTemp() {
            return mDcxoTemp;
        }

        public void setDcxoTemp(int dcxoTemp) {
            this.mDcxoTemp = dcxoTemp;
        }

        public int getFlashlightTemp() {
            return mFlashlightTemp;
        }

        public void setFlashlightTemp(int flashlightTemp) {
            this.mFlashlightTemp = flashlightTemp;
        }

        public int getAmLight() {
            return mAmLight;
        }

        public void setAmLight(int amLight) {
            this.mAmLight = amLight;
        }

        public String getTopBackApp() {
            return mTopBackApp;
        }

        public void setTopBackApp(String topBackApp) {
            this.mTopBackApp = topBackApp;
        }

        public int getSignalKind() {
            return mSignalKind;
        }

        public void setSignalKind(int signalKind) {
            this.mSignalKind = signalKind;
        }

        public int getSignalLevel() {
            return mSignalLevel;
        }

        public void setSignalLevel(int signalLevel) {
            this.mSignalLevel = signalLevel;
        }

        public int getWifiApState() {
            return mWifiApState;
        }

        public void setWifiApState(int wifiApState) {
            this.mWifiApState = wifiApState;
        }

        public int getAmbientTemp() {
            return mAmbientTemp;
        }

        public void setAmbientTemp(int ambientTemp) {
            this.mAmbientTemp = ambientTemp;
        }

        public double getAveragePower() {
            return mAveragePower;
        }

        public void setAveragePower(double averagePower) {
            this.mAveragePower = averagePower;
        }

        public int getChargeState() {
            return mChargeState;
        }

        public void setChargeState(int chargeState) {
            this.mChargeState = chargeState;
        }

        /**
         * Returns the stored list itself, so changes made through the result change this record.
         */
        public List<String> getTopCupAppList() {
            return mTopCupAppList;
        }

        /**
         * Keeps the caller's list reference rather than a copy.
         */
        public void setTopCupAppList(List<String> topCupAppList) {
            this.mTopCupAppList = topCupAppList;
        }

        /**
         * Returns the stored map itself rather than a copy.
         */
        public Map<String, Double> getTop5AppMap() {
            return mTop5AppMap;
        }

        /**
         * Keeps the caller's map reference rather than a copy.
         */
        public void setTop5AppMap(Map<String, Double> top5AppMap) {
            this.mTop5AppMap = top5AppMap;
        }

        public int getBackBrightness() {
            return mBackBrightness;
        }

        public void setBackBrightness(int backBrightness) {
            this.mBackBrightness = backBrightness;
        }

        /**
         * Returns mAmTempTwo; the accessor name and the field name differ, and toString labels
         * this value amTemp_2.
         */
        public int getAmTemp() {
            return mAmTempTwo;
        }

        public void setAmTemp(int amTempTwo) {
            this.mAmTempTwo = amTempTwo;
        }

        public void setForeAppType(int foreAppType) {
            this.mForeAppType = foreAppType;
        }

        public int getForeAppType() {
            return mForeAppType;
        }

        @Override
        public String toString() {
            // Leaves out topBackApp and signalKind, so those two values do not appear in this text
            // even when set.
            return "TempChartByHour{" +
                    "maxTemp=" + mMaxTemp +
                    ", consumption=" + mConsumption +
                    ", appName='" + mAppName + '\'' +
                    ", useTime='" + mUseTime + '\'' +
                    ", rearCameraTemp=" + mRearCameraTemp +
                    ", frontCameraTemp=" + mFrontCameraTemp +
                    ", apTemp=" + mApTemp +
                    ", chargeTemp=" + mChargeTemp +
                    ", paTemp=" + mPaTemp +
                    ", dcxoTemp=" + mDcxoTemp +
                    ", flashlightTemp=" + mFlashlightTemp +
                    ", amLight=" + mAmLight +
                    ", ambientTemp=" + mAmbientTemp +
                    ", averagePower=" + mAveragePower +
                    ", signalLevel=" + mSignalLevel +
                    ", wifiApState=" + mWifiApState +
                    ", chargeState=" + mChargeState +
                    ", backBrightness=" + mBackBrightness +
                    ", amTemp_2=" + mAmTempTwo +
                    ", topCupAppList=" + mTopCupAppList +
                    ", top5AppMap=" + mTop5AppMap +
                    ", mForeAppType=" + mForeAppType +
                    '}';
        }
    }
}
