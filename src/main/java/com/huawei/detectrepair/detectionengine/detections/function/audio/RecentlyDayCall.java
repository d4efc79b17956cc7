package com.huawei.detectrepair.detectionengine.detections.function.audio;

import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * recently day call
 *
 */
public class RecentlyDayCall {
    private static final int DEFAULT_CAPACITY = 7;
    private List<DayDataCall> mCallNumDayDatas = new ArrayList<>(DEFAULT_CAPACITY);
    private List<DayDataCall> mMicCallFaultDayDatas = new ArrayList<>(DEFAULT_CAPACITY);
    private List<DayDataCall> mDmaCallFaultDayDatas = new ArrayList<>(DEFAULT_CAPACITY);

    /**
     * constructor
     *
     * @param intervalDay interval day
     */
    public RecentlyDayCall(int intervalDay) {
        // Runs from oldest to newest, so index 0 is intervalDay - 1 days ago and the last entry is
        // 0 days ago. For example, 3 gives dates 2, 1 and 0 days ago. A value of zero or less
        // leaves all three lists empty.
        for (int i = intervalDay - 1; i >= 0; i--) {
            // All three lists get the same date at each index, so callers can walk them in
            // parallel by index.
            String date = DateUtil.getDaysAgo(i, "yyyy/MM/dd");
            DayDataCall callNumData = new DayDataCall();
            callNumData.setDate(date);
            mCallNumDayDatas.add(callNumData);

            DayDataCall micCallfaultData = new DayDataCall();
            micCallfaultData.setDate(date);
            mMicCallFaultDayDatas.add(micCallfaultData);

            DayDataCall dmaCallfaultData = new DayDataCall();
            dmaCallfaultData.setDate(date);
            mDmaCallFaultDayDatas.add(dmaCallfaultData);
        }
    }

    /**
     * get call num day data
     *
     * @return call num day data
     */
    public List<DayDataCall> getCallNumDayDatas() {
        return mCallNumDayDatas;
    }

    /**
     * get mic call fault day data
     *
     * @return mic call fault day data
     */
    public List<DayDataCall> getMicCallFaultDayDatas() {
        return mMicCallFaultDayDatas;
    }

    /**
     * get dma call fault day data
     *
     * @return dma call fault day data
     */
    public List<DayDataCall> getDmaCallfaultDayDatas() {
        return mDmaCallFaultDayDatas;
    }
}
