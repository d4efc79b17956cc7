/*
 * Holds one configuration entry: an array of config ids and a base time parsed from text.
 * RuleDataUtils looks entries up by id and matches these ids against fault level rule alarm ids.
 * The base time falls back to 50 when the text is null per NullUtil or not an integer: "30" gives
 * 30, "abc" gives 50.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability.model;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * common  configuration  data  Class
 */
public class CommonConfigData {
    private static final String TAG = "CommonConfigData";
    private static final int DEFAULT_BASE_TIME = 50;

    private String[] mConfigIds;
    private int mBaseTime;

    public CommonConfigData(String[] configIds, String baseTime) {
        // The array is kept by reference, so later changes by the caller show through getConfigId.
        mConfigIds = configIds;
        // use the default base time when none is given or it can not be parsed
        if (NullUtil.isNull(baseTime)) {
            mBaseTime = DEFAULT_BASE_TIME;
        } else {
            try {
                mBaseTime = Integer.parseInt(baseTime);
            } catch (NumberFormatException numberFormatException) {
                mBaseTime = DEFAULT_BASE_TIME;
                Log.e(TAG, "NumberFormatException");
            }
        }
    }

    public String[] getConfigId() {
        return mConfigIds;
    }

    public int getmBaseTime() {
        return mBaseTime;
    }
}
