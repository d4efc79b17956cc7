/*
 * Reads one jank event row from a Cursor. The column names depend on the EMUI version: rows from
 * version 8 onward use upper-case names and an occurrence_time column. For those versions, the
 * timestamp is converted from a numeric string into "yyyyMMdd HH:mm:ss" text. The package name
 * falls back to the FIELDNAME column, and getCount sums the CNT4 to CNT6 columns.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.jank;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

/**
 * Jank event record read from the event database
 */
public class JankEventRecord {
    /**
     * These four column names are the same under both naming schemes, so they stay constant
     * instead of being switched.
     */
    private static final String COLUMN_CNT_4 = "CNT4";

    private static final String COLUMN_CNT_5 = "CNT5";

    private static final String COLUMN_CNT_6 = "CNT6";

    private static final String COLUMN_FIELD_NAME = "FIELDNAME";

    // old
    private String mColumnCaseName = "CaseName";

    private String mColumnTimeStamp = "TimeStamp";

    private String mColumnCpuLoad = "CpuLoad";

    private String mColumnMem = "FreeMem";

    private String mColumnFreeStorage = "FreeStorage";

    private String mColumnLimitFreq = "Limit_Freq";

    private String mColumnArgTwo = "Arg2";

    private String mColumnArgOne = "Arg1";

    private String mSystemTempH = "System_H";

    private String mPerfBugSettingsCol = "nPerfBugSettings";

    // end
    private String mCaseName;

    private String mTimeStamp;

    private int mCpuLoad;

    private long mFreeMemory;

    private int mFreeStorage;

    private int mLimitFrequency;

    private int mSystemH;

    private int mPerfBugSettings;

    private int mDuration;

    private String mPkgName;

    private String mFiledName;

    private int mCntFour;

    private int mCntFive;

    private int mCntSix;

    private static final int EMUI_VERSION_8 = 8;

    private static final String CASE_NAME = "CASENAME";

    private static final String OCCURRENCE_TIME = "occurrence_time";

    private static final String CPU_LOAD = "CPULOAD";

    private static final String FREE_MEM = "FREEMEM";

    private static final String FREE_DISK = "FREEDISK";

    private static final String LIMIT_FREQ = "LIMIT_FREQ";

    private static final String SYSTEM_H = "SYSTEM_H";

    private static final String NPERF_BUG_SETTINGS = "NPERFBUGSETTINGS";

    private static final String ARG_TOW = "ARG2";

    private static final String ARG_ONE = "ARG1";

    /**
     * changeColumnName must run before the reads below, because every read resolves its column
     * through the fields it rewrites. Running it afterwards would look up the old names.
     */
    JankEventRecord(Cursor cursor) throws SQLException, IllegalStateException {
        if (CommonUtils.getEmuiVersion() >= EMUI_VERSION_8) {
            changeColumnName();
        }
        mCaseName = cursor.getString(cursor.getColumnIndex(mColumnCaseName));
        mTimeStamp = cursor.getString(cursor.getColumnIndex(mColumnTimeStamp));
        // Only the newer schema stores occurrence time as a number, so only then is it
        // reformatted.
        if (CommonUtils.getEmuiVersion() >= EMUI_VERSION_8) {
            mTimeStamp = transferFormat(mTimeStamp);
        }
        mCpuLoad = cursor.getInt(cursor.getColumnIndex(mColumnCpuLoad));
        // The value is read with getInt and then widened to long.
        mFreeMemory = cursor.getInt(cursor.getColumnIndex(mColumnMem));
        mFreeStorage = cursor.getInt(cursor.getColumnIndex(mColumnFreeStorage));
        mLimitFrequency = cursor.getInt(cursor.getColumnIndex(mColumnLimitFreq));
        mSystemH = cursor.getInt(cursor.getColumnIndex(mSystemTempH));
        mPerfBugSettings = cursor.getInt(cursor.getColumnIndex(mPerfBugSettingsCol));
        // The Arg2 column is stored as the duration, and Arg1 as the package name.
        mDuration = cursor.getInt(cursor.getColumnIndex(mColumnArgTwo));
        mPkgName = cursor.getString(cursor.getColumnIndex(mColumnArgOne));
        mFiledName = cursor.getString(cursor.getColumnIndex(COLUMN_FIELD_NAME));
        mCntFour = cursor.getInt(cursor.getColumnIndex(COLUMN_CNT_4));
        mCntFive = cursor.getInt(cursor.getColumnIndex(COLUMN_CNT_5));
        mCntSix = cursor.getInt(cursor.getColumnIndex(COLUMN_CNT_6));
    }

    private void changeColumnName() {
        mColumnCaseName = CASE_NAME;
        mColumnTimeStamp = OCCURRENCE_TIME;
        mColumnCpuLoad = CPU_LOAD;
        mColumnMem = FREE_MEM;
        mColumnFreeStorage = FREE_DISK;
        mColumnLimitFreq = LIMIT_FREQ;
        mSystemTempH = SYSTEM_H;
        mPerfBugSettingsCol = NPERF_BUG_SETTINGS;
        mColumnArgTwo = ARG_TOW;
        mColumnArgOne = ARG_ONE;
    }

    /**
     * Parses the text as a long and formats it with DateUtil. A non-numeric value, including null
     * since parseLong throws NumberFormatException for it, is returned unchanged.
     */
    private String transferFormat(String time) {
        String date = time;
        try {
            long occurrenceTime = Long.parseLong(time);
            date = DateUtil.getDateString(occurrenceTime, "yyyyMMdd HH:mm:ss");
        } catch (NumberFormatException numberException) {
            date = time;
        }
        return date;
    }

    public String getCaseName() {
        return mCaseName;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public int getCpuLoad() {
        return mCpuLoad;
    }

    public long getFreeMemory() {
        return mFreeMemory;
    }

    public int getFreeStorage() {
        return mFreeStorage;
    }

    public int getLimitFrequency() {
        return mLimitFrequency;
    }

    public int getSystemTempH() {
        return mSystemH;
    }

    public int getPerfBugSettings() {
        return mPerfBugSettings;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * Prefers the Arg1 value and falls back to the FIELDNAME column when Arg1 is null or empty.
     */
    public String getPkgName() {
        if (!TextUtils.isEmpty(mPkgName)) {
            return mPkgName;
        }
        return mFiledName;
    }

    /**
     * Sums the CNT4, CNT5 and CNT6 columns. For example, 2, 0 and 3 give 5.
     */
    public int getCount() {
        return mCntFour + mCntFive + mCntSix;
    }
}
