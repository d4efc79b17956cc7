/*
 * Holds one camera event as the app name read from its parameter JSON plus the event's occurrence
 * time string.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.camera;

import org.json.JSONObject;

/**
 * Camera ANR or dump event
 *
 */
public class CameraEventRecord {
    private String mAppName;

    private String mHappenTime;

    public CameraEventRecord(JSONObject json, String happenTime) {
        // With a null JSON the app name stays null, so comparisons of that name against a process
        // name never match.
        if (json != null) {
            mAppName = json.optString(CameraEventUtil.APP_NAME);
        }
        mHappenTime = happenTime;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getHappenTime() {
        return mHappenTime;
    }

    @Override
    public String toString() {
        return "CameraEventRecord{" +
                "mAppName='" + mAppName + '\'' +
                ", mHappenTime='" + mHappenTime + '\'' +
                '}';
    }
}
