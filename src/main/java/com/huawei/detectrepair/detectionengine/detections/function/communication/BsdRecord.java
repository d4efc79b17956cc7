/*
 * Copies the event type, error code, SIM slot index and data RAT of the cursor's current row into
 * a read-only object; all the reading happens in the constructor.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;

public class BsdRecord {
    // EVENTTYPE字段的名字，即异常事件的类型
    private static final String EVENT_TYPE = "EVENTTYPE";

    // ErrorCode字段的名字，即异常事件的错误码
    private static final String ERROR_CODE = "ErrorCode";

    // SIM_Index字段的名字，即卡槽id
    private static final String SIM_INDEX = "SIM_Index";

    // Data_RAT字段的名字，即数据业务制式id
    private static final String DATA_RAT = "Data_RAT";

    // eventType的值（字符串类型）
    private String mEventType;

    // errorCode的值
    private int mErrorCode;

    // sim index值
    private int mSimIndex;

    // dataRat值（字符串类型）
    private String mDataRat;

    /**
     * A null cursor yields a record with null strings and zero ints. Cursor errors are not caught
     * here; they reach the caller, and BsdHandler skips that row.
     */
    public BsdRecord(Cursor records) throws SQLException, IllegalStateException {
        if (records == null) {
            return;
        }
        // Columns are looked up by name, so the cursor must come from a query that selects all
        // four, such as select *.
        mEventType = records.getString(records.getColumnIndex(EVENT_TYPE));
        mErrorCode = records.getInt(records.getColumnIndex(ERROR_CODE));
        mSimIndex = records.getInt(records.getColumnIndex(SIM_INDEX));
        mDataRat = records.getString(records.getColumnIndex(DATA_RAT));
    }

    public String getEventType() {
        return mEventType;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getSimIndex() {
        return mSimIndex;
    }

    public String getDataRat() {
        return mDataRat;
    }
}
