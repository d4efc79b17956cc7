/*
 * Exposes detection to bound clients. onBind runs initEngine with the binding intent and returns a
 * DetectBinder, which forwards each call to the outer proxy. sendDiagnosisCmd first runs the
 * pre-process step chosen by trigger mode. For a detect command it registers a DetectJob under a
 * new id in the shared DetectJobMap singleton and starts only that job's automatic tasks; repair
 * and any other type get a failure reply. Progress reports record per-task results, and once the
 * job is cancelled or complete it is removed from the map, the engine is stopped and the service
 * stops itself. cancelDiagnosis only flags the job, and that flag is acted on at the next progress
 * report.
 */
package com.huawei.hwdetectrepair.proxy.job;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.detectrepair.detectionengine.CallBack;
import com.huawei.detectrepair.detectionengine.DetectionSupportBinder;
import com.huawei.diagnosis.api.IDetectRepairCallback;
import com.huawei.hwdetectrepair.commonlibrary.IdGenerator;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.abilityset.AbilitySetInstance;
import com.huawei.hwdetectrepair.proxy.service.DetectServiceProxy;
import com.huawei.hwdetectrepair.support.preprogress.ProcessFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectionServicePluggableProxy extends DetectServiceProxy {
    /**
     * DETECT (2) and REPAIR (1) are the command types sendDiagnosisCmd recognises; only DETECT can
     * create a job.
     */
    private static final int DETECT = 2;

    /**
     * Fixed replies returned unchanged by cancelDiagnosis.
     */
    private static final String JSON_RESULT_SUCCESS = "{'result':'success'}";

    private static final String JSON_RESULT_FAIL = "{'result':'fail'}";

    private static final String RESULT = "result";

    private static final String SUCCESS = "success";

    private static final String FAIL = "fail";

    private static final String JOB_ID = "jobId";

    private static final String TAG = "DetectionServicePluggableProxy";

    private static final int REPAIR = 1;

    /**
     * startDetect results equal to this value make sendDiagnosisCmd reply "job start fail".
     */
    private static final int ERROR = -1;

    /**
     * Values of the "status" field in progress results that parseResult maps to "success" and
     * "fail".
     */
    private static final int STAT_SUCCEED = 2;

    private static final int STAT_FAILED = 3;

    /**
     * The same singleton is read by ManualActivityPluggableProxy, so a job registered here can
     * later be found there by its id.
     */
    private DetectJobMap mJobMap = DetectJobMap.getInstance();

    public DetectionServicePluggableProxy(Service service) {
        super(service);
    }

    @Override
    public void onCreate() {
        // do nothing.
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return 0;
    }

    @Override
    public void onDestroy() {
        // do nothing
    }

    @Override
    public Optional<IBinder> onBind(Intent intent) {
        // The engine is initialised with the binding intent on every bind, before the binder is
        // handed out.
        initEngine(intent);
        return Optional.of(new DetectBinder(this));
    }

    /**
     * Binder returned to clients; every method except resumeDetect, which does nothing, delegates
     * to the proxy passed in.
     */
    public class DetectBinder extends DetectionSupportBinder.Stub {

        private DetectionServicePluggableProxy mService;

        public DetectBinder(DetectionServicePluggableProxy service) {
            this.mService = service;
        }

        @Override
        public String sendDiagnosisCmd(int type, List tasks, CallBack callBack,
                                       String triggerMode) throws RemoteException {
            return mService.sendDiagnosisCmd(type, tasks, callBack, triggerMode);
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

        @Override
        public void resumeDetect(boolean isCanceled) throws RemoteException {
            // do nothing
        }
    }

    /**
     * Replies with a JSON string. Type 2 whose start succeeds gives jobId plus result "success".
     * If startDetect returns ERROR the reply is result "job start fail". Type 1, or any other
     * type, gives result "job create fail". The pre-process step runs before the type check, so it
     * runs even for rejected commands.
     */
    public String sendDiagnosisCmd(int type, List<String> tasks, CallBack callBack, String triggerMode) {
        JSONObject json = new JSONObject();
        // preProcess
        ProcessFactory.getProcess(triggerMode,
                mRealService.getApplicationContext()).doProcess();
        // 如果不是检测或者维修接口直接返回创建失败
        if (type == DETECT || type == REPAIR) {
            // 如果是维修现在不支持，返回失败
            if (type == REPAIR) {
                try {
                    json.put(RESULT, "job create fail");
                } catch (JSONException e) {
                    Log.e(TAG, "put create json error");
                }
                // 返回值给调用者：创建job是否成功
                return json.toString();
            }
            // 检测接口
            String jobId = IdGenerator.getSecureRandomUUID();
            int ret = startDetect(tasks, jobId, callBack);
            if (ret != ERROR) {
                try {
                    // 返回值给调用者：创建job成功且jobid
                    json.put(JOB_ID, jobId);
                    json.put(RESULT, SUCCESS);
                } catch (JSONException e) {
                    Log.e(TAG, "put success json error");
                }
            } else {
                try {
                    // 返回值给调用者：创建job失败
                    json.put(RESULT, "job start fail");
                } catch (JSONException e) {
                    Log.e(TAG, "put fail json error");
                }
            }
            return json.toString();
        }
        // 其余情况：返回创建失败
        try {
            json.put(RESULT, "job create fail");
        } catch (JSONException e) {
            Log.e(TAG, "put create json error");
        }
        return json.toString();
    }

    /**
     * The job goes into the map before the auto-task check, so it stays registered even when
     * nothing is started here and can still be found by id. Auto tasks are handed to the
     * startDetect(list, 0, callback) overload.
     */
    private int startDetect(List<String> taskNames, String jobId, CallBack callback) {
        // 存下jobId与对应的task、callback、以及结果的映射
        DetectJob detectJob = new DetectJob(taskNames, callback);
        detectJob.setJobId(jobId);
        mJobMap.put(jobId, detectJob);
        // 找出其中需要自动执行的检测项进行检测
        List<String> autoTasks = detectJob.getAutoTasks();
        // With no automatic tasks, 0 is returned instead of ERROR, so the caller still receives a
        // success reply with the job id.
        if (autoTasks.isEmpty()) {
            return 0;
        }
        return startDetect(autoTasks, 0, new IDetectRepairCallback.Stub() {
            @Override
            public void onComplete(String onCompleteTask, String result)
                    throws RemoteException {
                // no operate
            }

            @Override
            public void onCancel(String onCancelTask) throws RemoteException {
                // no operate
            }

            @Override
            public void onStart(String onStartTask, String result)
                    throws RemoteException {
                // no operate
            }

            @Override
            public void onProcess(String onProcessTask, String result)
                    throws RemoteException {
                // Each report stores the parsed outcome for its task. A cancel flag set by
                // cancelDiagnosis only takes effect here, when the next report arrives.
                detectJob.putAutoTaskResult(onProcessTask, parseResult(result));
                if (detectJob.isCanceled() || detectJob.isComplete()) {
                    mJobMap.remove(detectJob.getJobId());
                    stopEngine();
                    DetectionServicePluggableProxy.this.stopSelf();
                }
            }
        });
    }

    /**
     * Reads "status" as a string and parses it: {"status":"2"} gives "success", "3" gives "fail".
     * Any other number, a missing field or a non-numeric value gives "".
     */
    protected String parseResult(String result) {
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

    /**
     * Returns the ability map held by AbilitySetInstance for the application context, logging its
     * size.
     */
    public Map getDiagnosisCapability() throws RemoteException {
        HashMap map = AbilitySetInstance.getInstance(
                mRealService.getApplicationContext()).getAbilityMap();
        Log.i(TAG, "get ability map, size is: " + map.size());
        return map;
    }

    /**
     * Returns a new empty map whatever the id; no results are read here.
     */
    public Map getDiagnosisResult(String jobId) throws RemoteException {
        return new HashMap<String, String>();
    }

    /**
     * An unknown id gets the fail reply. Otherwise the job is only flagged, and removal and engine
     * stop wait for its next progress report.
     */
    public String cancelDiagnosis(String jobId) throws RemoteException {
        DetectJob job = mJobMap.get(jobId);
        if (job == null) {
            return JSON_RESULT_FAIL;
        }
        job.setIsCanceled(true);
        return JSON_RESULT_SUCCESS;
    }

    /**
     * Returns 0 for every job id.
     */
    public int getDiagnosisProcess(String jobId) throws RemoteException {
        return 0;
    }
}
