/*
 * Tracks a multi-device log task through its open, collect, upload and close phases, turning
 * per-device result maps into overall SUCC, PART_SUCC, FAIL or WAIT_WIFI outcomes. Each
 * onMulti...Done method clears and refills the shared success and failure lists, so callers must
 * read getSuccList and getFailList after that call and before the next phase's call. Collection
 * state lives in two maps keyed by device id: setCurrentCollectList registers devices with a null
 * log entry, onDeviceCollectDone fills the entry, and the upload methods act only on devices whose
 * entry is non-null. History writes to the database are queued on the shared single-thread
 * executor, while the open task's transaction data stays in SharedPreferences until onTaskDone
 * removes it.
 */
package com.huawei.hwdetectrepair.remotelog.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.AesGcm;
import com.huawei.hwdetectrepair.remotelog.bean.DeviceInfo;
import com.huawei.hwdetectrepair.remotelog.bean.HistoryLogInfo;
import com.huawei.hwdetectrepair.remotelog.bean.LogInfo;
import com.huawei.hwdetectrepair.remotelog.params.TaskRecord;
import com.huawei.hwdetectrepair.remotediagnosis.utils.FeedbackLogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * record given information of multiply dcts operation
 *
 */
public class MultiTaskRecordManager extends TaskRecordAbstract {
    private static final String TAG = "MultiTaskRecordManager";

    /**
     * Every phase treats a zero result code as success; the four success constants share that
     * value.
     */
    private static final int OPEN_SUCC = 0;

    private static final int CLOSE_SUCC = 0;

    private static final int COLLECT_SUCC = 0;

    private static final int UPLOAD_SUCC = 0;

    /**
     * onMultiUploadDone returns WAIT_WIFI only when every entry of a non-empty result map carries
     * this code.
     */
    private static final int STATUS_WAIT_WIFI = 1;

    private static final int DEFAULT_SIZE = 4;

    /**
     * Keeps mSelfOpenResult at -1 until onMultiOpenDone sees an entry for device id "0".
     */
    private static final int DEFAULT_VALUE = -1;

    /**
     * Returned by getResultString for a null or empty map, so the log line shows no results.
     */
    private static final String NULL_STRING = "";

    private static final String SEMICOLON = ";";

    private static final String COLON = ":";

    // devices to be opened dct and result not return yet
    private List<DeviceInfo> mToOpenDeviceList = new ArrayList<>(DEFAULT_SIZE);

    // devices of successfully opened dct
    private List<DeviceInfo> mOpenedDeviceList = new ArrayList<>(DEFAULT_SIZE);

    // devices to be collected this time
    private List<DeviceInfo> mCurrentCollectList = new ArrayList<>(DEFAULT_SIZE);

    // information of devices to collect log from
    private Map<String, DeviceInfo> mCollectDeviceMap = new HashMap<>(DEFAULT_SIZE);

    // collected log of each device, null until its log is collected
    private Map<String, LogInfo> mCollectedLogMap = new HashMap<>(DEFAULT_SIZE);

    // devices that needs to be uploaded this time information:key(device),value(fileName)
    private Map<String, String> mCurrentUploadMap = new HashMap<>(DEFAULT_SIZE);

    // devices of successful operation
    private List<DeviceInfo> mSuccList = new ArrayList<>(DEFAULT_SIZE);

    // devices of failed operation
    private List<DeviceInfo> mFailList = new ArrayList<>(DEFAULT_SIZE);

    // log of uploaded this time and successfully uploaded
    private List<LogInfo> mCurrentSuccLogList = new ArrayList<>(DEFAULT_SIZE);

    /**
     * Open result of device "0" from the last onMultiOpenDone that included it.
     */
    private int mSelfOpenResult = DEFAULT_VALUE;

    /**
     * Set only when device "0" reports a successful collect with a non-empty file name;
     * mSelfFileName is set alongside it.
     */
    private String mSelfFilePath;

    private String mSelfFileName;

    public MultiTaskRecordManager(Context context, String preferenceName) {
        super(context, preferenceName);
    }

    /**
     * Stores the caller's list itself, not a copy; onMultiOpenDone later sets each device's status
     * on these same DeviceInfo objects.
     */
    public void setToOpenDeviceList(List<DeviceInfo> deviceList) {
        mToOpenDeviceList = deviceList;
    }

    public List<DeviceInfo> getToOpenDeviceList() {
        return mToOpenDeviceList;
    }

    /**
     * Replaces the reference only; onMultiOpenDone clears and refills whichever list is held, so a
     * list passed here is changed by that call.
     */
    public void setOpenedDeviceList(List<DeviceInfo> deviceList) {
        mOpenedDeviceList = deviceList;
    }

    public List<DeviceInfo> getOpenedDeviceList() {
        return mOpenedDeviceList;
    }

    /**
     * deal with result of multi dct open
     *
     * @param resultMap map of self and dcts open result
     * @return open result
     */
    public TaskRecord.OpenResult onMultiOpenDone(Map<String, Integer> resultMap) {
        Log.i(TAG, "onMultiOpenDone: " + getResultString(resultMap));
        // Resets the shared lists so they describe only this open round.
        mSuccList.clear();
        mFailList.clear();
        mOpenedDeviceList.clear();
        boolean selfOpenSucc = false;
        // Holds the JSON text of each opened device for the preference string set; identical JSON
        // text is stored once.
        Set<String> deviceInfoSet = new HashSet<>(DEFAULT_SIZE);
        for (DeviceInfo deviceInfo : mToOpenDeviceList) {
            String deviceId = deviceInfo.getDeviceId();
            // A device missing from the result map is counted as neither success nor failure, so
            // the size check below then fails and the outcome is at best PART_SUCC.
            if (!resultMap.containsKey(deviceId)) {
                continue;
            }
            int result = resultMap.get(deviceId);
            // Device id "0" is the self device; only its outcome decides whether the whole open
            // returns FAIL.
            if ("0".equals(deviceId)) {
                mSelfOpenResult = result;
                if (result == OPEN_SUCC) {
                    selfOpenSucc = true;
                }
            }
            deviceInfo.setDeviceStatus(result);
            if (result == OPEN_SUCC) {
                mSuccList.add(deviceInfo);
                deviceInfoSet.add(deviceInfo.getJsonObject().toString());
                mOpenedDeviceList.add(deviceInfo);
            } else {
                mFailList.add(deviceInfo);
            }
        }
        // self device could not open dct
        if (!selfOpenSucc) {
            // Returns before anything is written to preferences, even if other devices opened; the
            // success and failure lists still hold this round's devices.
            return TaskRecord.OpenResult.FAIL;
        }
        // record transactionId and deviceId to sharedPreference
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The transaction id is stored encrypted with AesGcm together with the end time set by
        // init and the opened devices; onTaskDone removes all three keys.
        editor.putString("transactionId", AesGcm.encrypt(mTransactionId, "DATA_KEY"));
        editor.putLong("endTime", mEndTime);
        editor.putStringSet("deviceInfos", deviceInfoSet).apply();
        // Example: three devices all return 0 → SUCC; device "0" and one other return 0 and the
        // third returns 1 → PART_SUCC.
        if (mToOpenDeviceList.size() == mSuccList.size()) {
            return TaskRecord.OpenResult.SUCC;
        }
        return TaskRecord.OpenResult.PART_SUCC;
    }

    public int getSelfOpenResult() {
        return mSelfOpenResult;
    }

    /**
     * A device already present in mCollectedLogMap keeps its log entry and its original
     * DeviceInfo, so registering it again does not discard a log collected earlier.
     */
    public void setCurrentCollectList(List<DeviceInfo> deviceList) {
        mCurrentCollectList = deviceList;
        for (DeviceInfo deviceInfo : deviceList) {
            if (!mCollectedLogMap.containsKey(deviceInfo.getDeviceId())) {
                mCollectedLogMap.put(deviceInfo.getDeviceId(), null);
                mCollectDeviceMap.put(deviceInfo.getDeviceId(), deviceInfo);
            }
        }
    }

    public List<DeviceInfo> getCurrentCollectList() {
        return mCurrentCollectList;
    }

    /**
     * callback for per dct collectLog result
     *
     * @param filePath absolute path of logFile
     * @param fileName name of logFile
     * @param fileSize size of logFile
     * @param deviceId deviceId
     * @param result   collect result
     */
    public void onDeviceCollectDone(String filePath, String fileName, int fileSize, String deviceId, int result) {
        Log.i(TAG, "onDeviceCollectDone, uuid is: " + Utils.getShortUuid(deviceId) + ", result is: " + result);
        // Only a successful result for a device registered through setCurrentCollectList is
        // recorded; anything else leaves its log entry null, which onMultiCollectDone counts as
        // failure.
        if (result == COLLECT_SUCC && mCollectedLogMap.containsKey(deviceId) && mCollectDeviceMap.containsKey(
                deviceId)) {
            Log.i(TAG, "fileSize is: " + fileSize);
            // An empty file name is handled like no log: the entry stays null.
            if (TextUtils.isEmpty(fileName)) {
                return;
            }
            if ("0".equals(deviceId)) {
                mSelfFilePath = filePath;
                mSelfFileName = fileName;
            }
            // The DeviceInfo registered at setCurrentCollectList time is the one stored in the
            // LogInfo and the history record.
            DeviceInfo info = mCollectDeviceMap.get(deviceId);
            LogInfo info1 = new LogInfo(info, filePath, fileName, fileSize);
            mCollectedLogMap.put(deviceId, info1);

            // The insert runs on the shared executor so this callback returns at once; the lambda
            // captures the DeviceInfo and LogInfo built here, and the status, feedback count and
            // times are set inside it.
            mExecutor.execute(() -> {
                Log.i(TAG, "insert logInfo");
                HistoryLogInfo historyLogInfo = new HistoryLogInfo(fileName, mTransactionId);
                historyLogInfo.setStatus(1);
                historyLogInfo.setFeedbackTimes(0);
                historyLogInfo.setFileSize(info1.getFileSizeString());
                historyLogInfo.setStatusTime(System.currentTimeMillis());
                List<DeviceInfo> deviceInfoList = new ArrayList<>(DEFAULT_SIZE);
                deviceInfoList.add(info);
                historyLogInfo.setDeviceInfoList(deviceInfoList);
                historyLogInfo.setCaptureTime(System.currentTimeMillis());
                mDatabaseManager.insertLogInfo(historyLogInfo);
            });
        }
    }

    /**
     * deal with result of multi dct collectLog
     *
     * @param resultMap map of self and dcts collect result
     * @return collect result
     */
    public TaskRecord.CollectResult onMultiCollectDone(Map<String, Integer> resultMap) {
        Log.i(TAG, "onMultiCollectDone: " + getResultString(resultMap));
        mSuccList.clear();
        mFailList.clear();
        // Statuses come from the result map, but success is judged by whether a log was recorded,
        // across every device registered so far and not only those in this map.
        updateDeviceStatus(resultMap);
        for (Map.Entry<String, DeviceInfo> entry : mCollectDeviceMap.entrySet()) {
            String deviceId = entry.getKey();
            DeviceInfo deviceInfo = entry.getValue();
            if (mCollectedLogMap.get(deviceId) != null) {
                mSuccList.add(deviceInfo);
            } else {
                mFailList.add(deviceInfo);
            }
        }
        // Example: logs recorded for two of three registered devices → PART_SUCC; for none → FAIL;
        // for all → SUCC.
        if (mSuccList.isEmpty()) {
            return TaskRecord.CollectResult.FAIL;
        } else if (mFailList.isEmpty()) {
            return TaskRecord.CollectResult.SUCC;
        } else {
            return TaskRecord.CollectResult.PART_SUCC;
        }
    }

    public void setCurrentUploadList(List<DeviceInfo> deviceList) {
        // The map is rebuilt from scratch; devices in the given list without a collected log are
        // dropped without notice.
        mCurrentUploadMap.clear();
        for (DeviceInfo deviceInfo : deviceList) {
            String deviceId = deviceInfo.getDeviceId();
            LogInfo info = mCollectedLogMap.getOrDefault(deviceId, null);
            if (info != null) {
                mCurrentUploadMap.put(deviceId, info.getFileName());
            }
        }
    }

    public Map<String, String> getCurrentUploadMap() {
        return mCurrentUploadMap;
    }

    /**
     * Builds a new list on each call from the upload map's keys, so changing the returned list
     * does not touch the manager's state.
     */
    public List<LogInfo> getCurrentUploadLogList() {
        List<LogInfo> list = new ArrayList<>(DEFAULT_SIZE);
        for (String deviceId : mCurrentUploadMap.keySet()) {
            LogInfo info = mCollectedLogMap.getOrDefault(deviceId, null);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Sums the file sizes of the logs chosen for this upload, e.g. logs of 100 and 250 give 350.
     */
    public int getCurrentUploadSize() {
        int limitSize = 0;
        for (String deviceId : mCurrentUploadMap.keySet()) {
            LogInfo info = mCollectedLogMap.getOrDefault(deviceId, null);
            if (info != null) {
                limitSize += info.getFileSize();
            }
        }
        return limitSize;
    }

    /**
     * deal with per dct upload result
     *
     * @param deviceId device to be uploaded
     * @param result   upload result
     */
    public void onDeviceUploadDone(String deviceId, int result) {
        Log.i(TAG, "onDeviceUploadDone, deviceId is: " + Utils.getShortUuid(deviceId) + ", result is: " + result);
        LogInfo logInfo = mCollectedLogMap.getOrDefault(deviceId, null);
        // An upload result for a device with no collected log changes nothing.
        if (logInfo == null) {
            Log.e(TAG, "not contain this uuid");
            return;
        }
        if (mCollectDeviceMap.containsKey(deviceId)) {
            DeviceInfo deviceInfo = mCollectDeviceMap.get(deviceId);
            deviceInfo.setDeviceStatus(result);
            mCollectDeviceMap.put(deviceId, deviceInfo);
        }
        // Any non-zero result marks the log as not uploaded; onMultiUploadDone reads this flag
        // rather than the result codes.
        logInfo.setUploaded(result == UPLOAD_SUCC);
        // Writes a history record for the same file name and transaction as the collect-time
        // insert, with a status chosen by the upload result.
        mExecutor.execute(() -> {
            Log.i(TAG, "update logInfo");
            HistoryLogInfo historyLogInfo = new HistoryLogInfo(logInfo.getFileName(), mTransactionId);
            historyLogInfo.setStatus(result == UPLOAD_SUCC ? 3 : 4);
            historyLogInfo.setFeedbackTimes(Integer.MAX_VALUE);
            mDatabaseManager.insertLogInfo(historyLogInfo);
        });
    }

    /**
     * deal with result of multi dct uploadLog
     *
     * @param resultMap map of self and dcts upload result
     * @return upload result
     */
    public TaskRecord.UploadResult onMultiUploadDone(Map<String, Integer> resultMap) {
        Log.i(TAG, "onMultiUploadDone: " + getResultString(resultMap));
        mSuccList.clear();
        mFailList.clear();
        // Cleared so it lists only logs whose success is reported in this call's result map.
        mCurrentSuccLogList.clear();
        boolean waitWifi = false;
        // update status of devices
        updateDeviceStatus(resultMap);
        // update list of fail upload devices
        for (Map.Entry<String, DeviceInfo> entry : mCollectDeviceMap.entrySet()) {
            String deviceId = entry.getKey();
            DeviceInfo deviceInfo = entry.getValue();
            LogInfo info = mCollectedLogMap.getOrDefault(deviceId, null);
            if (info == null) {
                continue;
            }
            if (!info.isUploaded()) {
                mFailList.add(deviceInfo);
            } else {
                mSuccList.add(deviceInfo);
                // mSuccList also keeps devices uploaded in earlier rounds, while
                // mCurrentSuccLogList takes only those reported in this map.
                if (resultMap.containsKey(deviceId)) {
                    mCurrentSuccLogList.add(info);
                }
            }
        }
        // waitWifi ends true only if every entry equals STATUS_WAIT_WIFI; the first other value
        // breaks out with false, and an empty map leaves it false.
        for (Map.Entry<String, Integer> entry : resultMap.entrySet()) {
            if (entry.getValue() != STATUS_WAIT_WIFI) {
                waitWifi = false;
                break;
            }
            waitWifi = true;
        }
        // WAIT_WIFI takes precedence over the success and failure counts.
        if (waitWifi) {
            return TaskRecord.UploadResult.WAIT_WIFI;
        } else if (mSuccList.isEmpty()) {
            return TaskRecord.UploadResult.FAIL;
        } else if (mFailList.isEmpty()) {
            return TaskRecord.UploadResult.SUCC;
        } else {
            return TaskRecord.UploadResult.PART_SUCC;
        }
    }

    /**
     * Copies each result code onto the DeviceInfo of a registered device; ids not registered
     * through setCurrentCollectList are skipped.
     */
    private void updateDeviceStatus(Map<String, Integer> resultMap) {
        for (Map.Entry<String, Integer> entry : resultMap.entrySet()) {
            if (!mCollectDeviceMap.containsKey(entry.getKey())) {
                continue;
            }
            DeviceInfo deviceInfo = mCollectDeviceMap.get(entry.getKey());
            deviceInfo.setDeviceStatus(entry.getValue());
            mCollectDeviceMap.put(entry.getKey(), deviceInfo);
        }
    }

    /**
     * set upload time out status if controller handle uploadWaiting time out
     */
    public void onMultiUploadTimeout() {
        Log.i(TAG, "onMultiUploadTimeout");
        // Timeout and Wi-Fi waiting are handled the same way; both record only logs of the current
        // upload that report a time-out.
        setUploadLogStatusWait();
    }

    /**
     * set upload time out status if controller handle uploadWaiting network timeout
     */
    public void onMultiUploadWaitWifi() {
        Log.i(TAG, "onMultiUploadWaitWifi");
        setUploadLogStatusWait();
    }

    /**
     * Builds the history records on the calling thread, then inserts them in one queued task; only
     * logs in the current upload map with a collected entry and isTimeOut true are included.
     */
    private void setUploadLogStatusWait() {
        List<HistoryLogInfo> unFinishedLogList = new ArrayList<>(DEFAULT_SIZE);
        for (String deviceId : mCurrentUploadMap.keySet()) {
            LogInfo info = mCollectedLogMap.getOrDefault(deviceId, null);
            if (info == null || !info.isTimeOut()) {
                continue;
            }
            HistoryLogInfo historyLogInfo = new HistoryLogInfo(info.getFileName(), mTransactionId);
            historyLogInfo.setStatus(2);
            unFinishedLogList.add(historyLogInfo);
        }
        // No task is queued when no log has timed out.
        if (unFinishedLogList.isEmpty()) {
            Log.w(TAG, "unFinishedLogList is empty");
            return;
        }
        mExecutor.execute(() -> {
            Log.i(TAG, "update timeout log infos");
            for (HistoryLogInfo historyLog : unFinishedLogList) {
                mDatabaseManager.insertLogInfo(historyLog);
            }
        });
    }

    /**
     * deal with result of close operation
     *
     * @param resultMap map of self and dcts close result
     * @return close result
     */
    public TaskRecord.CloseResult onMultiCloseDone(Map<String, Integer> resultMap) {
        Log.i(TAG, "onMultiCloseDone: " + getResultString(resultMap));
        // An empty map counts as success.
        if (resultMap.isEmpty()) {
            return TaskRecord.CloseResult.SUCC;
        }
        int successCount = 0;
        for (Map.Entry<String, Integer> entry : resultMap.entrySet()) {
            String deviceId = entry.getKey();
            int closeResult = entry.getValue();
            Log.i(TAG, "closeResult is: " + closeResult);
            if (closeResult == CLOSE_SUCC) {
                successCount++;
            }
        }
        // Example: results {a:0, b:1} give one success of two → PART_SUCC; all non-zero → FAIL.
        if (successCount == resultMap.size()) {
            return TaskRecord.CloseResult.SUCC;
        } else if (successCount == 0) {
            return TaskRecord.CloseResult.FAIL;
        } else {
            return TaskRecord.CloseResult.PART_SUCC;
        }
    }

    @Override
    public void setCurrentTask(TaskRecord.LogTask newTask) {
        // Calls the base class first, so getLastTask then returns the task that was current before
        // this call.
        super.setCurrentTask(newTask);
        // Entering UPLOAD clears the per-round successful log list; entering CLOSE passes the file
        // list from FeedbackLogUtils to the database on the executor, and skips this when the list
        // is empty.
        if (newTask == TaskRecord.LogTask.UPLOAD) {
            mCurrentSuccLogList.clear();
        } else if (newTask == TaskRecord.LogTask.CLOSE) {
            // clean files
            List<String> files = FeedbackLogUtils.getCaptLogsList();
            if (!files.isEmpty()) {
                mExecutor.execute(() -> {
                    Log.i(TAG, "database clean info");
                    mDatabaseManager.onLogFilesDeleted(files);
                });
            }
        }
    }

    @Override
    public void onTaskDone() {
        // clean sharedPreference info
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Each remove is applied on its own; together they remove the three keys that
        // onMultiOpenDone writes.
        editor.remove("transactionId").apply();
        editor.remove("endTime").apply();
        editor.remove("deviceInfos").apply();
    }

    public List<DeviceInfo> getSuccList() {
        return mSuccList;
    }

    public List<DeviceInfo> getFailList() {
        return mFailList;
    }

    public List<LogInfo> getCurrentSuccLogList() {
        return mCurrentSuccLogList;
    }

    public String getSelfFilePath() {
        return mSelfFilePath;
    }

    public String getSelfFileName() {
        return mSelfFileName;
    }

    /**
     * Updates the size of device "0"'s collected log and writes the new size string to the
     * database on the executor; does nothing while device "0" has no log.
     */
    public void updateSelfFileInfo(int fileSize) {
        LogInfo logInfo = mCollectedLogMap.getOrDefault("0", null);
        if (logInfo != null) {
            logInfo.setFileSize(fileSize);
            mExecutor.execute(() -> {
                Log.i(TAG, "update selfFile logInfo");
                HistoryLogInfo historyLogInfo = new HistoryLogInfo(logInfo.getFileName(), mTransactionId);
                historyLogInfo.setFileSize(logInfo.getFileSizeString());
                mDatabaseManager.insertLogInfo(historyLogInfo);
            });

        }
    }

    /**
     * Builds a log line of "<getShortUuid(key)>:<result>;" pairs in the map's iteration order.
     */
    private String getResultString(Map<String, Integer> resultMap) {
        if (resultMap == null || resultMap.isEmpty()) {
            return NULL_STRING;
        }
        StringBuilder valueString = new StringBuilder(DEFAULT_SIZE);
        for (Map.Entry<String, Integer> resultEntry : resultMap.entrySet()) {
            valueString.append(Utils.getShortUuid(resultEntry.getKey()))
                    .append(COLON)
                    .append(resultEntry.getValue())
                    .append(SEMICOLON);
        }
        return valueString.toString();
    }
}
