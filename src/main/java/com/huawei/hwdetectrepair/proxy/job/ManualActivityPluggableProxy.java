/*
 * Runs the manual tasks of a job that was registered earlier in the shared DetectJobMap. onCreate
 * registers a permission-protected receiver for cancel broadcasts, reads the job id from the
 * intent, looks up the job and initialises DiagnosisSdkManager. When initialisation calls back,
 * startDetect splits the manual tasks. A mixed self-detect list opens the main page once with all
 * tasks joined by commas. Otherwise each task in mDetectionNameList opens the main page on its
 * own, and the remaining tasks start together as one quick detection. When the job is cancelled or
 * complete, or detection completes or is cancelled, the engine is stopped and the activity
 * finishes; a "cancel" broadcast does the same and also removes the job.
 */
package com.huawei.hwdetectrepair.proxy.job;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.diagnosis.api.DiagnosisSdkManager;
import com.huawei.diagnosis.api.IDetectRepairCallback;
import com.huawei.diagnosis.api.TaskCallback;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.proxy.JsonUtils;
import com.huawei.hwdetectrepair.proxy.activity.BaseActivityProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManualActivityPluggableProxy extends BaseActivityProxy {

    private static final String TAG = "ManualActivityPluggableProxy";

    /**
     * Action of the cancel broadcast. The receiver is registered with the BROADCAST_ACCESS
     * permission, so only senders holding it are delivered.
     */
    private static final String ACTION_BROAD_CAST_RESULT
            = "com.huawei.hwdetectrepair.manual_detect_result";

    private static final String RESULT = "result";

    private static final String SUCCESS = "success";

    private static final String FAIL = "fail";

    /**
     * The only value of the result extra the receiver acts on; other values are ignored.
     */
    private static final String RESULT_CANCEL = "cancel";

    private static final String TYPE = "type";

    private static final String TYPE_STRING = "string";

    /**
     * Task name passed to startMainPage and the single key of the extra built by
     * createDetectExtra.
     */
    private static final String TASK_NAME = "intelligentdetect";

    private static final String VALUE = "value";

    private static final String NAME = "name";

    private static final String DETECT_CLASS = "detectClass";

    private static final String DETECT_MODE = "DETECT_MODE";

    /**
     * Separator passed to CommonUtils.listToString when a mixed task list is opened as one class
     * string.
     */
    private static final char COMMA = ',';

    private static final String TASK_QUICK = "QUICK";

    private static final String JOB_ID = "jobId";

    private static final int STAT_SUCCEED = 2;

    private static final int STAT_FAILED = 3;

    /**
     * Job registered under mJobId in the shared map; its automatic-task result bookkeeping is
     * reused for the tasks started here.
     */
    private DetectJob mDetectJob;

    private String mJobId;

    /**
     * 检测结果广播Receiver
     */
    private BroadcastReceiver mResultReceiver;

    /**
     * Null until initDiagnosisEngine runs, which is why the receiver and stopEngine check it
     * before use.
     */
    protected DiagnosisSdkManager mDiagnosisSdkManager;

    /**
     * Task names that are never passed to startDetection; each one found in a job is opened
     * separately through startMainPage.
     */
    private List<String> mDetectionNameList = new ArrayList<String>() {
        {
            add("sim");
            add("networkSignal");
            add("call");
            add("gprs");
            add("app_message");
            add("ContactDetection");
            add("SMSDetection");
            add("PictureLocation");
            add("PictureDamaged");
            add("GalleryDelete");
            add("finger_touch");
            add("AppCrash");
        }
    };

    /**
     * ManualActivityPluggableProxy Constructor
     *
     * @param activity Activity
     */
    public ManualActivityPluggableProxy(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before any intent check, so it is registered even when
        // onCreate finishes early; onDestroy always unregisters it.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        registerReceiver();
        Intent intent = getIntent();
        if (intent == null) {
            Log.d(TAG, "intent is null");
            finish();
            return;
        }
        try {
            // Reading the extra can throw on a malformed intent. The exception is logged, mJobId
            // stays null, and the check below finishes the activity.
            mJobId = intent.getStringExtra(JOB_ID);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (BadParcelableException e) {
            Log.e(TAG, "The BadParcelable is illeagle");
        }
        if (mJobId == null) {
            Log.d(TAG, "mJobId is null");
            finish();
            return;
        }
        // The id must already be registered, for example by
        // DetectionServicePluggableProxy.sendDiagnosisCmd; an unknown id closes the activity.
        DetectJobMap jobMap = DetectJobMap.getInstance();
        mDetectJob = jobMap.get(mJobId);
        if (mDetectJob == null) {
            finish();
            return;
        }
        // Setting the id keeps getJobId in onProcess equal to the key later removed from the map.
        mDetectJob.setJobId(mJobId);
        // Detection does not start here; it starts in the init callback.
        initDiagnosisEngine();
    }

    private void registerReceiver() {
        mResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                try {
                    handleIntent(intent);
                } catch (BadParcelableException e) {
                    Log.i(TAG, "The BadParcelable is Illegal");
                }
            }

            private void handleIntent(Intent intent) {
                String jobId = intent.getStringExtra(JOB_ID);
                String result = intent.getStringExtra(RESULT);
                // On cancel, running tasks are cancelled, then the job id carried by the broadcast
                // (not mJobId) is removed from the map. After that the engine stops and the
                // activity closes.
                if (TextUtils.equals(result, RESULT_CANCEL)) {
                    if (mDiagnosisSdkManager != null) {
                        mDiagnosisSdkManager.cancelDetectionTasks(mDiagnosisDeviceInfo);
                    }
                    DetectJobMap.getInstance().remove(jobId);
                    stopEngine();
                    ManualActivityPluggableProxy.this.finish();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BROAD_CAST_RESULT);
        mRealActivity.registerReceiver(mResultReceiver, intentFilter,
                "com.huawei.hwdetectrepair.BROADCAST_ACCESS", null);
    }

    private void unregisterReceiver() {
        // Paired with the registration at the start of onCreate.
        mRealActivity.unregisterReceiver(mResultReceiver);
    }

    private void initDiagnosisEngine() {
        mDiagnosisSdkManager = DiagnosisSdkManager.getInstance();
        // startDetect runs only from this callback, after the manager reports initialisation, so
        // it always sees a non-null manager.
        mDiagnosisSdkManager.init(mRealActivity, () -> {
            startDetect(mDetectJob);
        });
    }

    private void stopEngine() {
        Log.i(TAG, this.getClass() + " stopEngine");
        if (mDiagnosisSdkManager != null) {
            mDiagnosisSdkManager.stop(mDiagnosisDeviceInfo);
        }
    }

    /**
     * Queries capability, then opens the main page under TASK_NAME with an extra naming the class,
     * the job id and the task id. The task callbacks do nothing, and each call ends by finishing
     * the activity.
     */
    private void startDetectClass(String classString) {
        mDiagnosisSdkManager.getDetectCapability(mDiagnosisDeviceInfo);
        mDiagnosisSdkManager.startMainPage(TASK_NAME, new TaskCallback.Stub() {
            public void onComplete(String onCompleteTask, String result)
                    throws RemoteException {

            }

            public void onCancel(String onCancelTask) throws RemoteException {

            }

            public void onProcess(String onProcessTask, String result)
                    throws RemoteException {

            }
        }, mDiagnosisDeviceInfo, createDetectExtra(classString));
        finish();
    }

    private void startDetect(DetectJob detectJob) {
        // A mixed self-detect task list is opened as one main-page request, and nothing goes to
        // startDetection.
        if (DetectHelper.isSelfDetectMixDetect(detectJob.getManualTasks())) {
            startDetectClass(CommonUtils.listToString(detectJob.getManualTasks(), COMMA));
            return;
        }

        // Example: manual tasks ["sim","battery"]. "sim" is in mDetectionNameList and goes to
        // startDetectClass, while "battery" is collected and later passed to startDetection.
        List<String> taskNames = new ArrayList<>(detectJob.getManualTasks().size());
        for (String task : detectJob.getManualTasks()) {
            if (mDetectionNameList.contains(task)) {
                startDetectClass(task);
            } else {
                taskNames.add(task);
            }
        }

        // Every task went through the main page, so there is nothing left to run and the activity
        // closes.
        if (taskNames.isEmpty()) {
            finish();
            return;
        }

        mDiagnosisSdkManager.startDetection(taskNames, 0, new IDetectRepairCallback.Stub() {
            @Override
            public void onComplete(String onCompleteTask, String result)
                    throws RemoteException {
                // Completion or cancellation of the detection finishes the activity and then stops
                // the engine.
                ManualActivityPluggableProxy.this.finish();
                stopEngine();
            }

            @Override
            public void onCancel(String onCancelTask) throws RemoteException {
                ManualActivityPluggableProxy.this.finish();
                stopEngine();
            }

            @Override
            public void onStart(String onStartTask, String result)
                    throws RemoteException {
                // no operate
            }

            @Override
            public void onProcess(String onProcessTask, String result)
                    throws RemoteException {
                // Each report stores the parsed outcome on the job. When the job is flagged
                // cancelled or reports complete, it is removed from the shared map, the engine
                // stops and the activity closes.
                detectJob.putAutoTaskResult(onProcessTask, parseResult(result));
                if (detectJob.isCanceled() || detectJob.isComplete()) {
                    DetectJobMap.getInstance().remove(detectJob.getJobId());
                    stopEngine();
                    ManualActivityPluggableProxy.this.finish();
                }
            }
        }, mDiagnosisDeviceInfo, createManualExtra(taskNames));
    }

    /**
     * Reads "status" as a string and parses it: "2" gives "success", "3" gives "fail". Anything
     * else, a missing field or a non-numeric value gives "".
     */
    private String parseResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String statusStr = jsonObject.getString("status");
            int status = Integer.parseInt(statusStr);
            if (status == STAT_SUCCEED) {
                return SUCCESS;
            }
            if (status == STAT_FAILED) {
                return FAIL;
            }
        } catch (JSONException | NumberFormatException exception) {
            android.util.Log.e(TAG, "handleOnProcess, JSONObject or NumberFormatException");
        }
        return "";
    }

    @Override
    public void onDestroy() {
        // Only the receiver is released here; the engine is stopped from the detection callbacks
        // and the cancel broadcast.
        unregisterReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // do nothing
    }

    /**
     * on new intent
     *
     * @param intent Intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        // do nothing
    }

    /**
     * on pause
     */
    @Override
    public void onPause() {
        // do nothing
    }

    /**
     * on save instance state
     *
     * @param outState Bundle
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // do nothing
    }

    /**
     * on restore instance state
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // do nothing
    }

    /**
     * onCreateOptionsMenu
     *
     * @param menu Menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * onOptionsItemSelected
     *
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * get handler
     *
     * @return Optional
     */
    @Override
    public Optional<Handler> getHandler() {
        return Optional.empty();
    }

    /**
     * Produces {"intelligentdetect": "<array text>"}, where the array holds three name/value/type
     * parameters: detectClass, jobId and taskid. The array is stored as a string, not nested JSON.
     * For class "sim" the first entry is {"name":"detectClass","value":"sim","type":"string"}. A
     * JSONException leaves the result null.
     */
    private String createDetectExtra(String name) {
        String detectExtra = null;

        try {
            JSONObject jsonObjectClass = new JSONObject();
            jsonObjectClass.put(NAME, DETECT_CLASS);
            jsonObjectClass.put(VALUE, name);
            jsonObjectClass.put(TYPE, TYPE_STRING);

            JSONObject jsonObjectJobId = new JSONObject();
            jsonObjectJobId.put(NAME, JOB_ID);
            jsonObjectJobId.put(VALUE, mJobId);
            jsonObjectJobId.put(TYPE, TYPE_STRING);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObjectClass);
            jsonArray.put(jsonObjectJobId);

            // The task id parameter is built with type "integer" from mTaskId.
            JSONObject jsonTaskId = JsonUtils.getParamJson("taskid",
                    Integer.valueOf(mTaskId), "integer");
            jsonArray.put(jsonTaskId);

            JSONObject json = new JSONObject();
            json.put(TASK_NAME, jsonArray.toString());
            detectExtra = json.toString();
        } catch (JSONException e) {
            android.util.Log.e(TAG, "JSONException");
        }
        return detectExtra;
    }

    /**
     * Every task name maps to the same array text, holding DETECT_MODE=QUICK and the job id. For
     * ["battery","wifi"] both keys get that identical string. A JSONException leaves the result
     * null, which is what gets logged and returned.
     */
    private String createManualExtra(List<String> taskNames) {
        String manualExtra = null;

        try {
            JSONObject jsonObjectMode = new JSONObject();
            jsonObjectMode.put(NAME, DETECT_MODE);
            jsonObjectMode.put(VALUE, TASK_QUICK);
            jsonObjectMode.put(TYPE, TYPE_STRING);

            JSONObject jsonObjectJobId = new JSONObject();
            jsonObjectJobId.put(NAME, JOB_ID);
            jsonObjectJobId.put(VALUE, mJobId);
            jsonObjectJobId.put(TYPE, TYPE_STRING);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObjectMode);
            jsonArray.put(jsonObjectJobId);

            JSONObject json = new JSONObject();
            // Duplicate task names overwrite the same key, so each distinct name appears once.
            for (String taskName : taskNames) {
                json.put(taskName, jsonArray.toString());
            }
            manualExtra = json.toString();
        } catch (JSONException e) {
            android.util.Log.e(TAG, "JSONException");
        }
        Log.e(TAG, "createManualExtra " + manualExtra);
        return manualExtra;
    }
}
