/*
 * Model of one app row in the power consumption list. It holds the package name, status code,
 * selection flag and running-record map, which can all change, plus usage time and consumption
 * text that are fixed at construction. The display label is looked up lazily through Utils and
 * cached, so later calls skip the lookup.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.consumption;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Map;

/**
 * The mode class of consumption.
 */
public class AppConsumption {
    /**
     * Status read by AppConsumptionAdapter: 0 shows the complete text, 2 shows a progress bar, and
     * any other value shows the checkbox.
     */
    private int mStatus;
    private String mPkgName;
    /**
     * Label cache; empty means it has not been resolved yet.
     */
    private String mAppLabel = "";
    private boolean mIsSelected;
    private final String mUseTime;
    private final String mConsumption;
    /**
     * Null until setAppRunning is called.
     */
    private Map<String, ConsumptionDataLoader.AppRunningRecordItem> mAppRunningMap;

    public AppConsumption(String pkgName, int status, boolean select, String useTime, String consumption) {
        mPkgName = pkgName;
        mStatus = status;
        mIsSelected = select;
        mUseTime = useTime;
        mConsumption = consumption;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    public String getUseTime() {
        return mUseTime;
    }

    public String getConsumption() {
        return mConsumption;
    }

    public Map<String, ConsumptionDataLoader.AppRunningRecordItem> getAppRunning() {
        return mAppRunningMap;
    }

    public void setAppRunning(Map<String, ConsumptionDataLoader.AppRunningRecordItem> appRunning) {
        mAppRunningMap = appRunning;
    }

    public boolean isIsSelect() {
        return mIsSelected;
    }

    public void setIsSelect(boolean isSelect) {
        this.mIsSelected = isSelect;
    }

    /**
     * get display name.
     *
     * @param context context
     * @return app label form name
     */
    public String getDisplayName(Context context) {
        // Returns the cached label without a new lookup; changing the package name later does not
        // refresh it.
        if (!TextUtils.isEmpty(mAppLabel)) {
            return mAppLabel;
        }
        if (TextUtils.isEmpty(mPkgName) || NullUtil.isNull(context)) {
            return "";
        }
        // Packages in SPECIAL_PACKAGE get an empty name and nothing is cached, so the check
        // repeats on every call.
        if (Constants.SPECIAL_PACKAGE.contains(mPkgName)) {
            return "";
        }
        // If the lookup yields an empty label, the cache stays empty and the next call tries
        // again.
        mAppLabel = Utils.getProgramNameByPackageName(context, mPkgName);
        return mAppLabel;
    }
}
