/*
 * A plain data holder for one detection record: a title fixed at construction, several optional
 * text fields that stay null until set, and a list of repair IDs. Every getter returns the stored
 * value directly and every setter overwrites it, with no checks or conversion.
 */
package com.huawei.hwdetectrepair.records;

import java.util.ArrayList;
import java.util.List;

public class SimDetectRecord {
    private static final int COLLECTION_DEFAULT_LENGTH = 10;
    private String mContent;
    private String mExtra;
    private String mFaultId;
    private String mFaultName;
    private String mIgnoreMaxCount;
    /**
     * Starts as an empty list rather than null, so callers can add to getRepairIds() at once; 10
     * is only the initial capacity, not a limit.
     */
    private List<String> mRepairIds = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
    private String mSmartHandType;
    private String mTitle;
    private String mTransactionId;

    /**
     * Only the title is set here; every other text field remains null until its setter runs.
     */
    public SimDetectRecord(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getContent() {
        return this.mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getFaultId() {
        return this.mFaultId;
    }

    public void setFaultId(String faultId) {
        this.mFaultId = faultId;
    }

    public String getFaultName() {
        return this.mFaultName;
    }

    public void setFaultName(String faultName) {
        this.mFaultName = faultName;
    }

    /**
     * Returns the live list, not a copy, so adding to or clearing the result changes this record.
     */
    public List<String> getRepairIds() {
        return this.mRepairIds;
    }

    /**
     * Stores the given reference as is, so a null argument makes getRepairIds() return null and
     * later changes to the caller's list show up here.
     */
    public void setRepairIds(List<String> repairIds) {
        this.mRepairIds = repairIds;
    }

    public String getSmartHandType() {
        return this.mSmartHandType;
    }

    public void setSmartHandType(String smartHandType) {
        this.mSmartHandType = smartHandType;
    }

    public String getExtra() {
        return this.mExtra;
    }

    public void setExtra(String extra) {
        this.mExtra = extra;
    }

    public String getIgnoreMaxCount() {
        return this.mIgnoreMaxCount;
    }

    public void setIgnoreMaxCount(String ignoreMaxCount) {
        this.mIgnoreMaxCount = ignoreMaxCount;
    }

    public String getTransactionId() {
        return this.mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        this.mTransactionId = transactionId;
    }
}
