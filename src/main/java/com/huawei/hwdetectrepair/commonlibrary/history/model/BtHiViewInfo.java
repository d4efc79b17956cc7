/*
 * Holds Bluetooth history figures as a plain data holder: success rates for connection, device
 * discovery, HFP, A2DP and switching, the matching counts, a list of chart points and a map of
 * per-device error breakdowns. Callers fill it through setters and read it back through getters.
 * Nothing is computed or checked inside, so each rate and its count are independent values that
 * the caller must keep consistent. The two nested classes are the element types of the list and
 * the map.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BtHiViewInfo {
    /**
     * Defaults to true, so a new instance reports data as present until a caller clears it with
     * setBtInfoExist.
     */
    private boolean isBtInfoExist = true;
    /**
     * All rates start at 0 and no rate is derived from its count here. For example,
     * setTotalConnectCount(20) leaves getConnectSuccRate() at 0 until setConnectSuccRate is
     * called.
     */
    private double connectSuccRate = 0D;
    private double btDeviceDiscRate = 0D;
    private double mHfpSuccRate = 0D;
    private double mBtSuccSwitchRate = 0D;
    private double mA2dpSuccRate = 0D;

    /**
     * Both collections start empty rather than null, so a reader can iterate them without any
     * setter having run. The setters store whatever reference they are given, so passing null
     * makes the getters return null.
     */
    private List<BtChartInfo> btChartInfoList = new ArrayList<>();
    private Map<String, List<BtSubChartInfo>> btSubChartInfoMap = new HashMap<>();

    private int mTotalConnectCount = 0;
    private int mA2dpAllCount = 0;
    private int mHfpAllCount = 0;
    private int mBtSwitchTotalCount = 0;

    @Override
    public String toString() {
        // Prints only the exists flag, the connection rate, the chart list and the map; the
        // discovery, HFP, A2DP and switch rates and all counts are left out of the output. List
        // and map entries print through their own toString.
        return "BtHiViewInfo{"
            + "isBtInfoExist=" + isBtInfoExist
            + ", connectSuccRate=" + connectSuccRate
            + ", btChartInfoList=" + btChartInfoList
            + ", btSubChartInfoMap=" + btSubChartInfoMap
            + '}';
    }

    public boolean isBtInfoExist() {
        return isBtInfoExist;
    }

    public void setBtInfoExist(boolean btInfoExist) {
        isBtInfoExist = btInfoExist;
    }

    public double getConnectSuccRate() {
        return connectSuccRate;
    }

    public void setConnectSuccRate(double connectSuccRate) {
        this.connectSuccRate = connectSuccRate;
    }

    public List<BtChartInfo> getBtChartInfoList() {
        // Returns the held list itself, not a copy, so adding or removing through the result
        // changes this object.
        return btChartInfoList;
    }

    public void setBtChartInfoList(List<BtChartInfo> btChartInfoList) {
        this.btChartInfoList = btChartInfoList;
    }

    public Map<String, List<BtSubChartInfo>> getBtSubChartInfoMap() {
        // Returns the live map; it is a HashMap by default, so key iteration order is not fixed.
        return btSubChartInfoMap;
    }

    public void setBtSubChartInfoMap(Map<String, List<BtSubChartInfo>> btSubChartInfoMap) {
        this.btSubChartInfoMap = btSubChartInfoMap;
    }

    public void setBtDeviceDiscRate(double btDeviceDiscRate) {
        this.btDeviceDiscRate = btDeviceDiscRate;
    }

    public double getBtDeviceDiscRate() {
        return btDeviceDiscRate;
    }

    public int getTotalConnectCount() {
        return mTotalConnectCount;
    }

    public void setTotalConnectCount(int totalConnectCount) {
        mTotalConnectCount = totalConnectCount;
    }

    public int getA2dpAllCount() {
        return mA2dpAllCount;
    }

    public void setA2dpAllCount(int a2dpAllCount) {
        mA2dpAllCount = a2dpAllCount;
    }

    public double getA2dpSuccRate() {
        return mA2dpSuccRate;
    }

    public void setA2dpSuccRate(double a2dpSuccRate) {
        mA2dpSuccRate = a2dpSuccRate;
    }

    public double getHfpSuccRate() {
        return mHfpSuccRate;
    }

    public void setHfpSuccRate(double hfpSuccRate) {
        mHfpSuccRate = hfpSuccRate;
    }

    public void setHfpAllCount(int hfpAllCount) {
        mHfpAllCount = hfpAllCount;
    }

    public int getHfpAllCount() {
        return mHfpAllCount;
    }

    public int getBtSwitchTotalCount() {
        return mBtSwitchTotalCount;
    }

    public void setBtSwitchTotalCount(int btSwitchTotalCount) {
        mBtSwitchTotalCount = btSwitchTotalCount;
    }

    public double getBtSuccSwitchRate() {
        return mBtSuccSwitchRate;
    }

    public void setBtSuccSwitchRate(double btSuccSwitchRate) {
        mBtSuccSwitchRate = btSuccSwitchRate;
    }

    /**
     * Stores four separate error counts under one device name, each starting at 0. No total is
     * kept, so a sum across the categories must be computed by the caller.
     */
    public static class BtSubChartInfo {
        private String deviceName = "";
        private int userErrNum = 0;
        private int deviceErrNum = 0;
        private int timeOutErrNum = 0;
        private int otherErrNum = 0;

        @Override
        public String toString() {
            return "BtSubChartInfo{"
                + "deviceName='" + deviceName + '\''
                + ", userErrNum=" + userErrNum
                + ", deviceErrNum=" + deviceErrNum
                + ", timeOutErrNum=" + timeOutErrNum
                + ", otherErrNum=" + otherErrNum
                + '}';
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public int getUserErrNum() {
            return userErrNum;
        }

        public void setUserErrNum(int userErrNum) {
            this.userErrNum = userErrNum;
        }

        public int getDeviceErrNum() {
            return deviceErrNum;
        }

        public void setDeviceErrNum(int deviceErrNum) {
            this.deviceErrNum = deviceErrNum;
        }

        public int getTimeOutErrNum() {
            return timeOutErrNum;
        }

        public void setTimeOutErrNum(int timeOutErrNum) {
            this.timeOutErrNum = timeOutErrNum;
        }

        public int getOtherErrNum() {
            return otherErrNum;
        }

        public void setOtherErrNum(int otherErrNum) {
            this.otherErrNum = otherErrNum;
        }
    }

    /**
     * One chart point: total attempts, successes and rate are stored separately. Setting total 10
     * and successes 8 leaves the rate at 0 until setConnectSuccRate(0.8) or another value is given
     * explicitly.
     */
    public static class BtChartInfo {
        private String date = "";
        private int connectTotalTimes = 0;
        private int connectSuccTimes = 0;
        private double connectSuccRate = 0D;

        @Override
        public String toString() {
            return "BtChartInfo{"
                + "date='" + date + '\''
                + ", connectTotalTimes=" + connectTotalTimes
                + ", connectSuccTimes=" + connectSuccTimes
                + ", connectSuccRate=" + connectSuccRate
                + '}';
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            // The date string is kept exactly as passed, with no parsing or format check, so chart
            // order and grouping depend on the caller.
            this.date = date;
        }

        public int getConnectTotalTimes() {
            return connectTotalTimes;
        }

        public void setConnectTotalTimes(int connectTotalTimes) {
            this.connectTotalTimes = connectTotalTimes;
        }

        public int getConnectSuccTimes() {
            return connectSuccTimes;
        }

        public void setConnectSuccTimes(int connectSuccTimes) {
            this.connectSuccTimes = connectSuccTimes;
        }

        public double getConnectSuccRate() {
            return connectSuccRate;
        }

        public void setConnectSuccRate(double connectSuccRate) {
            this.connectSuccRate = connectSuccRate;
        }
    }
}
