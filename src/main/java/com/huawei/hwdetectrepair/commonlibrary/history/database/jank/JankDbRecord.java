/*
 * Reads one row of the jank statistics table from a Cursor, namely its case name, timestamp, app
 * name and eight per-section counts, and reports the total and abnormal counts as sums of those
 * sections.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.jank;

import android.database.Cursor;
import android.database.SQLException;

/**
 * Instances are immutable snapshots of the row at which the cursor stood when the constructor ran.
 */
class JankDbRecord {
    private static final String COLUMN_CASENANE = "CaseName";

    private static final String COLUMN_TIMESTAMP = "TimeStamp";

    private static final String COLUMN_APPNAME = "AppName";

    private static final String COLUMN_SECTION1_CNT = "Section1_cnt";

    private static final String COLUMN_SECTION2_CNT = "Section2_cnt";

    private static final String COLUMN_SECTION3_CNT = "Section3_cnt";

    private static final String COLUMN_SECTION4_CNT = "Section4_cnt";

    private static final String COLUMN_SECTION5_CNT = "Section5_cnt";

    private static final String COLUMN_SECTION6_CNT = "Section6_cnt";

    private static final String COLUMN_SECTION7_CNT = "Section7_cnt";

    private static final String COLUMN_SECTION8_CNT = "Section8_cnt";

    private String mCcaseName = "";

    private String mAppName = "";

    private String mTimeStamp = "";

    private int mSection1Cnt = 0;

    private int mSection2Cnt = 0;

    private int mSection3Cnt = 0;

    private int mSection4Cnt = 0;

    private int mSection5Cnt = 0;

    private int mSection6Cnt = 0;

    private int mSection7Cnt = 0;

    private int mSection8Cnt = 0;

    /**
     * The cursor must already be positioned on a row. A null cursor yields empty strings and zero
     * counts, so both sums are 0.
     */
    JankDbRecord(Cursor cursor) throws SQLException, IllegalStateException {
        if (cursor == null) {
            return;
        }
        mCcaseName = cursor.getString(cursor.getColumnIndex(COLUMN_CASENANE));
        mTimeStamp = cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP));
        mAppName = cursor.getString(cursor.getColumnIndex(COLUMN_APPNAME));
        mSection1Cnt = cursor.getInt(cursor.getColumnIndex(COLUMN_SECTION1_CNT));
        mSection2Cnt = cursor.getInt(cursor.getColumnIndex(COLUMN_SECTION2_CNT));
        mSection3Cnt = cursor.getInt(cursor.getColumnIndex(COLUMN_SECTION3_CNT));
        mSection4Cnt = cursor.getInt(cursor.getColumnIndex(COLUMN_SECTION4_CNT));
        mSection5Cnt = cursor.getInt(cursor.getColumnIndex(COLUMN_SECTION5_CNT));
        mSection6Cnt = cursor.getInt(cursor.getColumnIndex(COLUMN_SECTION6_CNT));
        mSection7Cnt = cursor.getInt(cursor.getColumnIndex(COLUMN_SECTION7_CNT));
        mSection8Cnt = cursor.getInt(cursor.getColumnIndex(COLUMN_SECTION8_CNT));
    }

    /**
     * Adds all eight section counts. For example, counts 10, 5, 3, 2, 1, 1, 0, 2 give a total of
     * 24.
     */
    public int getSectionTotalCount() {
        return mSection1Cnt + mSection2Cnt + mSection3Cnt + mSection4Cnt + mSection5Cnt + mSection6Cnt + mSection7Cnt
                + mSection8Cnt;
    }

    /**
     * Only sections six to eight count as abnormal. With the counts above, this gives 1 + 0 + 2 =
     * 3, which is a subset of the total.
     */
    public int getSectionAbnormalCount() {
        return mSection6Cnt + mSection7Cnt + mSection8Cnt;
    }

    public String getCaseName() {
        return mCcaseName;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public String getAppName() {
        return mAppName;
    }

    @Override
    public String toString() {
        return "JankDbRecord{" + "caseName='" + mCcaseName + '\''
                + ", appName='" + mAppName + '\''
                + ", timeStamp='" + mTimeStamp + '\''
                + ", mSection1Cnt=" + mSection1Cnt
                + ", mSection2Cnt=" + mSection2Cnt
                + ", mSection3Cnt=" + mSection3Cnt
                + ", mSection4Cnt=" + mSection4Cnt
                + ", mSection5Cnt=" + mSection5Cnt
                + ", mSection6Cnt=" + mSection6Cnt
                + ", mSection7Cnt=" + mSection7Cnt
                + ", mSection8Cnt=" + mSection8Cnt
                + '}';
    }
}
