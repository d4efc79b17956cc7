/*
 * Reads the current row of a telephony statistics cursor into per-network counters and exposes
 * sums of them. The constructor first reads the data-connection counters, then checks for the
 * column "TimeGsmLevel0" to pick one of two column naming schemes, "…LevelN" or "…SigGridN". Both
 * schemes fill the same fields, so the getters work the same whichever one was used. A null cursor
 * leaves every int at 0 and both time strings null. The cursor is never moved, so the caller must
 * position it on a row first.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;

/**
 * Deal Protocol Time Record.
 */
public class ProtocolTimeRecord {
    // Dc Rate
    private int mDcGsmGood;
    private int mDcGsmPoor;
    private int mDcCdmaGood;
    private int mDcCdmaPoor;
    private int mDsConnectTime;
    private int mDsConnectFailTime;
    // Time
    private String mStartTime;
    private String mEndTime;
    private int mCardIndex;
    private int mTimeNormalOos;
    private int mTimeAbnormalOos;
    private int mTimeScreenOn;
    // CDMA
    private int mTimeCdmaGrid0;
    private int mTimeCdmaGrid1;
    private int mTimeCdmaGrid2;
    /**
     * Each "Other" bucket counts toward the per-generation totals but not toward getTimeWeakSignal
     * or getTimeGrid0.
     */
    private int mTimeCdmaGridOther;
    // WCDMA
    private int mTimeWcdmaGrid0;
    private int mTimeWcdmaGrid1;
    private int mTimeWcdmaGrid2;
    private int mTimeWcdmaGridOther;
    // TDS
    private int mTimeTdsGrid0;
    private int mTimeTdsGrid1;
    private int mTimeTdsGrid2;
    private int mTimeTdsGridOther;
    // GSM
    private int mTimeGsmGrid0;
    private int mTimeGsmGrid1;
    private int mTimeGsmGrid2;
    private int mTimeGsmGridOther;
    // HDR
    private int mTimeHdrGrid0;
    private int mTimeHdrGrid1;
    private int mTimeHdrGrid2;
    private int mTimeHdrGridOther;
    // Lte
    private int mTimeLteGrid0;
    private int mTimeLteGrid1;
    private int mTimeLteGrid2;
    private int mTimeLteGridOther;

    // Column index returned by the cursor when the column does not exist
    private static final int COLUMN_INDEX_ERROR = -1;

    /**
     * Builds the record from the row the cursor is already on. Any SQLException or
     * IllegalStateException from the cursor is passed on to the caller instead of being caught
     * here.
     */
    public ProtocolTimeRecord(Cursor cursor) throws SQLException, IllegalStateException {
        // With no cursor the object stays usable, and every getter returns 0 or null.
        if (cursor == null) {
            return;
        }
        // These counters have the same column names in both schemas, so they are read before the
        // schema check.
        setParametersCommon(cursor);
        // One column decides the schema for the whole row: if "TimeGsmLevel0" exists, all signal
        // columns are read by their "Level" names, and otherwise by their "SigGrid" names.
        boolean isOld = cursor.getColumnIndex("TimeGsmLevel0")
                != COLUMN_INDEX_ERROR;
        if (isOld) {
            setParametersByOld(cursor);
        } else {
            setParametersByNew(cursor);
        }
    }

    private void setParametersCommon(Cursor cursor) throws SQLException, IllegalStateException {
        mDcGsmGood = cursor.getInt(cursor.getColumnIndex("DcGsmGood"));
        mDcGsmPoor = cursor.getInt(cursor.getColumnIndex("DcGsmPoor"));
        mDcCdmaGood = cursor.getInt(cursor.getColumnIndex("DcCdmaGood"));
        mDcCdmaPoor = cursor.getInt(cursor.getColumnIndex("DcCdmaPoor"));
        mDsConnectTime = cursor.getInt(cursor.getColumnIndex("DsConnectTime"));
        mDsConnectFailTime = cursor.getInt(
                cursor.getColumnIndex("DsConnectFailTime"));
    }

    /**
     * Old schema, in which the signal buckets are named "Time<Rat>Level0/1/2/Other".
     */
    private void setParametersByOld(Cursor cursor) throws SQLException, IllegalStateException {
        mStartTime = cursor.getString(cursor.getColumnIndex("StartTime"));
        mEndTime = cursor.getString(cursor.getColumnIndex("EndTime"));
        mTimeScreenOn = cursor.getInt(cursor.getColumnIndex("TimeScreenOn"));
        mCardIndex = cursor.getInt(cursor.getColumnIndex("CardIndex"));
        mTimeNormalOos = cursor.getInt(cursor.getColumnIndex("TimeNormalOos"));
        mTimeAbnormalOos =
                cursor.getInt(cursor.getColumnIndex("TimeAbnormalOos"));
        // The LevelN columns go into the GridN fields, so both schemas end up in the same field
        // set.
        mTimeCdmaGrid0 = cursor.getInt(cursor.getColumnIndex("TimeCdmaLevel0"));
        mTimeCdmaGrid1 = cursor.getInt(cursor.getColumnIndex("TimeCdmaLevel1"));
        mTimeCdmaGrid2 = cursor.getInt(cursor.getColumnIndex("TimeCdmaLevel2"));
        mTimeCdmaGridOther =
                cursor.getInt(cursor.getColumnIndex("TimeCdmaLevelOther"));

        mTimeWcdmaGrid0 = cursor.getInt(cursor.getColumnIndex("TimeWcdmaLevel0"));
        mTimeWcdmaGrid1 = cursor.getInt(cursor.getColumnIndex("TimeWcdmaLevel1"));
        mTimeWcdmaGrid2 = cursor.getInt(cursor.getColumnIndex("TimeWcdmaLevel2"));
        mTimeWcdmaGridOther =
                cursor.getInt(cursor.getColumnIndex("TimeWcdmaLevelOther"));

        mTimeTdsGrid0 = cursor.getInt(cursor.getColumnIndex("TimeTdsLevel0"));
        mTimeTdsGrid1 = cursor.getInt(cursor.getColumnIndex("TimeTdsLevel1"));
        mTimeTdsGrid2 = cursor.getInt(cursor.getColumnIndex("TimeTdsLevel2"));
        mTimeTdsGridOther =
                cursor.getInt(cursor.getColumnIndex("TimeTdsLevelOther"));

        mTimeGsmGrid0 = cursor.getInt(cursor.getColumnIndex("TimeGsmLevel0"));
        mTimeGsmGrid1 = cursor.getInt(cursor.getColumnIndex("TimeGsmLevel1"));
        mTimeGsmGrid2 = cursor.getInt(cursor.getColumnIndex("TimeGsmLevel2"));
        mTimeGsmGridOther =
                cursor.getInt(cursor.getColumnIndex("TimeGsmLevelOther"));

        mTimeHdrGrid0 = cursor.getInt(cursor.getColumnIndex("TimeHdrLevel0"));
        mTimeHdrGrid1 = cursor.getInt(cursor.getColumnIndex("TimeHdrLevel1"));
        mTimeHdrGrid2 = cursor.getInt(cursor.getColumnIndex("TimeHdrLevel2"));
        mTimeHdrGridOther =
                cursor.getInt(cursor.getColumnIndex("TimeHdrLevelOther"));

        mTimeLteGrid0 = cursor.getInt(cursor.getColumnIndex("TimeLteLevel0"));
        mTimeLteGrid1 = cursor.getInt(cursor.getColumnIndex("TimeLteLevel1"));
        mTimeLteGrid2 = cursor.getInt(cursor.getColumnIndex("TimeLteLevel2"));
        mTimeLteGridOther =
                cursor.getInt(cursor.getColumnIndex("TimeLteLevelOther"));
    }

    /**
     * New schema, in which buckets 0 to 2 are named "Time<Rat>SigGridN". The "Other" bucket keeps
     * its "LevelOther" column name here as well.
     */
    private void setParametersByNew(Cursor cursor) throws SQLException, IllegalStateException {
        mStartTime = cursor.getString(cursor.getColumnIndex("StartTime"));
        mEndTime = cursor.getString(cursor.getColumnIndex("EndTime"));
        mTimeScreenOn = cursor.getInt(cursor.getColumnIndex("TimeScreenOn"));
        mCardIndex = cursor.getInt(cursor.getColumnIndex("CardIndex"));
        mTimeNormalOos = cursor.getInt(cursor.getColumnIndex("TimeNormalOos"));
        mTimeAbnormalOos =
                cursor.getInt(cursor.getColumnIndex("TimeAbnormalOos"));
        mTimeCdmaGrid0 = cursor.getInt(cursor.getColumnIndex("TimeCdmaSigGrid0"));
        mTimeCdmaGrid1 = cursor.getInt(cursor.getColumnIndex("TimeCdmaSigGrid1"));
        // Fall back to TimeCdmaSigGrid3 when TimeCdmaSigGrid2 is missing
        int grid2Index = cursor.getColumnIndex("TimeCdmaSigGrid2");
        // Example: if the row has no "TimeCdmaSigGrid2", its index is -1, so the value is read
        // from the index of "TimeCdmaSigGrid3". If the column exists, it is read directly. Only
        // the CDMA bucket 2 has this fallback.
        mTimeCdmaGrid2 = cursor.getInt((grid2Index == COLUMN_INDEX_ERROR)
                ? cursor.getColumnIndex("TimeCdmaSigGrid3")
                : grid2Index);
        // The Other column uses the "Level" name in both schemas.
        mTimeCdmaGridOther =
                cursor.getInt(cursor.getColumnIndex("TimeCdmaLevelOther"));

        mTimeWcdmaGrid0 = cursor.getInt(cursor.getColumnIndex("TimeWcdmaSigGrid0"));
        mTimeWcdmaGrid1 = cursor.getInt(cursor.getColumnIndex("TimeWcdmaSigGrid1"));
        mTimeWcdmaGrid2 = cursor.getInt(cursor.getColumnIndex("TimeWcdmaSigGrid2"));
        mTimeWcdmaGridOther =
                cursor.getInt(cursor.getColumnIndex("TimeWcdmaLevelOther"));

        mTimeTdsGrid0 = cursor.getInt(cursor.getColumnIndex("TimeTdsSigGrid0"));
        mTimeTdsGrid1 = cursor.getInt(cursor.getColumnIndex("TimeTdsSigGrid1"));
        mTimeTdsGrid2 = cursor.getInt(cursor.getColumnIndex("TimeTdsSigGrid2"));
        mTimeTdsGridOther =
                cursor.getInt(cursor.getColumnIndex("TimeTdsLevelOther"));

        mTimeGsmGrid0 = cursor.getInt(cursor.getColumnIndex("TimeGsmSigGrid0"));
        mTimeGsmGrid1 = cursor.getInt(cursor.getColumnIndex("TimeGsmSigGrid1"));
        mTimeGsmGrid2 = cursor.getInt(cursor.getColumnIndex("TimeGsmSigGrid2"));
        mTimeGsmGridOther =
                cursor.getInt(cursor.getColumnIndex("TimeGsmLevelOther"));

        mTimeHdrGrid0 = cursor.getInt(cursor.getColumnIndex("TimeHdrSigGrid0"));
        mTimeHdrGrid1 = cursor.getInt(cursor.getColumnIndex("TimeHdrSigGrid1"));
        mTimeHdrGrid2 = cursor.getInt(cursor.getColumnIndex("TimeHdrSigGrid2"));
        mTimeHdrGridOther =
                cursor.getInt(cursor.getColumnIndex("TimeHdrLevelOther"));

        mTimeLteGrid0 = cursor.getInt(cursor.getColumnIndex("TimeLteSigGrid0"));
        mTimeLteGrid1 = cursor.getInt(cursor.getColumnIndex("TimeLteSigGrid1"));
        mTimeLteGrid2 = cursor.getInt(cursor.getColumnIndex("TimeLteSigGrid2"));
        mTimeLteGridOther =
                cursor.getInt(cursor.getColumnIndex("TimeLteLevelOther"));
    }

    /**
     * 2G time is all four CDMA buckets plus all four GSM buckets. For example, CDMA buckets 1, 2,
     * 3, 4 and GSM buckets 5, 6, 7, 8 give 36.
     */
    public int getTime2gOn() {
        return mTimeCdmaGrid0 + mTimeCdmaGrid1 + mTimeCdmaGrid2 + mTimeCdmaGridOther + mTimeGsmGrid0 + mTimeGsmGrid1
                + mTimeGsmGrid2 + mTimeGsmGridOther;
    }

    /**
     * Adds the good and poor counters for GSM and CDMA.
     */
    public int get2gDataConnect() {
        return mDcCdmaGood + mDcCdmaPoor + mDcGsmGood + mDcGsmPoor;
    }

    /**
     * Counts successful and failed connection events together, so the result is the total number
     * of attempts recorded in those two columns.
     */
    public int get2gConnect() {
        return mDsConnectFailTime + mDsConnectTime;
    }

    /**
     * 3G time adds all buckets of WCDMA, TDS and HDR, so HDR counts as 3G here rather than as 2G.
     */
    public int getTime3gOn() {
        return mTimeWcdmaGrid0 + mTimeWcdmaGrid1 + mTimeWcdmaGrid2 + mTimeWcdmaGridOther + mTimeTdsGrid0 + mTimeTdsGrid1
                + mTimeTdsGrid2 + mTimeTdsGridOther + mTimeHdrGrid0 + mTimeHdrGrid1 + mTimeHdrGrid2 + mTimeHdrGridOther;
    }

    /**
     * 4G time is the sum of the four LTE buckets.
     */
    public int getTime4gOn() {
        return mTimeLteGrid0 + mTimeLteGrid1 + mTimeLteGrid2 + mTimeLteGridOther;
    }

    /**
     * Weak signal counts only buckets 1 and 2 of the six networks; bucket 0 and "Other" are left
     * out. For example, GSM 10 and 5, LTE 3 and 0, and all other buckets 0 give 18.
     */
    public int getTimeWeakSignal() {
        return mTimeGsmGrid1 + mTimeGsmGrid2 + mTimeCdmaGrid1 + mTimeCdmaGrid2 + mTimeTdsGrid1 + mTimeTdsGrid2
                + mTimeHdrGrid1 + mTimeHdrGrid2 + mTimeWcdmaGrid1 + mTimeWcdmaGrid2 + mTimeLteGrid1 + mTimeLteGrid2;
    }

    /**
     * Bucket 0 summed over the six networks, the counterpart of getTimeWeakSignal. All sums here
     * use plain int addition.
     */
    public int getTimeGrid0() {
        return mTimeCdmaGrid0 + mTimeGsmGrid0 + mTimeHdrGrid0 + mTimeTdsGrid0 + mTimeWcdmaGrid0 + mTimeLteGrid0;
    }

    /**
     * Returned exactly as the cursor gave it. It is null when the constructor got a null cursor.
     */
    public String getStartTime() {
        return mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    /**
     * Read in both schemas from the "CardIndex" column. It is 0 both for card 0 and when no cursor
     * was given, so the two cases cannot be told apart here.
     */
    public int getCardIndex() {
        return mCardIndex;
    }

    /**
     * Normal and abnormal out-of-service times come from separate columns, and no getter adds them
     * together.
     */
    public int getTimeNormalOos() {
        return mTimeNormalOos;
    }

    public int getTimeAbnormalOos() {
        return mTimeAbnormalOos;
    }

    /**
     * Screen-on time is read in both schemas but does not enter any of the summed totals.
     */
    public int getTimeScreenOn() {
        return mTimeScreenOn;
    }
}
