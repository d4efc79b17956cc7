/*
 * Holds the outcome of one detection task: its name, a status code from the STAT_ constants, fault
 * and repair identifiers, free content text, a list of repair items, and two advice maps keyed by
 * position, one to strings and one to integers. The getters for the list and the maps return the
 * record's own collections, so changes a caller makes to them show up in the record. toString
 * reports only the name and the status.
 */
package com.huawei.detectrepair.detectionengine.records;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detection result management class.
 */
public class ResultRecord {
    /**
     * Initial capacity of both advice maps; it does not limit how many entries they can hold.
     */
    private static final int ADVICES_MAP_SIZE = 10;
    public static final int STAT_UNDETECT = -1;
    // IDLE State
    public static final int STAT_IDLE = 0;
    // detecting state
    public static final int STAT_DETECTING = 1;
    // test success
    public static final int STAT_SUCCEED = 2;
    // test failed
    public static final int STAT_FAILED = 3;
    // detecting has not completed
    public static final int STAT_UNCOMPLETED = 4;
    // the model is not supported
    public static final int STAT_UNSUPPORT = 5;
    public static final int INDEX_ADVICE = 2;
    public static final int INDEX_SUB_ADVICE = 3;
    public static final int INDEX_OF_PARAMS_1 = 1;
    public static final int INDEX_OF_PARAMS_2 = 2;
    public static final int INDEX_OF_PARAMS_3 = 3;
    public static final int INDEX_OF_PARAMS_4 = 4;
    public static final int INDEX_FORMAT_COUNT = 4;

    public static final int FORMAT_COUNT_0 = 0;
    public static final int FORMAT_COUNT_2 = 2;
    public static final int FORMAT_COUNT_4 = 4;
    public static final int FORMAT_COUNT_3 = 3;
    // Task name
    private String mTaskName;
    // Detection result code
    private int mStatus;
    // Specify the tag of the fault type (fault location)
    private String mFaultId;
    // Specify the ID of the tag of the test completion
    private String mRepairId;
    // Fixed items that need to be displayed for an exception
    private List<String> mRepairItems;
    // Detect task specific information
    private String mContent;
    // Advices keyed by their position
    private Map<Integer, Integer> mAutoAdvices;
    /**
     * Position-to-description advice map filled by addItem and read by getItem.
     */
    private Map<Integer, String> mAdvices;

    /**
     * mTaskName stays null and mStatus stays 0, which equals STAT_IDLE, until they are set.
     */
    public ResultRecord() {
        mAutoAdvices = new HashMap<>(ADVICES_MAP_SIZE);
        mAdvices = new HashMap<>(ADVICES_MAP_SIZE);
        mRepairItems = new ArrayList<>();
    }

    public ResultRecord(String task) {
        this();
        mTaskName = task;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setFaultId(String faultId) {
        mFaultId = faultId;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public void setRepairId(String repairId) {
        mRepairId = repairId;
    }

    public String getRepairId() {
        return mRepairId;
    }

    /**
     * Appends rather than replaces, so calling it twice with the same text leaves two equal
     * entries in the list.
     */
    public void setRepairItems(String repairItem) {
        mRepairItems.add(repairItem);
    }

    public List<String> getRepairItems() {
        return mRepairItems;
    }

    public Map<Integer, String> getmAdvices() {
        return mAdvices;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    /**
     * The description comes first and the key second; adding under a key that is already present
     * overwrites the earlier description.
     */
    public void addItem(String desc, int key) {
        mAdvices.put(key, desc);
    }

    /**
     * An absent key yields an empty string, but a key stored with a null description passes
     * containsKey and yields null: after addItem(null, 3), getItem(3) returns null.
     */
    public String getItem(int key) {
        if (mAdvices.containsKey(key)) {
            return mAdvices.get(key);
        }
        return "";
    }

    public Map<Integer, Integer> getmAutoAdvices() {
        return mAutoAdvices;
    }

    /**
     * Same argument order as addItem (value first, key second), and a repeated key overwrites.
     */
    public void addAutoItem(int desc, int key) {
        mAutoAdvices.put(key, desc);
    }

    @Override
    public String toString() {
        // The output keeps its trailing separator, for example "mName : wifi, mStatus : 2, ".
        StringBuffer buffer = new StringBuffer();
        buffer.append("mName : ");
        buffer.append(mTaskName);
        buffer.append(", ");
        buffer.append("mStatus : ");
        buffer.append(mStatus);
        buffer.append(", ");

        return buffer.toString();
    }
}
