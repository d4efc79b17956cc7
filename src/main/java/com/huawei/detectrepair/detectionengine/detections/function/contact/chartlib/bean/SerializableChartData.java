package com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

import android.content.Context;

/**
 * Description: Serialized data tool parent class.
 */
public abstract class SerializableChartData {
    /**
     * Passed down to child items: DayData hands it to each HourData, and SomeDaysData hands it to
     * each DayData.
     */
    protected Context mContext;

    public SerializableChartData(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Serializes this data into a chart information object.
     *
     * @return Object.
     */
    public abstract Object serial();
}
