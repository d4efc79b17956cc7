package com.huawei.hwdetectrepair.detectrepairlib.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test results load the unified version of the class
 *
 */
public class ResultRecord {
    /**
     * Detection status:idle state
     */
    public static final int STAT_IDLE = 0;

    /**
     * Detection status:testing
     */
    public static final int STAT_DETECTING = 1;

    /**
     * Detection status:test success
     */
    public static final int STAT_SUCCEED = 2;

    /**
     * Detection status:test failure
     */
    public static final int STAT_FAILED = 3;

    /**
     * Detection status:uncompleted
     */
    public static final int STAT_UNCOMPLETED = 4;

    /**
     * Detection status:unsupported
     */
    public static final int STAT_UNSUPPORT = 5;

    /**
     * Detection status:unauthorized
     */
    public static final int STAT_UNAUTHORIZED = 6;

    /**
     * Detection status:not detected
     */
    public static final int STAT_UNDETECT = -1;

    /**
     * Initial capacity of the maps
     */
    private static final int ADVICES_MAP_SIZE = 10;

    public static final int INDEX_OF_PARAMS_1 = 1;

    public static final int INDEX_OF_PARAMS_2 = 2;

    public static final int INDEX_OF_PARAMS_3 = 3;

    public static final int INDEX_OF_PARAMS_4 = 4;

    /**
     * The length of the test data contents of this
     */
    public static final int FORMAT_COUNT_4 = 4;

    /**
     * The length of the test data contents of this
     */
    public static final int FORMAT_COUNT_3 = 3;

    /**
     * The length of the test data contents of this
     */
    public static final int FORMAT_COUNT_2 = 2;

    /**
     * The length of the test data contents of this
     */
    public static final int FORMAT_COUNT_0 = 0;

    /**
     * index of advice
     */
    public static final int INDEX_ADVICE = 2;

    /**
     * index of sub advice
     */
    public static final int INDEX_SUB_ADVICE = 3;

    /**
     * index of format count
     */
    public static final int INDEX_FORMAT_COUNT = 4;

    private String mContent;

    private String mTaskName;

    /**
     * Stays 0, which is STAT_IDLE, until setStatus is called.
     */
    private int mStatus;

    private String mFaultId;

    private String mRepairId;

    /**
     * Keyed by position index; adding at an index already present replaces the old value.
     */
    private Map<Integer, Integer> mAutoAdvices = new HashMap<>(ADVICES_MAP_SIZE);

    private Map<Integer, String> mAdvices = new HashMap<>(ADVICES_MAP_SIZE);

    /**
     * Extended data of the detection result
     */
    private HashMap<String, Object> mExtras = new HashMap<>(ADVICES_MAP_SIZE);

    /**
     * Repair items of the detection result
     */
    private List<String> mRepairItems = new ArrayList<>();

    /**
     * Default construction method
     */
    public ResultRecord() {
    }

    /**
     * Construction method is given
     *
     * @param name task name
     */
    public ResultRecord(String name) {
        this.mTaskName = name;
    }

    /**
     * 获取附加数据Map Gets additional data map
     *
     * @return map Data
     */
    public HashMap<String, Object> getExtras() {
        // Returns the live map, so callers' changes show up in this record.
        return mExtras;
    }

    /**
     * 设置附加数据Map
     *
     * @param extras additional data map
     */
    public void setExtras(HashMap<String, Object> extras) {
        // Replaces the map outright; after setExtras(null), addExtra throws NullPointerException.
        this.mExtras = extras;
    }

    /**
     * 向附加数据Map插入数据 Additional Data Map insert data
     *
     * @param key   Data key
     * @param value Data value 当前key下的value可以为任意结构 Any structure can be the key next value
     * @param <T>   Data type
     */
    public <T> void addExtra(String key, T value) {
        mExtras.put(key, value);
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setFaultId(String mFaultId) {
        this.mFaultId = mFaultId;
    }


    public String getFaultId() {
        return mFaultId;
    }

    public void setRepairId(String mRepairId) {
        this.mRepairId = mRepairId;
    }

    public String getRepairId() {
        return mRepairId;
    }

    /**
     * Appends rather than replaces, so repeated calls keep duplicates in insertion order.
     */
    public void setRepairItems(String id) {
        this.mRepairItems.add(id);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getRepairItems() {
        return mRepairItems;
    }

    public Map<Integer, String> getmAdvices() {
        return mAdvices;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    /**
     * The item comes first and the index second; the index is the map key.
     */
    public void addItem(String item, int index) {
        mAdvices.put(index, item);
    }

    /**
     * 获取数据 Get data
     *
     * @param index key
     * @return data
     */
    public String getItem(int index) {
        // A missing index gives "" instead of null, but an index stored with a null item still
        // returns null.
        if (mAdvices.containsKey(index)) {
            return mAdvices.get(index);
        }
        return "";
    }

    public Map<Integer, Integer> getmAutoAdvices() {
        return mAutoAdvices;
    }


    /**
     * Same argument order as addItem: value first, key second.
     */
    public void addAutoItem(int item, int index) {
        mAutoAdvices.put(index, item);
    }


    @Override
    public String toString() {
        // Only the task name and status are printed, with a trailing separator, e.g. "mName : cpu,
        // mStatus : 2, ".
        StringBuffer result = new StringBuffer();
        result.append("mName").append(" : ").append(mTaskName).append(", ");
        result.append("mStatus").append(" : ").append(mStatus).append(", ");
        return result.toString();
    }
}
