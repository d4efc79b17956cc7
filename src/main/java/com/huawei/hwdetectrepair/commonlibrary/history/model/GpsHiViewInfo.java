/*
 * Holds GPS history figures as a plain data holder: usage and navigation counts, three quality
 * rates, an init error count, a flag for CN0 maximum data and a list of chart entries. Callers set
 * each field and read it back with no computation or validation inside, so rates are not derived
 * from the counts.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.model;

import java.util.ArrayList;
import java.util.List;

public class GpsHiViewInfo {
    /**
     * Counts start at 0 and the rates at 0, independently of each other. With useTotalTimes set to
     * 10, getGoodTimesRate() still returns 0 until setGoodTimesRate is called.
     */
    private int useTotalTimes = 0;
    private int useValidTimes = 0;
    private int navValidTimes = 0;

    private double goodTimesRate = 0D;
    private double badTimesRate = 0D;
    private double inCarBadTimesRate = 0D;

    private int initErrorCount = 0;
    /**
     * Defaults to true, so it stays set unless a caller turns it off with setHasMaxCn0(false).
     */
    private boolean hasMaxCn0 = true;

    /**
     * Starts as an empty list; the getter returns this same list, and the setter stores the given
     * reference, including null.
     */
    private List<GpsJsonInfo.GpsChartInfo> chartInfoList = new ArrayList<>();

    @Override
    public String toString() {
        // Unlike the Bluetooth holder, this prints every field, with list entries shown through
        // their own toString.
        return "GpsHiViewInfo{"
            + "useTotalTimes=" + useTotalTimes
            + ", useValidTimes=" + useValidTimes
            + ", navValidTimes=" + navValidTimes
            + ", goodTimesRate=" + goodTimesRate
            + ", badTimesRate=" + badTimesRate
            + ", inCarBadTimesRate=" + inCarBadTimesRate
            + ", initErrorCount=" + initErrorCount
            + ", hasMaxCn0=" + hasMaxCn0
            + ", chartInfoList=" + chartInfoList
            + '}';
    }

    public int getInitErrorCount() {
        return initErrorCount;
    }

    public void setInitErrorCount(int initErrorCount) {
        this.initErrorCount = initErrorCount;
    }

    public int getUseTotalTimes() {
        return useTotalTimes;
    }

    public void setUseTotalTimes(int useTotalTimes) {
        this.useTotalTimes = useTotalTimes;
    }

    public int getUseValidTimes() {
        return useValidTimes;
    }

    public void setUseValidTimes(int useValidTimes) {
        this.useValidTimes = useValidTimes;
    }

    public int getNavValidTimes() {
        return navValidTimes;
    }

    public void setNavValidTimes(int navValidTimes) {
        this.navValidTimes = navValidTimes;
    }

    public double getGoodTimesRate() {
        return goodTimesRate;
    }

    public void setGoodTimesRate(double goodTimesRate) {
        this.goodTimesRate = goodTimesRate;
    }

    public double getBadTimesRate() {
        return badTimesRate;
    }

    public void setBadTimesRate(double badTimesRate) {
        this.badTimesRate = badTimesRate;
    }

    public double getInCarBadTimesRate() {
        return inCarBadTimesRate;
    }

    public void setInCarBadTimesRate(double inCarBadTimesRate) {
        this.inCarBadTimesRate = inCarBadTimesRate;
    }

    public List<GpsJsonInfo.GpsChartInfo> getChartInfoList() {
        return chartInfoList;
    }

    public void setChartInfoList(List<GpsJsonInfo.GpsChartInfo> chartInfoList) {
        this.chartInfoList = chartInfoList;
    }

    public boolean hasMaxCn0() {
        return hasMaxCn0;
    }

    public void setHasMaxCn0(boolean hasMaxCn0) {
        this.hasMaxCn0 = hasMaxCn0;
    }
}
