/*
 * Groups the history records that share one transaction and feedback count. It keeps them newest
 * first and tracks the latest status time among them.
 */
package com.huawei.hwdetectrepair.remotelog.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * feedback
 *
 */
public class FeedbackItem {
    private static final int DEFAULT_SIZE = 4;

    private int mFeedbackTimes;

    private List<HistoryLogInfo> mLogInfoList = new ArrayList<>(DEFAULT_SIZE);

    private long mStatusTime;

    private String mTransactionId;

    public FeedbackItem(String transactionId, int feedbackTimes) {
        this.mTransactionId = transactionId;
        this.mFeedbackTimes = feedbackTimes;
    }

    /**
     * add HistoryLogInfo
     * @param historyLogInfo indicates the HistoryLogInfo
     */
    public void addLogInfo(HistoryLogInfo historyLogInfo) {
        if (historyLogInfo == null) {
            return;
        }
        // HistoryLogInfo defines no equals, so this only rejects the same instance being added
        // twice.
        if (!mLogInfoList.contains(historyLogInfo)) {
            mLogInfoList.add(historyLogInfo);
            // Re-sorted after every add by descending status time.
            mLogInfoList.sort(
                    (o1, o2) -> Long.compare(o2.getStatusTime(), o1.getStatusTime()));
            // mStatusTime starts at 0, so after adding times 5 and then 3 it holds 5. Negative
            // times never lower it below 0.
            mStatusTime = Long.max(mStatusTime, historyLogInfo.getStatusTime());
        }
    }

    public int getFeedbackTimes() {
        return mFeedbackTimes;
    }

    public long getStatusTime() {
        return mStatusTime;
    }

    public List<HistoryLogInfo> getLogInfoList() {
        return mLogInfoList;
    }
}
