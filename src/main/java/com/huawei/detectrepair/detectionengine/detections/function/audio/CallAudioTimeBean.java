package com.huawei.detectrepair.detectionengine.detections.function.audio;

/**
 * call audio time bean
 *
 */
public class CallAudioTimeBean {
    /**
     * Holds only a timestamp, which stays 0 until setTime is called.
     */
    private long mTime;

    /**
     * get time
     *
     * @return time
     */
    public long getTime() {
        return mTime;
    }

    /**
     * set time
     *
     * @param time time
     */
    public void setTime(long time) {
        this.mTime = time;
    }
}
