package com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

/**
 * Description: Time-limited data information, such as log information.
 */
public abstract class TimingRecord {

    /**
     * Returns the time of this record.
     *
     * @return long value
     */
    public abstract long getTime();
}
