/*
 * Holds one GPS commercial-level session read from a HiView JSON object: its start and stop times,
 * two carrier-to-noise readings and the package names of the apps that used it. The
 * package-private constructor reads every field once with the org.json opt getters. A key that is
 * missing leaves its field at 0, and a name list that is missing or not an array leaves mApkNames
 * null. The setters let callers overwrite any field afterwards.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.gps;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GPS获取位置操作会在HiView日志中输出商用级信息，该类表示一个GPS商用级信息
 *
 */
public class GpsCommercialRecord {
    private static final String TAG = "GpsCommercialRecord";

    private static final String START_TIME = "STARTTIME";
    private static final String STOP_TIME = "STOPTIME";
    private static final String AVGCN_040_KMPH = "AVGCN040KMPH";
    private static final String MAXCN_0 = "MAXCN0";
    private static final String APK_NAME = "APKNAME";
    /**
     * Exclusive upper bound on the app-name array length: parseAppNames ignores arrays of this
     * size or longer.
     */
    private static final int APK_ARRAY_LEN = 10;

    private long mStartTime = 0;
    private long mStopTime = 0;
    private int mAvgCn040kmph = 0;
    private int mMaxCn0 = 0;

    /**
     * Stays null unless the JSON held a name array of 1 to 9 entries.
     */
    private String[] mApkNames;

    GpsCommercialRecord(JSONObject obj) {
        JSONArray jsonArrayApk = null;
        if (obj != null) {
            mStartTime = obj.optLong(START_TIME);
            mAvgCn040kmph = obj.optInt(AVGCN_040_KMPH);
            mStopTime = obj.optLong(STOP_TIME);
            mMaxCn0 = obj.optInt(MAXCN_0);
            jsonArrayApk = obj.optJSONArray(APK_NAME);
        }
        if (jsonArrayApk != null) {
            parseAppNames(jsonArrayApk);
        }
    }

    /**
     * Copies each element's APKNAME string into the slot at the same index. An element that is not
     * a JSON object leaves its slot null, so [{"APKNAME":"a"}, 5] gives {"a", null}. For a
     * 12-entry array nothing is copied and mApkNames stays null.
     */
    private void parseAppNames(JSONArray jsonArrayApk) {
        int ApkLength = jsonArrayApk.length();
        Log.d(TAG, "Obj jsonArrayApk Length:" + ApkLength);
        if (ApkLength > 0 && ApkLength < APK_ARRAY_LEN) {
            mApkNames = new String[ApkLength];
            int arrayLength = jsonArrayApk.length();
            if (arrayLength <= 0) {
                return;
            }
            for (int i = 0; i < arrayLength; i++) {
                JSONObject apkObject = jsonArrayApk.optJSONObject(i);
                if (apkObject != null) {
                    mApkNames[i] = apkObject.optString(APK_NAME);
                }
            }
        }
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }

    public long getStopTime() {
        return mStopTime;
    }

    public void setStopTime(long mStopTime) {
        this.mStopTime = mStopTime;
    }

    public int getAvgCn040kmph() {
        return mAvgCn040kmph;
    }

    public void setAvgCn040kmph(int mAvgCn040kmph) {
        this.mAvgCn040kmph = mAvgCn040kmph;
    }

    public int getMaxCn0() {
        return mMaxCn0;
    }

    public void setMaxCn0(int mMaxCn0) {
        this.mMaxCn0 = mMaxCn0;
    }

    public String[] getApkNames() {
        return mApkNames;
    }

    public void setApkNames(String[] mApkNames) {
        this.mApkNames = mApkNames;
    }
}
