/*
 * Tracks one detection job and reports when all of its results are in. The constructor sorts the
 * requested task names into manual and automatic lists using a fixed category table, and it drops
 * names the table does not know. Results arrive through the two put methods. Each put counts the
 * first result for a task name and then checks whether the count has reached the number of sorted
 * tasks. When it has, the callback receives a JSON object holding the job id and every result. The
 * job id and the cancel flag are only stored here for callers, and no method is synchronized.
 */
package com.huawei.hwdetectrepair.proxy.job;

import android.os.RemoteException;

import com.huawei.detectrepair.detectionengine.CallBack;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * detect job
 */
public class DetectJob {
    private static final int INIT_CAPACITY = 8;
    private static final String JOB_ID = "jobId";
    private static final String RESULT = "result";
    private static final String MANUL = "manul";
    private static final String AUTO = "auto";
    private static final String TAG = "DetecJob";

    /**
     * Known task names in request order; a name listed twice in the input is kept twice.
     */
    private List<String> mAutoTasks = new ArrayList<>(INIT_CAPACITY);
    private List<String> mManualTasks = new ArrayList<>(INIT_CAPACITY);
    /**
     * Results keyed by task name; a later result for the same name replaces the earlier value.
     */
    private HashMap<String, String> mAutoTaskResults = new HashMap<>(INIT_CAPACITY);
    private HashMap<String, String> mManualTaskResults = new HashMap<>(INIT_CAPACITY);
    private boolean mIsCanceled;

    private String mJobId;
    private CallBack mCallback;
    /**
     * Number of distinct names that have a result, counted separately for the automatic and manual
     * maps.
     */
    private int mFinishCount;

    /**
     * Fixed category table: only wifi and bluetooth are automatic, every other listed name is
     * manual, and names not listed are ignored.
     */
    private HashMap<String, String> mDetectionMap = new HashMap<String, String>() {
        {
            put("call", MANUL);
            put("gprs", MANUL);
            put("sim", MANUL);
            put("app_message", MANUL);
            put("networkSignal", MANUL);
            put("network_connection", MANUL);
            put("wifi", AUTO);
            put("bluetooth", AUTO);
            put("loud_speaker", MANUL);

            put("telephone_receiver", MANUL);
            put("micro_phone", MANUL);
            put("finger_touch", MANUL);
            put("front_camera", MANUL);
            put("rear_camera", MANUL);
            put("finger_print", MANUL);
            put("keyboard", MANUL);
            put("communication_mmi", MANUL);

            put("ContactDetection", MANUL);
            put("SMSDetection", MANUL);
            put("PictureLocation", MANUL);
            put("PictureDamaged", MANUL);
            put("GalleryDelete", MANUL);
            put("AudioVolumeChange", MANUL);

            put("pen_bluetooth", MANUL);
            put("pen_charging", MANUL);
            put("pen_write", MANUL);
            put("pen_touch", MANUL);
            put("pen_accelerate", MANUL);
        }
    };

    public DetectJob(List<String> taskNames, CallBack callback) {
        mCallback = callback;
        divideTasks(taskNames);
    }

    private void divideTasks(List<String> taskNames) {
        for (String taskName : taskNames) {
            // Unknown names are skipped here, so they never add to the total that completion waits
            // for.
            if (mDetectionMap.get(taskName) == null) {
                continue;
            }
            if (mDetectionMap.get(taskName).equals(MANUL)) {
                mManualTasks.add(taskName);
            } else {
                mAutoTasks.add(taskName);
            }
        }
    }

    public String getJobId() {
        return mJobId;
    }

    public void setJobId(String jobId) {
        mJobId = jobId;
    }

    public List<String> getAutoTasks() {
        return mAutoTasks;
    }

    public List<String> getManualTasks() {
        return mManualTasks;
    }

    public HashMap<String, String> getAutoTaskResult() {
        return mAutoTaskResults;
    }

    public HashMap<String, String> getManualTaskResult() {
        return mManualTaskResults;
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }

    public void setIsCanceled(boolean cancel) {
        mIsCanceled = cancel;
    }

    /**
     * Counting goes by key in the result map, so a repeated result for the same name overwrites
     * the value without raising the count.
     */
    public void putAutoTaskResult(String taskName, String result) {
        if (!mAutoTaskResults.containsKey(taskName)) {
            mFinishCount++;
        }
        mAutoTaskResults.put(taskName, result);
        checkComplete();
    }

    public void putManualTaskResult(String taskName, String result) {
        if (!mManualTaskResults.containsKey(taskName)) {
            mFinishCount++;
        }
        mManualTaskResults.put(taskName, result);
        checkComplete();
    }

    /**
     * Completion is checked after every put and uses equality. With two tasks, the first put
     * leaves the count at 1, and the second raises it to 2 and calls onComplete. Re-putting either
     * task keeps the count at 2, so onComplete is called again.
     */
    private void checkComplete() {
        final int totalTasks = mAutoTasks.size() + mManualTasks.size();
        if (mFinishCount == totalTasks) {
            try {
                // A RemoteException from the callback is logged and not rethrown, so the put still
                // returns normally.
                mCallback.onComplete(getJsonResult());
            } catch (RemoteException exception) {
                Log.e(TAG, "checkCcomplete RemoteException");
            }
        }
    }

    /**
     * Produces {"jobId":...,"result":{name:result,...}}. Manual results are written first, so an
     * automatic result with the same name wins. On a JSONException the partly filled object is
     * still returned.
     */
    private String getJsonResult() {
        JSONObject results = new JSONObject();
        try {
            results.put(JOB_ID, mJobId);
            JSONObject resultsData = new JSONObject();
            for (Map.Entry<String, String> entry : mManualTaskResults.entrySet()) {
                resultsData.put(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, String> entry : mAutoTaskResults.entrySet()) {
                resultsData.put(entry.getKey(), entry.getValue());
            }
            results.put(RESULT, resultsData);
        } catch (JSONException jsonException) {
            Log.e(TAG, "JSONException");
        }
        return results.toString();
    }

    /**
     * Same equality test as checkComplete, without calling the callback.
     */
    public boolean isComplete() {
        final int totalTasks = mAutoTasks.size() + mManualTasks.size();
        return totalTasks == mFinishCount;
    }
}
