/*
 * Plain data holder for one app's power use: a package name, an app name, a use time and a list of
 * PowerConsumption entries. Each entry holds a time, a consumption value as text and a list of
 * record strings, which ConsumptionDetailTwoAdapter shows as one row with a nested list. Setters
 * store the given references and getters return them as they are, so the lists are shared with
 * callers.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.consumption;

import java.util.List;

class ConsumptionRecord {
    private String mPkgName;

    private String mApkName;

    private String mUseTime;

    /**
     * Values are strings, so any number formatting happens before they are set.
     */
    public static class PowerConsumption {
        private String mPowerConsumption;
        private String mTime;
        /**
         * Null until set; it is passed straight to the nested adapter when a row is bound.
         */
        private List<String> mPowerConsumptionRecordList;

        public String getPowerConsumption() {
            return mPowerConsumption;
        }

        public void setPowerConsumption(String powerConsumption) {
            this.mPowerConsumption = powerConsumption;
        }

        public String getTime() {
            return mTime;
        }

        public void setTime(String time) {
            this.mTime = time;
        }

        public List<String> getPowerConsumptionRecordList() {
            return mPowerConsumptionRecordList;
        }

        public void setPowerConsumptionRecordList(List<String> powerConsumptionRecordList) {
            this.mPowerConsumptionRecordList = powerConsumptionRecordList;
        }
    }

    /**
     * Null until setPowerConsumptionList is called.
     */
    private List<PowerConsumption> mPowerConsumptionList;

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    public String getApkName() {
        return mApkName;
    }

    public void setApkName(String apkName) {
        this.mApkName = apkName;
    }

    public String getUseTime() {
        return mUseTime;
    }

    public void setUseTime(String useTime) {
        this.mUseTime = useTime;
    }

    public List<PowerConsumption> getPowerConsumptionList() {
        return mPowerConsumptionList;
    }

    public void setPowerConsumptionList(List<PowerConsumption> powerConsumptionList) {
        this.mPowerConsumptionList = powerConsumptionList;
    }
}
