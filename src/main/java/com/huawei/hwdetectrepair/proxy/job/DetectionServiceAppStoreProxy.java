/*
 * Serves detection and repair requests over a binder: onBind returns a DetectBinder that forwards
 * each call to this proxy. sendDiagnosisCmd creates a detect or repair job and keeps it as the
 * only entry in mJobs. It starts the job at once when privacy is agreed and super privacy is off;
 * otherwise it parks the job id for resumeDetect. Results of manual detections come back either as
 * a local broadcast, through a receiver registered in onCreate, or through
 * DetectBinder.startNextManualTask. Both routes call startNextManualDetection on the stored detect
 * job. Capability queries return the ability map, and the pen entries are marked unsupported when
 * pen detection is unavailable.
 */
package com.huawei.hwdetectrepair.proxy.job;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.detectrepair.detectionengine.CallBack;
import com.huawei.detectrepair.detectionengine.DetectionSupportBinder;
import com.huawei.detectrepair.detectionengine.utils.ChargingSupportType;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.abilityset.AbilitySetInstance;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PrivacySpUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SuperPrivacyHelper;
import com.huawei.hwdetectrepair.proxy.service.BaseServiceProxy;
import com.huawei.hwdetectrepair.support.ExternalDetectJob;
import com.huawei.hwdetectrepair.support.ExternalJob;
import com.huawei.hwdetectrepair.support.ExternalRepairJob;
import com.huawei.hwdetectrepair.support.preprogress.ProcessFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * detection service app store proxy
 */
public class DetectionServiceAppStoreProxy extends BaseServiceProxy {
    private static final String TAG = "DetectionServiceAppStoreProxy";

    private static final String ACTION_BROAD_CAST_RESULT = "com.huawei.hwdetectrepair.manual_detect_result";
    /**
     * Ability ids handled as one pen group, both for the containment check and for the rewrite in
     * setPenAbilityUnsupport.
     */
    private static final ArrayList<String> PEN_ABILITY_ID = new ArrayList<String>() {
        {
            add("10002601");
            add("10002602");
            add("10002603");
            add("10002604");
            add("10002605");
        }
    };
    private static final int INIT_MAP_CAPACITY = 16;
    private static final String EXTRA_INFO = "extraInfo";

    /**
     * Returned verbatim by cancelDiagnosis.
     */
    private static final String JSON_RESULT_SUCCESS = "{'result':'success'}";
    private static final String JSON_RESULT_FAIL = "{'result':'fail'}";
    private static final String RESULT = "result";
    private static final String JOB_ID = "jobId";

    /**
     * Command codes that getJob maps to job types; any other value creates no job.
     */
    private static final int REPAIR = 1;
    private static final int DETECT = 2;

    private BroadcastReceiver mResultReceiver;

    /**
     * Replaced on every sendDiagnosisCmd before getJob runs, so a new detect job gets the latest
     * callback.
     */
    private CallBack mCallback;
    /**
     * Id of the job parked until resumeDetect; it is set only on the deferred path and reset to
     * null once resumeDetect handles it.
     */
    private String mJobId;

    /**
     * Cleared on every successful job creation, so it holds at most the most recent job.
     */
    private HashMap<String, ExternalJob> mJobs = new HashMap<>(INIT_MAP_CAPACITY);

    /**
     * DetectionServiceAppStoreProxy
     *
     * @param service service
     */
    public DetectionServiceAppStoreProxy(Service service) {
        super(service);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 0 is Service.START_STICKY_COMPATIBILITY.
        return 0;
    }

    @Override
    public void onCreate() {
        // Results sent by broadcast only reach a job once this registration has happened.
        initBroadcastReceiver();
    }

    private void initBroadcastReceiver() {
        mResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String jobId = "";
                String ret = "";
                try {
                    jobId = intent.getStringExtra(JOB_ID);
                    ret = intent.getStringExtra(RESULT);
                } catch (BadParcelableException e) {
                    Log.i(TAG, "The BadParcelable is Illegal");
                }
                // An id that matches no stored job yields null, which fails the instanceof test,
                // so the broadcast is ignored.
                ExternalJob job = mJobs.get(jobId);
                // Only detect jobs take manual results; a repair job under the same id ignores the
                // broadcast.
                if (job instanceof ExternalDetectJob) {
                    final ExternalDetectJob detectJob = (ExternalDetectJob) job;
                    detectJob.startNextManualDetection(ret);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BROAD_CAST_RESULT);
        // LocalBroadcastManager only delivers broadcasts sent inside this process.
        LocalBroadcastManager.getInstance(mRealService.getApplicationContext()).registerReceiver(mResultReceiver,
            filter);
    }

    @Override
    public void onDestroy() {
        // Guarded because the receiver exists only if onCreate ran.
        if (mResultReceiver != null) {
            LocalBroadcastManager.getInstance(mRealService.getApplicationContext()).unregisterReceiver(mResultReceiver);
        }
    }

    @Override
    public Optional<IBinder> onBind(Intent intent) {
        // A fresh binder is created per bind, but every binder forwards to this same proxy and its
        // mJobs.
        return Optional.of(new DetectBinder(this));
    }

    /**
     * get diagnosis capability
     *
     * @return capability map
     */
    public HashMap<String, String> getDiagnosisCapability() {
        AbilitySetInstance instance = AbilitySetInstance.getInstance(mRealService.getApplicationContext());
        HashMap<String, String> abilityMap = instance.getAbilityMap();
        Log.i(TAG, "get ability map, size is: " + abilityMap.size());
        // When the instance does not report the pen abilities, the map is returned without any pen
        // check.
        if (!instance.isContainAbilities(PEN_ABILITY_ID)) {
            return abilityMap;
        }
        if (!ChargingSupportType.getInstance().isSupportPenDetection()) {
            Log.i(TAG, "not support pen detection");
            abilityMap = setPenAbilityUnsupport(abilityMap);
        }
        return abilityMap;
    }

    /**
     * Each present pen entry is parsed as a JSON object, given extraInfo "unsupport", and written
     * back under the same id. Entries that NullUtil rejects are skipped, and an entry that fails
     * to parse is logged and left as it was.
     */
    private HashMap<String, String> setPenAbilityUnsupport(HashMap<String, String> abilityMap) {
        for (String abilityId : PEN_ABILITY_ID) {
            String abilityResult = abilityMap.get(abilityId);
            if (NullUtil.isNull(abilityResult)) {
                continue;
            }
            try {
                JSONObject jsonObject = new JSONObject(abilityResult);
                jsonObject.put(EXTRA_INFO, "unsupport");
                abilityMap.replace(abilityId, jsonObject.toString());
            } catch (JSONException jsonException) {
                Log.e(TAG, "JSONException ERROR");
            }
        }
        return abilityMap;
    }

    /**
     * send diagnosis cmd
     *
     * @param cmd      cmd
     * @param taskList task list
     * @param callBack call back
     * @param testType test type
     * @return result
     */
    public String sendDiagnosisCmd(int cmd, List<String> taskList, CallBack callBack, String testType) {
        // Preprocessing for the test type runs before the job is created, even when cmd turns out
        // to be invalid.
        ProcessFactory.getProcess(testType, mRealService.getApplicationContext()).doProcess();
        this.mCallback = callBack;
        Optional<ExternalJob> jobOptional = getJob(cmd, taskList, testType);
        JSONObject results = new JSONObject();
        // An unknown cmd returns {"result":"job create fail"} and leaves mJobs and any earlier job
        // untouched.
        if (!jobOptional.isPresent()) {
            try {
                results.put(RESULT, "job create fail");
            } catch (JSONException jsonException) {
                Log.e(TAG, "put create json error");
            }
            return results.toString();
        }
        ExternalJob job = jobOptional.get();
        // The previous job is dropped from the map here but not stopped or canceled.
        mJobs.clear();
        // Immediate path. If start returns false, the job is not stored, and since the map was
        // already cleared, no job remains.
        if (isPrivacyAgreed() && !SuperPrivacyHelper.isSuperPrivacy(mRealService)) {
            if (job.start()) {
                mJobs.put(job.getId(), job);
                try {
                    results.put(JOB_ID, job.getId());
                    results.put(RESULT, "success");
                } catch (JSONException jsonException) {
                    Log.e(TAG, "put success json error");
                }
            } else {
                try {
                    results.put(RESULT, "job start fail");
                } catch (JSONException jsonException) {
                    Log.e(TAG, "put fail json error");
                }
            }
            // mJobId is not set on this path, so a later resumeDetect finds no pending job unless
            // an earlier deferred call left one.
            return results.toString();
        } else {
            // Deferred path: the job is stored and reported as success although it has not
            // started; resumeDetect later starts or stops it.
            mJobId = job.getId();
            mJobs.put(job.getId(), job);
            try {
                results.put(JOB_ID, job.getId());
                results.put(RESULT, "success");
            } catch (JSONException jsonException) {
                Log.e(TAG, "put success json error");
            }
        }
        return results.toString();
    }

    private boolean isPrivacyAgreed() {
        PrivacySpUtils privacySpUtils = new PrivacySpUtils(mRealService.getApplicationContext());
        return privacySpUtils.isAgree();
    }

    /**
     * Acts on the parked job only once, because every path that reaches the job clears mJobId. A
     * detect job with manual tasks is stopped when privacy is declined; otherwise the job starts
     * if agreed and stops if not. The return value of start is ignored, and a stopped job stays in
     * mJobs.
     */
    private void resumeDetect(boolean isPrivacyAgreed) {
        Log.d(TAG, "resumeDetect. " + isPrivacyAgreed);
        ExternalJob job = mJobs.get(mJobId);
        if (job == null) {
            Log.d(TAG, "job is null");
            return;
        }
        if (job instanceof ExternalDetectJob) {
            ExternalDetectJob externalDetectJob = (ExternalDetectJob) job;
            if (externalDetectJob.isManualTask() && !isPrivacyAgreed) {
                job.stop();
                mJobId = null;
                return;
            }
        }
        if (isPrivacyAgreed) {
            job.start();
        } else {
            job.stop();
        }
        mJobId = null;
    }

    /**
     * get diagnosis result
     *
     * @param jobId job id
     * @return result map
     */
    public HashMap<String, String> getDiagnosisResult(String jobId) {
        return new HashMap<>();
    }

    /**
     * get diagnosis progress
     *
     * @param jobId job id
     * @return progress
     */
    public int getDiagnosisProcess(String jobId) {
        return 0;
    }

    /**
     * cancel diagnosis
     *
     * @param jobId job id
     * @return result
     */
    public String cancelDiagnosis(String jobId) {
        // An unknown id gives the fail string; a known job is canceled but stays in mJobs.
        if (mJobs.get(jobId) == null) {
            return JSON_RESULT_FAIL;
        }
        mJobs.get(jobId).cancel();
        return JSON_RESULT_SUCCESS;
    }

    private Optional<ExternalJob> getJob(int cmd, List<String> taskList, String testType) {
        ExternalJob job;
        switch (cmd) {
            case DETECT:
                // The detect job receives the callback just stored by sendDiagnosisCmd together
                // with the service and test type.
                job = new ExternalDetectJob(taskList, mCallback, 0, mRealService, testType);
                break;
            case REPAIR:
                // A repair job uses only the task list; the callback and test type are not passed
                // to it.
                job = new ExternalRepairJob(taskList);
                break;
            default:
                job = null;
                break;
        }
        // null from the default branch becomes an empty Optional, which sendDiagnosisCmd reports
        // as a creation failure.
        return Optional.ofNullable(job);
    }

    /**
     * DetectBinder
     */
    public class DetectBinder extends DetectionSupportBinder.Stub {
        /**
         * Inner class, so besides mService it reads the outer proxy's mJobs directly; onBind
         * passes that same proxy in.
         */
        private DetectionServiceAppStoreProxy mService;

        /**
         * DetectBinder
         *
         * @param service service
         */
        public DetectBinder(DetectionServiceAppStoreProxy service) {
            mService = service;
        }

        @Override
        public String sendDiagnosisCmd(int cmd, List list, CallBack callBack, String testType) throws RemoteException {
            // The raw List from the binder interface is passed on unchecked as the task list.
            return mService.sendDiagnosisCmd(cmd, list, callBack, testType);
        }

        @Override
        public Map getDiagnosisCapability() throws RemoteException {
            return mService.getDiagnosisCapability();
        }

        @Override
        public int getDiagnosisProcess(String jobId) throws RemoteException {
            return mService.getDiagnosisProcess(jobId);
        }

        @Override
        public Map getDiagnosisResult(String jobId) throws RemoteException {
            return mService.getDiagnosisResult(jobId);
        }

        @Override
        public String cancelDiagnosis(String jobId) throws RemoteException {
            return mService.cancelDiagnosis(jobId);
        }

        /**
         * Forwards to the private resumeDetect, which can be called here because DetectBinder is
         * an inner class of the proxy.
         */
        @Override
        public void resumeDetect(boolean isPrivacyAgreed) throws RemoteException {
            mService.resumeDetect(isPrivacyAgreed);
        }

        /**
         * startNextManualTask
         *
         * @param jobId  jobId
         * @param result result
         */
        public void startNextManualTask(String jobId, String result) {
            ExternalJob job = mJobs.get(jobId);
            if (job instanceof ExternalDetectJob) {
                ExternalDetectJob detectJob = (ExternalDetectJob) job;
                detectJob.startNextManualDetection(result);
            }
        }

        /**
         * startManualDetection
         *
         * @param jobId  jobId
         * @param activity activity
         */
        public void startManualDetection(String jobId, Activity activity) {
            // The activity is attached before detection starts so the job has it available. When
            // the id is not a detect job, the caller's activity is finished instead.
            ExternalJob job = mJobs.get(jobId);
            if (job instanceof ExternalDetectJob) {
                ExternalDetectJob detectJob = (ExternalDetectJob) job;
                detectJob.attachManagerActivity(activity);
                detectJob.startManualDetection();
            } else {
                activity.finish();
            }
        }

        /**
         * isManualTask
         *
         * @param jobId jobId
         */
        public boolean isManualTask(String jobId) {
            // Unknown ids and repair jobs both report false.
            ExternalJob job = mJobs.get(jobId);
            if (job instanceof ExternalDetectJob) {
                ExternalDetectJob detectJob = (ExternalDetectJob) job;
                return detectJob.isManualTask();
            } else {
                return false;
            }
        }
    }
}
