/*
 * Holds one shared set of values read from a JSON object: a process name, app type, foreground
 * value, a times threshold, three names with their relationship, a package name and a condition
 * flag. getInstance creates the instance lazily, with double-checked locking on a volatile field,
 * so all callers get one instance. initUserDefinedInfo first resets everything and then reads each
 * key with the opt methods, so a missing key leaves "", 0 or false.
 */
package com.huawei.detectrepair.detectionengine.detections.function.appcrash;

import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import org.json.JSONObject;

public class UserDefinedInfo {
    // PNAME
    private String mProcessName;

    // APPTYPE
    private String mAppType;

    // FG
    private String mFgValue;

    // Times
    private int mTimesThreshold;

    // F1NAME
    private String mF1Name;

    // F2NAME
    private String mF2Name;

    // F3NAME
    private String mF3Name;

    // FNameRelationship
    private String mFxNameRelationship;

    // pkgName
    private String mGmsPkgName;

    // condition
    private boolean mIsConfigGmsInstall;

    /**
     * volatile makes the fully built instance visible to other threads that pass the
     * unsynchronized first check.
     */
    private static volatile UserDefinedInfo sUserDefinedInfo;

    private UserDefinedInfo() {
    }

    public static UserDefinedInfo getInstance() {
        if (sUserDefinedInfo == null) {
            synchronized (UserDefinedInfo.class) {
                if (sUserDefinedInfo == null) {
                    sUserDefinedInfo = new UserDefinedInfo();
                }
            }
        }
        return sUserDefinedInfo;
    }

    public String getProcessName() {
        return mProcessName;
    }

    public String getAppType() {
        return mAppType;
    }

    public String getFgValue() {
        return mFgValue;
    }

    public int getTimesThreshold() {
        return mTimesThreshold;
    }

    public String getF1Name() {
        return mF1Name;
    }

    public String getF2Name() {
        return mF2Name;
    }

    public String getF3Name() {
        return mF3Name;
    }

    public String getFxNameRelationship() {
        return mFxNameRelationship;
    }

    public String getGmsPkgName() {
        return mGmsPkgName;
    }

    public boolean isConfigGmsInstall() {
        return mIsConfigGmsInstall;
    }

    private void clear() {
        mProcessName = "";
        mAppType = "";
        mFgValue = "";
        mTimesThreshold = 0;
        mF1Name = "";
        mF2Name = "";
        mF3Name = "";
        mFxNameRelationship = "";
        mGmsPkgName = "";
        mIsConfigGmsInstall = false;
    }

    /**
     * Each call replaces all earlier values, and a null object leaves every field at its cleared
     * default. For example, {"PNAME":"x","Times":3} sets the process name to "x" and the threshold
     * to 3, with every other field "" or false.
     */
    public void initUserDefinedInfo(JSONObject userDefinedInfo) {
        clear();
        if (NullUtil.isNull(userDefinedInfo)) {
            return;
        }
        mProcessName = userDefinedInfo.optString("PNAME");
        mAppType = userDefinedInfo.optString("APPTYPE");
        mFgValue = userDefinedInfo.optString("FG");
        mTimesThreshold = userDefinedInfo.optInt("Times");
        mF1Name = userDefinedInfo.optString("F1NAME");
        mF2Name = userDefinedInfo.optString("F2NAME");
        mF3Name = userDefinedInfo.optString("F3NAME");
        mFxNameRelationship = userDefinedInfo.optString("FNameRelationship");
        mGmsPkgName = userDefinedInfo.optString("pkgName");
        mIsConfigGmsInstall = userDefinedInfo.optBoolean("condition");
    }
}
