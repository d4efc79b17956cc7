/*
 * Keeps per-caller usage counters in a private SharedPreferences file and uploads them from time
 * to time as IMonitorEx events. Each counter is stored under the caller's name as a pipe-joined
 * string, either type|count or type|count|successCount. saveBufferData and addSuccCounts rewrite
 * these strings, and every reader parses them through splitCallerToArray. uploadReportData sends
 * every record only when the stored upload time is more than 168 hours old, then wipes the file
 * and stores a new upload time. One shared instance holds the context, the preferences and a
 * single editor whose writes are committed at once.
 */
package com.huawei.hwdetectrepair.smartnotify.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.android.util.IMonitorEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.BigDecimalUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Call count report data utilities.
 *
 */
public class ReportDataUtils {
    /**
     * Type of broadcast name.
     */
    public static final String TYPE_OF_BROADCAST_NAME = "broadcast";

    /**
     * Type of interface name.
     */
    public static final String TYPE_OF_INTERFACE_NAME = "interface";

    /**
     * Name of the SharedPreferences file that holds both the counter records and the upload
     * timestamp.
     */
    private static final String REPORT_DATA_BUFFER_NAME = "report_data_buffer_name";

    private static final String DOWNLOAD_FILE_INTERFACE = "download_file_interface";

    /**
     * Regex for String.split. A bare | would be regex alternation and would split between every
     * character, so the character class is needed to match the literal pipe.
     */
    private static final String SQUARE_BRACKETS_AND_SEPARATOR = "[|]";

    private static final String SEPARATOR = "|";

    private static final String PATH_SEPARATOR = "/";

    private static final String EMPTY_STRING = "";

    private static final String TAG = "ReportDataUtils";

    private static final String BROAD_CAST_CALLER_PARAMS = "callerName";

    private static final String INTERFACE_CALLER_PARAMS = "interfaceName";

    private static final String REPORT_DATA_UPLOAD_TIME = "report_data_upload_time";

    private static final int CALLER_COUNT_INDEX = 1;

    private static final int CALLER_TYPE_COUNT = 2;

    private static final int CALLER_SUCC_COUNT = 3;

    private static final int INTERFACE_COUNT_INDEX = 2;

    private static final int DEFAULT_VALUE = 0;

    /**
     * Threshold in hours. It is compared with the elapsed milliseconds divided by ONE_HOUR
     * (3,600,000 ms).
     */
    private static final int TIME_OF_ONE_WEEK = 168;

    private static final double ONE_HOUR = 60.0 * 60.0 * 1000.0;

    private static final double ONE_OFFSET = 1.0d;

    private static final int CALLER_TYPE_INDEX = 0;

    private static final int INTERFACE_COUNTS = 3;

    private static final int STRING_BUFFER_SIZE = 16;

    private static final String OVER = "gt";

    private static final int UPLOAD_CALLER_ID = 907602001;

    private static final int UPLOAD_INTERFACE_ID = 907602002;

    /**
     * Numeric parameter slots used with IMonitorEx when named parameters are not supported: the
     * name goes in slot 0, the call count in slot 1 and the success count in slot 2.
     */
    private static final short UPLOAD_CALLER_NAME = 0;

    private static final short UPLOAD_INTERFACE_NAME = 0;

    private static final short UPLOAD_CALL_COUNTS = (short) 1;

    private static final short UPLOAD_SUCC_COUNTS = (short) 2;

    private static final String INTERFACE_CALL_COUNTS = "callCounts";

    private static final String INTERFACE_CALL_SUCC_COUNTS = "succCounts";

    private static final int END_FLAG = -1;

    private static ReportDataUtils sReportDataUtils;

    private Context mContext;

    private SharedPreferences mReportPreference;

    /**
     * A single editor is reused for all writes. Each write calls commit, so changes are saved
     * synchronously before the method returns.
     */
    private SharedPreferences.Editor mReportEditor;

    private ReportDataUtils(Context context) {
        mContext = context;
        mReportPreference = mContext.getSharedPreferences(REPORT_DATA_BUFFER_NAME, Context.MODE_PRIVATE);
        mReportEditor = mReportPreference.edit();
    }

    /**
     * Lazily creates the one shared instance under the class lock. The context passed on the first
     * call is kept, and later arguments are ignored.
     */
    public static ReportDataUtils getInstance(Context context) {
        synchronized (ReportDataUtils.class) {
            if (sReportDataUtils == null) {
                sReportDataUtils = new ReportDataUtils(context);
            }
            return sReportDataUtils;
        }
    }

    /**
     * To save buffer data.
     *
     * @param callerName caller name.
     * @param callerType caller type.
     */
    public void saveBufferData(String callerName, String callerType) {
        // Reads the existing count, which is 0 when there is no record or it cannot be read, and
        // adds one, so the first call stores 1.
        int callerCount = getCallerCount(callerName);
        callerCount++;
        StringBuffer stringBuffer = new StringBuffer(STRING_BUFFER_SIZE);
        // The branch depends on the type already stored, not on callerType. A new caller has no
        // record, so it gets type|1. A stored non-broadcast type keeps its third success field, so
        // interface|4|2 becomes callerType|5|2.
        if (INTERFACE_CALLER_PARAMS.equals(getCallerNameParams(callerName))) {
            int interfaceCount = getSuccessCount(callerName);
            stringBuffer.append(callerType)
                .append(SEPARATOR).append(callerCount)
                .append(SEPARATOR).append(interfaceCount);
        } else {
            stringBuffer.append(callerType)
                .append(SEPARATOR).append(callerCount);
        }
        mReportEditor.putString(callerName, stringBuffer.toString());
        mReportEditor.commit();
    }

    /**
     * To report data.
     *
     */
    public void uploadReportData() {
        // Sends, clears and re-times only when the weekly check passes; otherwise nothing is
        // written except possibly the first timestamp.
        if (isReportData2Hiview()) {
            sendReportDatas();
            // Clearing must come before updateUploadTime, because clear also removes the timestamp
            // key. If the two were swapped, no upload time would remain and the next check would
            // start a new week.
            clearValue();
            updateUploadTime(System.currentTimeMillis());
        }
    }

    /**
     * To add interface success count
     *
     * @param interfaceName caller name.
     */
    public void addSuccCounts(String interfaceName) {
        // Rewrites the record with the literal type interfaceName, the unchanged call count and
        // the incremented success count. A record interface|5 becomes interfaceName|5|1, and a
        // missing record becomes interfaceName|0|0.
        StringBuffer stringBuffer = new StringBuffer(STRING_BUFFER_SIZE);
        int callerCount = getCallerCount(interfaceName);
        int interfaceCount = getInterfaceCounts(interfaceName);
        stringBuffer.append(INTERFACE_CALLER_PARAMS)
            .append(SEPARATOR).append(callerCount)
            .append(SEPARATOR).append(interfaceCount);
        mReportEditor.putString(interfaceName, stringBuffer.toString());
        mReportEditor.commit();
    }

    /**
     * Returns the stored success count plus one. A two-field record counts as zero successes, and
     * any other length returns 0 without incrementing. An unparsable third field also starts from
     * zero, giving 1.
     */
    private int getInterfaceCounts(String interfaceName) {
        int interfaceCount = DEFAULT_VALUE;
        String[] interfaceDatas = splitCallerToArray(interfaceName);
        if (interfaceDatas.length == INTERFACE_COUNTS) {
            try {
                interfaceCount = Integer.parseInt(interfaceDatas[INTERFACE_COUNT_INDEX]);
            } catch (NumberFormatException format) {
                Log.e(TAG, "format success count error");
            }
        } else if (interfaceDatas.length == INTERFACE_COUNT_INDEX) {
            Log.i(TAG, "datas has no succ count");
        } else {
            Log.i(TAG, "datas index fault");
            return DEFAULT_VALUE;
        }
        interfaceCount++;
        return interfaceCount;
    }

    private boolean isReportData2Hiview() {
        long uploadTime = getUploadTime();
        // On the first check there is no stored time (0), so the method records the current time
        // and returns false. The first upload therefore waits at least a week.
        if (uploadTime == 0L) {
            updateUploadTime(System.currentTimeMillis());
            return false;
        }
        if (!moreThanOneWeek(uploadTime)) {
            Log.i(TAG, "is not over one week");
            return false;
        }
        return true;
    }

    private boolean moreThanOneWeek(long uploadTime) {
        long timeDif = System.currentTimeMillis() - uploadTime;
        // A negative difference means the clock is now earlier than the stored time, so the upload
        // is treated as not yet due.
        if (timeDif < 0L) {
            return false;
        }
        long interval = timeDif;
        // Converts milliseconds to hours. For example, 612,000,000 ms gives 170.0 hours, which is
        // then compared with 168 using the gt operator.
        double realInterval = interval * ONE_OFFSET / ONE_HOUR;
        return BigDecimalUtils.isDoubleCompare(realInterval, TIME_OF_ONE_WEEK, OVER);
    }

    private void sendReportDatas() {
        // Walks every stored entry, including the upload timestamp. That entry yields no type and
        // is skipped, as are records without a pipe. Broadcast-typed records go to the
        // UPLOAD_CALLER_ID stream and every other type goes to UPLOAD_INTERFACE_ID. Both streams
        // are closed after the loop.
        Map<String, ?> values = mReportPreference.getAll();
        Set<? extends Map.Entry<String, ?>> set = values.entrySet();
        Iterator<? extends Map.Entry<String, ?>> iterator = set.iterator();
        IMonitorEx.EventStreamEx eventStreamBroadCast = IMonitorEx.openEventStream(UPLOAD_CALLER_ID);
        IMonitorEx.EventStreamEx eventStreamInterface = IMonitorEx.openEventStream(UPLOAD_INTERFACE_ID);
        while (iterator.hasNext()) {
            Map.Entry<String, ?> entry = iterator.next();
            String callerName = entry.getKey();
            String callerNameParams = getCallerNameParams(callerName);
            if (TextUtils.isEmpty(callerNameParams)) {
                continue;
            }
            if (BROAD_CAST_CALLER_PARAMS.equals(callerNameParams)) {
                sendBroadEvent(eventStreamBroadCast, callerName);
            } else {
                sendInterfaceEvent(eventStreamInterface, callerName);
            }
        }
        IMonitorEx.closeEventStream(eventStreamBroadCast);
        IMonitorEx.closeEventStream(eventStreamInterface);
    }

    private void sendBroadEvent(IMonitorEx.EventStreamEx eventBroadStream, String broadCastName) {
        if (eventBroadStream != null) {
            int callerCount = getCallerCount(broadCastName);
            // A zero count, which also covers missing or unparsable counts, sends nothing.
            if (callerCount == DEFAULT_VALUE) {
                return;
            }
            // Newer platforms take named parameters; otherwise the numeric slot indexes are used.
            if (CommonUtils.isSupportNewVersion()) {
                eventBroadStream.setParam(eventBroadStream, BROAD_CAST_CALLER_PARAMS, broadCastName);
                eventBroadStream.setParam(eventBroadStream, INTERFACE_CALL_COUNTS, Integer.valueOf(callerCount));
            } else {
                eventBroadStream.setParam(eventBroadStream, UPLOAD_CALLER_NAME, broadCastName);
                eventBroadStream.setParam(eventBroadStream, UPLOAD_CALL_COUNTS, callerCount);
            }
            IMonitorEx.sendEvent(eventBroadStream);
        }
    }

    private void sendInterfaceEvent(IMonitorEx.EventStreamEx eventInterfaceStream, String interfaceName) {
        if (eventInterfaceStream != null) {
            int callerCount = getCallerCount(interfaceName);
            if (callerCount == DEFAULT_VALUE) {
                return;
            }
            // Only a three-field record has a success count; two-field records report 0.
            int succCount = getSuccessCount(interfaceName);
            if (CommonUtils.isSupportNewVersion()) {
                eventInterfaceStream.setParam(eventInterfaceStream, INTERFACE_CALLER_PARAMS, interfaceName);
                eventInterfaceStream.setParam(eventInterfaceStream, INTERFACE_CALL_COUNTS,
                    Integer.valueOf(callerCount));
                eventInterfaceStream.setParam(eventInterfaceStream, INTERFACE_CALL_SUCC_COUNTS,
                    Integer.valueOf(succCount));
            } else {
                eventInterfaceStream.setParam(eventInterfaceStream, UPLOAD_INTERFACE_NAME, interfaceName);
                eventInterfaceStream.setParam(eventInterfaceStream, UPLOAD_CALL_COUNTS, callerCount);
                eventInterfaceStream.setParam(eventInterfaceStream, UPLOAD_SUCC_COUNTS, succCount);
            }
            IMonitorEx.sendEvent(eventInterfaceStream);
        }

    }

    private int getCallerCount(String callerName) {
        String[] callerArray = splitCallerToArray(callerName);
        if (callerArray.length == DEFAULT_VALUE) {
            return DEFAULT_VALUE;
        }
        try {
            // The count is the second field. A record holding only a type, or a non-numeric count,
            // yields 0.
            if (callerArray.length > CALLER_COUNT_INDEX) {
                return Integer.parseInt(callerArray[CALLER_COUNT_INDEX]);
            }
        } catch (NumberFormatException numberFormatException) {
            Log.e(TAG, "format int error");
            return DEFAULT_VALUE;
        }
        return DEFAULT_VALUE;
    }

    private int getSuccessCount(String callerName) {
        String[] callerArray = splitCallerToArray(callerName);
        if (callerArray.length == DEFAULT_VALUE) {
            return DEFAULT_VALUE;
        }
        int successCount = DEFAULT_VALUE;
        if (callerArray.length == CALLER_SUCC_COUNT) {
            try {
                successCount = Integer.parseInt(callerArray[INTERFACE_COUNT_INDEX]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "number format at int error");
            }
        }
        return successCount;
    }

    private String getCallerNameParams(String callerName) {
        String type = getCallerType(callerName);
        if (TextUtils.isEmpty(type)) {
            return EMPTY_STRING;
        }
        // Any non-empty type other than broadcast is treated as an interface record, including the
        // interfaceName type written by addSuccCounts.
        if (TYPE_OF_BROADCAST_NAME.equals(type)) {
            return BROAD_CAST_CALLER_PARAMS;
        } else {
            return INTERFACE_CALLER_PARAMS;
        }
    }

    private String[] splitCallerToArray(String callerName) {
        String value;
        String[] stringArray = new String[0];
        if (TextUtils.isEmpty(callerName)) {
            return stringArray;
        }
        // The upload time is stored as a long in the same file. Reading it with getString would
        // throw ClassCastException, so this key is excluded first.
        if (REPORT_DATA_UPLOAD_TIME.equals(callerName)) {
            return stringArray;
        }
        value = mReportPreference.getString(callerName, EMPTY_STRING);
        if (TextUtils.isEmpty(value)) {
            return stringArray;
        }
        // A value without a pipe gives an empty array, which callers treat as no record.
        if (value.contains(SEPARATOR)) {
            stringArray = value.split(SQUARE_BRACKETS_AND_SEPARATOR);
        }
        return stringArray;
    }

    private String getCallerType(String callerName) {
        String[] values = splitCallerToArray(callerName);
        if (values.length == DEFAULT_VALUE) {
            return "";
        }
        String type = EMPTY_STRING;
        if (values.length > CALLER_TYPE_INDEX) {
            type = values[CALLER_TYPE_INDEX];
        }
        return type;
    }

    private void updateUploadTime(long time) {
        mReportEditor.putLong(REPORT_DATA_UPLOAD_TIME, time);
        mReportEditor.commit();
    }

    private long getUploadTime() {
        return mReportPreference.getLong(REPORT_DATA_UPLOAD_TIME, 0L);
    }

    /**
     * To get buffer name.
     *
     * @param path download path.
     * @return buffer name
     */
    public String getBufferName(String path) {
        // Builds a key from the text after the last slash, with the slash included. For example,
        // /sdcard/dl/a.zip gives download_file_interface/a.zip. A path with no slash gives
        // download_file_interface alone, and null gives an empty string.
        if (path == null) {
            return "";
        }
        String fileName = EMPTY_STRING;
        int index = path.lastIndexOf(PATH_SEPARATOR);
        if (index != END_FLAG) {
            fileName = path.substring(index, path.length());
        }
        StringBuffer stringBuffer = new StringBuffer(STRING_BUFFER_SIZE);
        stringBuffer.append(DOWNLOAD_FILE_INTERFACE)
            .append(fileName);
        return stringBuffer.toString();
    }

    private void clearValue() {
        // Removes every key, including the upload time; uploadReportData writes the time again
        // afterward.
        mReportEditor.clear();
        mReportEditor.commit();
    }
}
