package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

/**
 * The network high-power time info from modem.can calculate cumulate high-power ratio according to this.
 *
 */
public class NetworkHighPowerInfo {
    /*
     * Cumulative time of discontinuous reception
     */
    private long mDayTotalCdrxTime;

    /*
     * Activation time under discontinuous reception
     */
    private long mDayTotalCdrxActiveTime;

    /*
     * Activation time under discontinuous reception (Standalone)
     */
    private long mDayTotalCdrxSaActiveTime;

    /*
     * Cumulative time of discontinuous reception (Standalone)
     */
    private long mDayTotalSaCdrxTime;

    /*
     * Cumulative time count of all tx power levels
     */
    private long mDayTotalTxPowerTimeCnt;

    /*
     * Cumulative time count of high tx power
     */
    private long mDayTotalHighTxPowerTimeCnt;

    /**
     * get total CDRX time of NSA
     *
     * @return dayTotalCdrxTime
     */
    public long getDayTotalCdrxTime() {
        return mDayTotalCdrxTime;
    }

    /**
     * get total CDRX active time of NSA
     *
     * @return dayTotalCdrxActiveTime
     */
    public long getDayTotalCdrxActiveTime() {
        return mDayTotalCdrxActiveTime;
    }

    /**
     * get total CDRX active time of SA
     *
     * @return dayTotalCdrxSaActiveTime
     */
    public long getDayTotalCdrxSaActiveTime() {
        return mDayTotalCdrxSaActiveTime;
    }

    /**
     * get total CDRX time of SA
     *
     * @return dayTotalSaCdrxTime
     */
    public long getDayTotalSaCdrxTime() {
        return mDayTotalSaCdrxTime;
    }

    /**
     * get lte total time count
     *
     * @return dayTotalTxPowerTimeCnt
     */
    public long getDayTotalTxPowerTimeCnt() {
        return mDayTotalTxPowerTimeCnt;
    }

    /**
     * get lte high power total time count
     *
     * @return total lte high power
     */
    public long getDayTotalHighTxPowerTimeCnt() {
        return mDayTotalHighTxPowerTimeCnt;
    }

    /**
     * Add network data
     *
     * @param delayHighTxPwrTimeCnt High power communication delay duration each time
     * @param delayTotalTxPwrTimeCnt lte total duration each time
     * @param cdrxActiveTime activation duration each time under DRX NSA
     * @param cdrxTime All network discontinuous reception durations each time NSA
     */
    public void addDayNetworkData(long delayHighTxPwrTimeCnt, long delayTotalTxPwrTimeCnt, long cdrxActiveTime,
            long cdrxTime) {
        // Each call adds to running totals that start at 0 and are never reset here, so one
        // instance accumulates a day. The high count comes first and the total second, which makes
        // the pair easy to swap. The high-power ratio is high / total: for example, 300 of 1200
        // gives 25%. The total stays 0 until a nonzero sample is added, so a ratio needs a zero
        // check.
        this.mDayTotalHighTxPowerTimeCnt += delayHighTxPwrTimeCnt;
        this.mDayTotalTxPowerTimeCnt += delayTotalTxPwrTimeCnt;
        this.mDayTotalCdrxActiveTime += cdrxActiveTime;
        this.mDayTotalCdrxTime += cdrxTime;
    }

    /**
     * Add network data of SA
     *
     * @param cdrxSaActiveTime activation duration each time under DRX SA
     * @param cdrxSaTime Network discontinuous reception durations each time SA
     */
    public void addDaySaNetworkData(long cdrxSaActiveTime, long cdrxSaTime) {
        // SA totals are kept apart from the NSA totals in addDayNetworkData. Tx power counts have
        // no SA counterpart.
        this.mDayTotalCdrxSaActiveTime += cdrxSaActiveTime;
        this.mDayTotalSaCdrxTime += cdrxSaTime;
    }
}
