/*
 * Holds the Wi-Fi statistics shown on a WLAN page: SSID counts, overall connect-success,
 * interruption and internet-access-failure rates, per-SSID chart entries in three nested classes,
 * a list of abnormal SSIDs and counters for several hardware exception events. Values go in
 * through setters and come back through getters, with no computation or checks in between. The
 * list fields start empty, and each list setter replaces its list rather than merging into it,
 * keeping the caller's list object itself.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类是针对wlan wifi显示页面的，用于存储数据库的值
 */
public class WifiHiViewInfo {
    /**
     * Only the starting capacity of each list; the lists grow past ten as needed, and the setters
     * may replace them with lists of any size.
     */
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Starts true, so a new instance reports Wi-Fi information as present until
     * setIsWifiInfoExist(false) is called.
     */
    private boolean mIsWifiInfoExist = true;
    /**
     * Counts and rates start at zero, and no range is enforced, so a rate holds whatever value the
     * caller stores.
     */
    private int mConnectTotalSsidCnt = 0;
    private int mConnectDuraSsidCnt = 0;
    private double mConnectSuccRate = 0;
    private double mInterruptedRate = 0;
    private double mInternetAccessFailRate = 0;
    /**
     * Each list is created at field initialization, so none is null unless a setter is given null.
     */
    private List<ConnectSuccChartInfo> connectSuccChartInfoList = new ArrayList<>(INIT_LIST_SIZE);
    private List<InterruptedChartInfo> interruptedChartInfoList = new ArrayList<>(INIT_LIST_SIZE);
    private List<InternetChartInfo> internetChartInfoList = new ArrayList<>(INIT_LIST_SIZE);
    private List<String> mExcepSsids = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * The exception counters are longs starting at zero and are left out of toString.
     */
    private long mWifiExceptionDsmWifiPcieLinkDownFailCount = 0;
    private long mWifiExceptionDsmDownloadFwFailCount = 0;
    private long mWifiExceptionDsm1103BuckFailCount = 0;
    private long mWifiExceptionDsm1103HaltFailCount = 0;
    private long mWifiExceptionDsmWifiFemErrorCount = 0;
    /**
     * Kept as an int even though its getter returns long.
     */
    private int mWifiTotalMatchRssiDurationLevelRate = 0;

    @Override
    public String toString() {
        // Leaves out the SSID counts, the abnormal SSID list and all exception counters; each
        // chart list prints through its entries' own toString.
        return "WifiHiviewInfo{" + "isWifiInfoExist=" + mIsWifiInfoExist + ", connectSuccRate=" + mConnectSuccRate
                + ", interruptedRate=" + mInterruptedRate + ", internetAccessiFailRate=" + mInternetAccessFailRate
                + ", connectSuccChartInfoList=" + connectSuccChartInfoList + ", interruptedChartInfoList="
                + interruptedChartInfoList + ", internetChartInfoList=" + internetChartInfoList + '}';
    }

    /**
     * 获取出现连接时的wifi个数
     */
    public int getConnectTotalSsidCnt() {
        return mConnectTotalSsidCnt;
    }

    /**
     * 设置出现连接时的wifi个数
     */
    public void setConnectTotalSsidCnt(int connectTotalSsidCnt) {
        this.mConnectTotalSsidCnt = connectTotalSsidCnt;
    }

    /**
     * 获取按连接时长统计的wifi个数
     */
    public int getConnectDuraSsidCnt() {
        return mConnectDuraSsidCnt;
    }

    /**
     * 设置按连接时长统计的wifi个数
     */
    public void setConnectDuraSsidCnt(int connectDuraSsidCnt) {
        this.mConnectDuraSsidCnt = connectDuraSsidCnt;
    }

    /**
     * 获取Wifi信息是否存在
     */
    public boolean isWifiInfoExist() {
        return mIsWifiInfoExist;
    }

    /**
     * 设置Wifi信息是否存在
     */
    public void setIsWifiInfoExist(boolean mIsWifiInfoExist) {
        // The parameter has the same name as the field, so the this qualifier is what makes the
        // assignment reach the field.
        this.mIsWifiInfoExist = mIsWifiInfoExist;
    }

    /**
     * 获取连接的wifi的实体类的列表
     */
    public List<ConnectSuccChartInfo> getConnectSuccChartInfoList() {
        // Returns the held list, not a copy, so adding to it changes this object's data.
        return connectSuccChartInfoList;
    }

    /**
     * 设置连接的wifi的实体类的列表
     */
    public void setConnectSuccChartInfoList(List<ConnectSuccChartInfo> connectSuccChartInfoList) {
        // Stores the given list itself, so the caller's later changes show here; passing null
        // makes the getter return null.
        this.connectSuccChartInfoList = connectSuccChartInfoList;
    }

    /**
     * 获取中断的wifi的实体类的列表
     */
    public List<InterruptedChartInfo> getInterruptedChartInfoList() {
        return interruptedChartInfoList;
    }

    /**
     * 设置中断的wifi的实体类的列表
     */
    public void setInterruptedChartInfoList(List<InterruptedChartInfo> interruptedChartInfoList) {
        // Works like the other list setters: the reference is kept as given.
        this.interruptedChartInfoList = interruptedChartInfoList;
    }

    /**
     * 获取能连接internet的wifi的实体类的列表
     */
    public List<InternetChartInfo> getInternetChartInfoList() {
        return internetChartInfoList;
    }

    /**
     * 设置能连接internet的wifi的实体类的列表
     */
    public void setInternetChartInfoList(List<InternetChartInfo> internetChartInfoList) {
        this.internetChartInfoList = internetChartInfoList;
    }

    /**
     * 获取连接成功率
     */
    public double getConnectSuccRate() {
        return mConnectSuccRate;
    }

    /**
     * 设置连接成功率
     */
    public void setConnectSuccRate(double connectSuccRate) {
        this.mConnectSuccRate = connectSuccRate;
    }

    /**
     * 获取连接中断率
     */
    public double getInterruptedRate() {
        return mInterruptedRate;
    }

    /**
     * 设置连接中断率
     */
    public void setInterruptedRate(double interruptedRate) {
        this.mInterruptedRate = interruptedRate;
    }

    /**
     * 获取internet接入失败率
     */
    public double getInternetAccessiFailRate() {
        return mInternetAccessFailRate;
    }

    /**
     * 设置internet接入失败率
     */
    public void setInternetAccessiFailRate(double internetAccessiFailRate) {
        this.mInternetAccessFailRate = internetAccessiFailRate;
    }

    /**
     * 设置信号等级时长比例信息
     */
    public void setTotalMatchRssiDurationLevelRate(int totalMatchRssiDurationLevelRate) {
        mWifiTotalMatchRssiDurationLevelRate = totalMatchRssiDurationLevelRate;
    }

    /**
     * 获取信号等级时长比例信息
     */
    public long getTotalMatchRssiDurationLevelRate() {
        // The int field widens to long on return, while the setter accepts only int.
        return  mWifiTotalMatchRssiDurationLevelRate;
    }

    /**
     * 获取wifi PCIE链路故障次数
     */
    public long getWifiExceptionDsmWifiPcieLinkdownFailCount() {
        return mWifiExceptionDsmWifiPcieLinkDownFailCount;
    }

    /**
     * 设置wifi PCIE链路故障次数
     */
    public void setWifiExceptionDsmWifiPcieLinkdownFailCount(long wifiExceptionDsmPcieLinkDownFailCount) {
        // The parameter name differs slightly from the field, but the value is the same PCIe
        // link-down count.
        this.mWifiExceptionDsmWifiPcieLinkDownFailCount = wifiExceptionDsmPcieLinkDownFailCount;
    }

    /**
     * 获取wifi下载固件失败次数
     */
    public long getWifiExceptionDsmDownloadFwFailCount() {
        return mWifiExceptionDsmDownloadFwFailCount;
    }

    /**
     * 设置wifi下载固件失败次数
     */
    public void setWifiExceptionDsmDownloadFwFailCount(long wifiExceptionDsmDownloadFwFailCount) {
        this.mWifiExceptionDsmDownloadFwFailCount = wifiExceptionDsmDownloadFwFailCount;
    }

    /**
     * 获取wifi1103BUCK失败次数
     */
    public long getWifiExceptionDsm1103BuckFailCount() {
        return mWifiExceptionDsm1103BuckFailCount;
    }

    /**
     * 设置wifi1103BUCK失败次数
     */
    public void setWifiExceptionDsm1103BuckFailCount(long wifiExceptionDsm1103BuckFailCount) {
        this.mWifiExceptionDsm1103BuckFailCount = wifiExceptionDsm1103BuckFailCount;
    }

    /**
     * 获取wifi1103 Halt失败次数
     */
    public long getWifiExceptionDsm1103HaltFailCount() {
        return mWifiExceptionDsm1103HaltFailCount;
    }

    /**
     * 设置wifi1103 Halt失败次数
     */
    public void setWifiExceptionDsm1103HaltFailCount(long wifiExceptionDsm1103HaltFailCount) {
        this.mWifiExceptionDsm1103HaltFailCount = wifiExceptionDsm1103HaltFailCount;
    }

    /**
     * 获取wifiFEM故障次数
     */
    public long getWifiExceptionDsmWifiFemErrorCount() {
        return mWifiExceptionDsmWifiFemErrorCount;
    }

    /**
     * 设置wifiFEM故障次数
     */
    public void setWifiExceptionDsmWifiFemErrorCount(long wifiExceptionDsmWifiFemErrorCount) {
        this.mWifiExceptionDsmWifiFemErrorCount = wifiExceptionDsmWifiFemErrorCount;
    }

    /**
     * 设置异常ssid
     *
     * @param excepSsids ssid集合
     */
    public void setExcepSsids(List<String> excepSsids) {
        // Replaces the whole list with the given reference, and the initial empty list is
        // discarded.
        mExcepSsids = excepSsids;
    }

    /**
     * 获取异常ssid
     *
     * @return 异常ssid
     */
    public List<String> getExcepSsids() {
        // Returns the stored reference, which is null if setExcepSsids was given null.
        return mExcepSsids;
    }


    /**
     * 根据数据库的结果,设置wifi连接详情饼图的信息
     */
    public static class ConnectSuccChartInfo {
        /**
         * Fields start as an empty SSID and zero counts; the success rate is stored as given and
         * is not recomputed from the success and total times.
         */
        private String mSsid = "";
        private int mConnectSuccTimes = 0;
        private int mConnectTotalTimes = 0;
        private double mConnectSuccRate = 0;

        @Override
        public String toString() {
            // Prints the SSID in single quotes, followed by the three numeric fields.
            return "ConnectSuccChartInfo{" + "ssid='" + mSsid + '\'' + ", connectSuccTimes=" + mConnectSuccTimes
                    + ", connectTotalTimes=" + mConnectTotalTimes + ", connectSuccRate=" + mConnectSuccRate + '}';
        }

        /**
         * 获取wifi连接成功率
         */
        public double getConnectSuccRate() {
            return mConnectSuccRate;
        }

        /**
         * 设置wifi连接成功率
         */
        public void setConnectSuccRate(double connectSuccRate) {
            this.mConnectSuccRate = connectSuccRate;
        }

        /**
         * 获取ssid
         */
        public String getSsid() {
            return mSsid;
        }

        /**
         * 设置ssid
         */
        public void setSsid(String ssid) {
            this.mSsid = ssid;
        }

        /**
         * 获取连接成功次数
         */
        public int getConnectSuccTimes() {
            return mConnectSuccTimes;
        }

        /**
         * 设置连接成功次数
         */
        public void setConnectSuccTimes(int connectSuccTimes) {
            this.mConnectSuccTimes = connectSuccTimes;
        }

        /**
         * 获取连接总次数
         */
        public int getConnectTotalTimes() {
            return mConnectTotalTimes;
        }

        /**
         * 设置连接总次数
         */
        public void setConnectTotalTimes(int connectTotalTimes) {
            this.mConnectTotalTimes = connectTotalTimes;
        }
    }

    /**
     * 根据数据库的结果,设置wifi连接中断率饼图的信息
     */
    public static class InterruptedChartInfo {
        /**
         * The SSID is held in mSsidName but read and written through getSsid and setSsid, like the
         * other two chart classes.
         */
        private String mSsidName = "";
        private int mConnectSuccessTimes = 0;
        private int mInterruptedTimes = 0;
        private int mConnectTotalTimes = 0;
        /**
         * The interruption rate is stored on its own and is not derived from mInterruptedTimes and
         * mConnectTotalTimes.
         */
        private double mInterruptedRate = 0;

        @Override
        public String toString() {
            // Prints the success count under the label connectSuccTimes and the SSID under
            // ssidName.
            return "InterruptedChartInfo{" + "ssidName='" + mSsidName + '\'' + ", connectSuccTimes="
                    + mConnectSuccessTimes + ", interruptedTimes=" + mInterruptedTimes + ", connectTotalTimes="
                    + mConnectTotalTimes + ", interruptedRate=" + mInterruptedRate + '}';
        }

        /**
         * 获取ssid
         */
        public String getSsid() {
            return mSsidName;
        }

        /**
         * 设置ssid
         */
        public void setSsid(String ssid) {
            this.mSsidName = ssid;
        }

        /**
         * 获取连接成功次数
         */
        public int getConnectSuccTimes() {
            return mConnectSuccessTimes;
        }

        /**
         * 设置连接成功次数
         */
        public void setConnectSuccTimes(int connectSuccTimes) {
            this.mConnectSuccessTimes = connectSuccTimes;
        }

        /**
         * 获取连接中断率
         */
        public double getInterruptedRate() {
            return mInterruptedRate;
        }

        /**
         * 获取连接总次数
         */
        public int getConnectTotalTimes() {
            return mConnectTotalTimes;
        }

        /**
         * 设置连接总次数
         */
        public void setConnectTotalTimes(int connectTotalTimes) {
            this.mConnectTotalTimes = connectTotalTimes;
        }

        /**
         * 设置连接中断率
         */
        public void setInterruptedRate(double interruptedRate) {
            this.mInterruptedRate = interruptedRate;
        }

        /**
         * 获取连接中断次数
         */
        public int getInterruptedTimes() {
            return mInterruptedTimes;
        }

        /**
         * 设置连接中断次数
         */
        public void setInterruptedTimes(int interruptedTimes) {
            this.mInterruptedTimes = interruptedTimes;
        }
    }

    /**
     * 根据数据库的结果,设置能连接internet的wifi饼图的信息
     */
    public static class InternetChartInfo {
        /**
         * Unlike the other chart classes, this one has no connect-success count; it keeps a
         * failure count, a total connect duration as a double and a separate internet rate.
         */
        private String mSsid = "";
        private int mInternetAccessiFailTimes = 0;
        private double mConnectTotalDuration = 0;
        private double mInternetRate = 0;

        @Override
        public String toString() {
            return "InternetChartInfo{" + "ssid='" + mSsid + '\'' + ", internetAccessiFailTimes="
                    + mInternetAccessiFailTimes + ", connectTotalDuration=" + mConnectTotalDuration
                    + ", internetRate=" + mInternetRate + '}';
        }


        /**
         * 获取Wifi能连上internet时长的百分比
         */
        public double getInternetRate() {
            // Returned as stored; nothing here ties it to the failure count or the duration.
            return mInternetRate;
        }

        /**
         * 设置Wifi能连上internet时长的百分比
         */
        public void setInternetRate(double internetRate) {
            this.mInternetRate = internetRate;
        }

        /**
         * 获取ssid
         */
        public String getSsid() {
            return mSsid;
        }

        /**
         * 设置ssid
         */
        public void setSsid(String ssid) {
            this.mSsid = ssid;
        }

        /**
         * 获取internet接入失败次数
         */
        public int getInternetAccessiFailTimes() {
            return mInternetAccessiFailTimes;
        }

        /**
         * 设置internet接入失败次数
         */
        public void setInternetAccessiFailTimes(int internetAccessiFailTimes) {
            this.mInternetAccessiFailTimes = internetAccessiFailTimes;
        }

        /**
         * 获取Wifi的连接总时长
         */
        public double getConnectTotalDuration() {
            return mConnectTotalDuration;
        }

        /**
         * 设置Wifi的连接总时长
         */
        public void setConnectTotalDuration(double connectTotalDuration) {
            // No unit is fixed here; the duration is stored exactly as passed.
            this.mConnectTotalDuration = connectTotalDuration;
        }
    }

}
