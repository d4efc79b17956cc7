package com.huawei.hwdetectrepair.records;

import android.content.Context;

import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.utils.ResourceUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Detection Record
 * record the item info
 */
public class DetectionRecord implements Serializable {
    private static final int INVALID_ID = -1;

    private static final int MAP_SIZE = 10;

    private static final int STRING_BUFFER_SIZE = 16;

    /**
     * Item Detection Index Exception
     */
    public static final int INDEX_EXCEPTION = 1;

    /**
     * Item Detection Index Advice
     */
    public static final int INDEX_ADVICE = 2;

    /**
     * Item Detection Index SubAdvice;
     */
    public static final int INDEX_SUB_ADVICE = 3;

    /**
     * Item not Detected!
     */
    public static final int STAT_UNDETECT = -1;

    /**
     * Item check status is idle before check is start
     */
    public static final int STAT_IDLE = 0;
    
    /**
     * Item check status is detecting, 1 to STAT_DETECTING.
     */
    public static final int STAT_DETECTING = 1;
    
    /**
     * Item check is over succeed, 2 to STAT_SUCCEED.
     */
    public static final int STAT_SUCCEED = 2;
    
    /**
     * Item check is over failed, 3 to STAT_FAILED.
     */
    public static final int STAT_FAILED = 3;
    
    /**
     * Item check is over uncompleted, 4 to STAT_UNCOMPLETED.
     */
    public static final int STAT_UNCOMPLETED = 4;

    public static final int STAT_UNAUTHORIZED = 5;

    /**
     * Keep this value fixed; changing it makes records serialised earlier unreadable.
     */
    private static final long serialVersionUID = -2322382897682617213L;

    private String mName;

    private String mTitle;

    private String mDisplayTitle;

    private String mAction;

    private int mStatus;

    private String mHandler;

    private String mContent;

    /**
     * Both maps are keyed by the INDEX_* constants. In mAutoAdvices, -1 means absent.
     */
    private Map<Integer, String> mAdvices = new HashMap<>(MAP_SIZE);

    private Map<Integer, Integer> mAutoAdvices = new HashMap<>(MAP_SIZE);

    private String mOriginValue;

    public DetectionRecord() {
        mStatus = STAT_IDLE;
    }

    /**
     * mStatus keeps the int default 0, which equals STAT_IDLE.
     */
    public DetectionRecord(String name) {
        mName = name;
    }

    public DetectionRecord(String name, String title, int status) {
        mName = name;
        mDisplayTitle = title;
        mStatus = status;
    }

    /**
     * displayTitle is the string resource named by originTitle, or originTitle itself if there is none
     *
     * @param name         name
     * @param originTitle  originTitle
     * @param handler      handler
     * @param action       action
     * @param appContext   appContext
     */
    public DetectionRecord(String name, String originTitle, String handler, String action, Context appContext) {
        mName = name;
        mTitle = originTitle;
        mHandler = handler;
        mAction = action;
        mStatus = STAT_IDLE;

        // -1 means no string resource matches originTitle.
        int id = ResourceUtils.findStringRes(originTitle);
        if (id != -1) {
            mDisplayTitle = appContext.getString(id);
        } else {
            mDisplayTitle = mTitle;
        }

    }

    /**
     * The second argument is passed as originTitle. The handler and action stay null, so both
     * isAutoDetectionItem and isManualDetectionItem return false.
     */
    public DetectionRecord(String name, String handler, Context appContext) {
        this(name, handler, null, appContext);
    }

    /**
     * The action is null, so isManualDetectionItem returns false.
     */
    public DetectionRecord(String name, String originTitle, String handler, Context appContext) {
        this(name, originTitle, handler, null, appContext);
    }

    public String getDisplayTitle() {
        return mDisplayTitle;
    }

    public String getAction() {
        return mAction;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the display title. Use getOriginTitle for the title taken from the XML.
     */
    public String getTitle() {
        return mDisplayTitle;
    }

    public String getContent() {
        return mContent;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getHandler() {
        return mHandler;
    }

    /**
     * Changes only the display title; the origin title is kept.
     */
    public void setTitle(String newTitle) {
        mDisplayTitle = newTitle;
    }

    public String getOriginTitle() {
        return mTitle;
    }

    public void setOriginTitle(String originTitle) {
        mTitle = originTitle;
    }

    public void setmHandler(String mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * add bad or good result
     *
     * @param message message
     * @param index   index
     */
    public void addItem(String message, int index) {
        mAdvices.put(index, message);
    }

    /**
     * An absent index gives an empty string.
     */
    public String getItem(int index) {
        if (mAdvices.containsKey(index)) {
            return mAdvices.get(index);
        }
        return "";
    }

    /**
     * get advice info
     *
     * @param index advice index
     * @return advice info
     */
    public int getAutoItem(int index) {
        if (mAutoAdvices.containsKey(index)) {
            return mAutoAdvices.get(index);
        }
        return -1;
    }

    /**
     * Counts only non-empty messages. For example, {1:"a", 2:""} gives 1.
     */
    public int getItemSize() {
        return (int) mAdvices.keySet().stream().filter(k -> !getItem(k).isEmpty()).count();
    }

    public int getAutoItemSize() {
        // Entries of -1 are not counted.
        return (int) mAutoAdvices.keySet().stream().filter(k -> getAutoItem(k) != -1).count();
    }

    /**
     * Automatic when a handler is set, manual when an action is set. A record can be both or
     * neither.
     */
    public boolean isAutoDetectionItem() {
        return mHandler != null;
    }

    public boolean isManualDetectionItem() {
        return mAction != null;
    }

    /**
     * Update status and advices based on the test results
     *
     * @param record the record result after detecting
     */
    public void updateRecord(ResultRecord record) {
        // A null result marks the record failed and keeps its previous advices and content.
        if (record != null) {
            mStatus = record.getStatus();
            mAdvices = record.getmAdvices();
            mAutoAdvices = record.getmAutoAdvices();
            mContent = record.getContent();
        } else {
            mStatus = STAT_FAILED;
        }
    }

    /**
     * setting STAT_DETECTING state and clear the advices map
     */
    public void startDetection() {
        // Only mAdvices is cleared; auto advices and content remain until updateRecord.
        mAdvices.clear();
        mStatus = STAT_DETECTING;
    }

    @Override
    public String toString() {
        // Prints the origin title, not the display title; DetectionLoader logs this output.
        return new StringBuffer(STRING_BUFFER_SIZE).append("mName : " + mName + ", ")
                .append("mTitle : " + mTitle + ", ")
                .append("mStatus : " + mStatus + ", ")
                .append("mOriginValue : " + mOriginValue + ", ").toString();
    }


    /**
     * get the origin value, resolved as a string resource when one matches
     *
     * @param context context used to resolve the string resource
     * @return resolved origin value
     */
    public String getOriginValue(Context context) {
        // Uses the same lookup rule as the title in the constructor. Without a matching resource,
        // the raw value is returned, possibly null.
        int id = ResourceUtils.findStringRes(mOriginValue);
        if (id != -1) {
            return context.getString(id);
        }
        return mOriginValue;
    }

    public void setOriginValue(String mOriginValue) {
        this.mOriginValue = mOriginValue;
    }
}
