/*
 * Represents one log upload history record, stored as JSON text and parsed back. getInstance needs
 * every key present with the right type, and a non-empty transactionId and fileName. Devices are
 * held twice, as the JSON string mDeivces and as a DeviceInfo list, and setDeivces and
 * setDeviceInfoList keep the two in step. getJsonString writes devices from the list, not from the
 * string.
 */
package com.huawei.hwdetectrepair.remotelog.bean;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * History Log information
 *
 */
public class HistoryLogInfo {
    // incremental times
    public static final int TIMES_INCREATE = Integer.MAX_VALUE;
    private static final String TAG = "HistoryLogInfo";
    private static final String TRANSACTION_ID = "transactionId";
    private static final String FILE_NAME = "fileName";
    private static final String DEVICES = "devices";
    private static final String STATUS = "status";
    private static final String STATUS_TIME = "statusTime";
    private static final String CAPTURE_TIME = "capture_time";
    private static final String FILE_SIZE = "fileSize";
    private static final String TIMES = "times";
    private static final String EMPTY_STRING = "";
    private static final int DEFAULT_SIZE = 4;

    private String mTransactionId;

    private String mFileName;

    /**
     * Never null. It starts empty, and both setters assign only non-empty JSON text.
     */
    private String mDeivces = EMPTY_STRING;

    private List<DeviceInfo> mDeviceInfoList = new ArrayList<>(DEFAULT_SIZE);

    private int mStatus;

    private long mStatusTime;

    private String mFileSize;

    private long mCaptureTime;

    private int mFeedbackTimes;

    /**
     * get an instance of HistoryLogInfo.
     *
     * @param historyString recode history.
     * @return HistoryLogInfo object
     */
    public static Optional<HistoryLogInfo> getInstance(String historyString) {
        // Null or empty input gives an empty result.
        if (TextUtils.isEmpty(historyString)) {
            return Optional.empty();
        }
        try {
            // Every key is read with a throwing getter, so one missing or mistyped field rejects
            // the whole record.
            JSONObject historyJson = new JSONObject(historyString);
            String transactionId = historyJson.getString(TRANSACTION_ID);
            String fileName = historyJson.getString(FILE_NAME);
            if (TextUtils.isEmpty(transactionId) || TextUtils.isEmpty(fileName)) {
                return Optional.empty();
            }

            // The constructor takes the file name first, then the transaction id.
            HistoryLogInfo historyLogInfo = new HistoryLogInfo(fileName, transactionId);
            historyLogInfo.setStatus(historyJson.getInt(STATUS));
            historyLogInfo.setStatusTime(historyJson.getLong(STATUS_TIME));
            historyLogInfo.setFileSize(historyJson.getString(FILE_SIZE));
            historyLogInfo.setCaptureTime(historyJson.getLong(CAPTURE_TIME));
            historyLogInfo.setFeedbackTimes(historyJson.getInt(TIMES));
            // The array is serialized back to text and then parsed by setDeivces to fill the
            // device list.
            historyLogInfo.setDeivces(historyJson.getJSONArray(DEVICES)
                .toString());
            return Optional.of(historyLogInfo);
        } catch (JSONException e) {
            Log.e(TAG, "getInstance error");
        }
        return Optional.empty();
    }

    /**
     * constructor
     * @param fileName file name
     * @param transactionID transaction id
     */
    public HistoryLogInfo(String fileName, String transactionID) {
        mFileName = fileName;
        mTransactionId = transactionID;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getDeivces() {
        return mDeivces;
    }

    public List<DeviceInfo> getDeviceInfoList() {
        return mDeviceInfoList;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getStatusTime() {
        return mStatusTime;
    }

    public String getFileSize() {
        return mFileSize;
    }

    public long getCaptureTime() {
        return mCaptureTime;
    }

    public int getFeedbackTimes() {
        return mFeedbackTimes;
    }

    /**
     * Null is rejected and both device forms stay unchanged. Otherwise the string is rebuilt from
     * the list, so an empty list gives "[]".
     */
    public void setDeviceInfoList(List<DeviceInfo> deviceInfoList) {
        if (deviceInfoList == null) {
            Log.e(TAG, "deviceInfoList is null");
            return;
        }
        mDeviceInfoList = deviceInfoList;
        JSONArray jsonArray = new JSONArray();
        for (DeviceInfo deviceInfo : deviceInfoList) {
            jsonArray.put(deviceInfo.getJsonObject());
        }
        mDeivces = jsonArray.toString();
    }

    /**
     * Empty or null text is ignored, keeping the previous devices.
     */
    public void setDeivces(String deivces) {
        if (TextUtils.isEmpty(deivces)) {
            Log.w(TAG, "devices is null");
            return;
        }
        // Stored before parsing, so on a parse error this holds the new text while the list keeps
        // its old entries.
        mDeivces = deivces;
        try {
            JSONArray jArray = new JSONArray(deivces);
            int length = jArray.length();
            List<DeviceInfo> deviceInfoList = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);
                // Each element must be a JSON object, or getJSONObject throws and stops the loop.
                // getInstance is never empty for a non-null object.
                DeviceInfo.getInstance(jsonObject)
                    .ifPresent(deviceInfoList::add);
            }
            // Overwrites mDeivces with the re-serialized list, so keys other than type, name and
            // id are dropped.
            setDeviceInfoList(deviceInfoList);
        } catch (JSONException e) {
            Log.e(TAG, "parse devices json fail");
        }
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setStatusTime(long statusTime) {
        mStatusTime = statusTime;
    }

    public void setFileSize(String fileSize) {
        mFileSize = fileSize;
    }

    public void setCaptureTime(long conTime) {
        mCaptureTime = conTime;
    }

    public void setFeedbackTimes(int feedbackTimes) {
        mFeedbackTimes = feedbackTimes;
    }

    /**
     * get json string.
     *
     * @return json string
     */
    public String getJsonString() {
        // Keys whose value is null, such as an unset file size, are left out by JSONObject.put.
        JSONObject historyJSON = new JSONObject();
        try {
            historyJSON.put(TRANSACTION_ID, mTransactionId);
            historyJSON.put(FILE_NAME, mFileName);
            JSONArray array = new JSONArray();
            if (null != mDeviceInfoList) {
                for (DeviceInfo deviceInfo : mDeviceInfoList) {
                    array.put(deviceInfo.getJsonObject());
                }
            }
            historyJSON.put(DEVICES, array);
            historyJSON.put(STATUS, mStatus);
            historyJSON.put(STATUS_TIME, mStatusTime);
            historyJSON.put(FILE_SIZE, mFileSize);
            historyJSON.put(CAPTURE_TIME, mCaptureTime);
            historyJSON.put(TIMES, mFeedbackTimes);
        } catch (JSONException e) {
            Log.e(TAG, "toString error");
        }
        return historyJSON.toString();
    }
}
