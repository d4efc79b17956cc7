package com.huawei.hwdetectrepair.smartnotify.detect;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records and reads detect times per fault id.
 */
public class DetectNotifyCheck {
    /**
     * log tag
     */
    private static final String TAG = "DetectResultManager";

    /**
     * event
     */
    private static final String INSTANT_MESSAGE_TYPE = "InstantMessage";

    /**
     * config file
     */
    private String mConfigFileName;

    /**
     * context object
     */
    private Context mContext;

    /**
     * Constructor
     *
     * @param context context
     * @param configFileName configFileName
     */
    public DetectNotifyCheck(Context context, String configFileName) {
        this.mContext = context;
        this.mConfigFileName = configFileName;
    }

    /**
     * get last detection time
     *
     * @param faultId faultId
     * @return String last time string
     */
    public String getLastDetectTimeStr(String faultId) {
        String timeStr = null;
        if (mContext != null) {
            SharedPreferences preferences = mContext.getSharedPreferences(mConfigFileName, Context.MODE_PRIVATE);
            // Returns null when the fault has no record or the context is null, and callers treat
            // null as never detected.
            timeStr = preferences.getString(faultId, null);
        }
        return timeStr;
    }

    /**
     * record detect time
     *
     * @param faultId faultId
     * @param checkTime checkTime
     * @param time time
     */
    public void recordDetectCurrentTime(String faultId, String checkTime, String time) {
        // Records every type except InstantMessage; recordResultCurrentTime records only
        // InstantMessage. Between them each type is stamped at exactly one point.
        if (this.mContext != null && !INSTANT_MESSAGE_TYPE.equals(checkTime)) {
            recordCurrentTime(faultId, time);
        }
    }

    /**
     * record result current time.
     *
     * @param faultId faultId.
     * @param checkTime checkTime.
     * @param time time.
     */
    public void recordResultCurrentTime(String faultId, String checkTime, String time) {
        if (mContext != null && INSTANT_MESSAGE_TYPE.equals(checkTime)) {
            recordCurrentTime(faultId, time);
        }
    }

    /**
     * record update current time.
     *
     * @param faultId faultId.
     * @param time time.
     */
    public void recordUpdateCurrentTime(String faultId, String time) {
        // Records regardless of type.
        if (this.mContext != null) {
            recordCurrentTime(faultId, time);
        }
    }

    /**
     * record current time.
     *
     * @param faultId faultId.
     * @param time time.
     */
    private void recordCurrentTime(String faultId, String time) {
        if (mContext != null) {
            SharedPreferences preferences = mContext.getSharedPreferences(mConfigFileName,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // All record methods write the same key per fault id, so the latest call wins.
            editor.putString(faultId, time);
            // apply updates memory at once and writes to disk asynchronously, so an immediate read
            // already sees the new time.
            editor.apply();
        }
    }
}
