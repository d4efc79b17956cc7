/*
 * Collects the history records of one transaction and buckets them into FeedbackItem groups by
 * feedback count. It then exposes the groups as a list sorted by ascending count. addHistoryInfo
 * must be called for every record before initFeedbackItemList, which copies the buckets into the
 * list. The list stays empty before that call, and each further call appends every group again.
 */
package com.huawei.hwdetectrepair.remotelog.bean;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * transaction id
 *
 */
public class TransactionIdItem {
    private static final int DEFAULT_SIZE = 4;

    private String mTransactionId;

    /**
     * Keyed by feedback count, one group per distinct count.
     */
    private SparseArray<FeedbackItem> mFeedbackItemArray = new SparseArray<>(DEFAULT_SIZE);

    private List<FeedbackItem> mFeedbackItemList = new ArrayList<>(DEFAULT_SIZE);

    private long mUpdateTime = 0;

    public TransactionIdItem(String transactionId) {
        this.mTransactionId = transactionId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * Add HistoryLogInfo to TransactionIdItem
     * @param historyLogInfo indicates the HistoryLogInfo.
     */
    public void addHistoryInfo(HistoryLogInfo historyLogInfo) {
        if (historyLogInfo == null) {
            return;
        }
        // A null own id accepts any record. A record with a different id is dropped silently.
        if (mTransactionId != null && !mTransactionId.equals(historyLogInfo.getTransactionId())) {
            return;
        }
        int feedbackTimes = historyLogInfo.getFeedbackTimes();
        FeedbackItem feedbackItem = mFeedbackItemArray.get(feedbackTimes);
        if (feedbackItem == null) {
            // A new group inherits this item's transaction id.
            feedbackItem = new FeedbackItem(mTransactionId, feedbackTimes);
            mFeedbackItemArray.put(feedbackTimes, feedbackItem);
        }
        feedbackItem.addLogInfo(historyLogInfo);
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        // Negative values are ignored, so -1 keeps the previous time.
        if (updateTime < 0) {
            return;
        }
        this.mUpdateTime = updateTime;
    }

    /**
     * initialize FeedbackItem List
     */
    public void initFeedbackItemList() {
        for (int i = 0; i < mFeedbackItemArray.size(); ++i) {
            mFeedbackItemList.add(mFeedbackItemArray.valueAt(i));
        }
        // Counts 3, 1 and 2 come out as 1, 2, 3.
        mFeedbackItemList.sort(Comparator.comparingInt(FeedbackItem::getFeedbackTimes));
    }

    public List<FeedbackItem> getFeedbackItemList() {
        return mFeedbackItemList;
    }
}
