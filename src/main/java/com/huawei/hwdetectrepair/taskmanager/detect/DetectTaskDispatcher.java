/*
 * Runs one batch of detection tasks and reports their results. addDetectionTask initialises and
 * queues each task with a callback bound to this dispatcher. run drains the queue, tells the
 * listener each task began, submits every task to the executor from DetectTaskExecutors, waits for
 * each future, shuts that executor down and calls onFinished. The callback records completed
 * results in DetectTaskManager's shared result list and converts them to ResultRecord for the
 * listener. The listener is cleared at the end of run, so results that arrive afterwards are
 * stored but not reported.
 */
package com.huawei.hwdetectrepair.taskmanager.detect;

import android.content.res.Resources;

import com.huawei.diagnosis.pluginsdk.DetectionResult;
import com.huawei.diagnosis.pluginsdk.DetectionTask;
import com.huawei.diagnosis.pluginsdk.DetectionTaskCallback;
import com.huawei.diagnosis.pluginsdk.RepairItem;
import com.huawei.diagnosis.pluginsdk.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectionListenerInterface;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.taskmanager.detect.concurrent.DetectTaskExecutors;
import com.huawei.hwdetectrepair.taskmanager.xmlresult.XmlResultManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * DetectTaskDispatcher
 */
public class DetectTaskDispatcher implements Runnable {
    private static final String MODULE_ROOT = "RootStatus";
    private static final String TAG = "DetectTaskDispatcher";
    private static final int INIT_CAPACITY_OF_TASK_QUEUE = 128;
    private final Object mLock = new Object();
    /**
     * Bounded at 128; add throws IllegalStateException once the queue is full.
     */
    private Queue<DetectionTask> mTaskQueue;
    private List<String> mTaskIds;
    private DetectionListenerInterface mListener;
    private int mDetectFlag;

    public DetectTaskDispatcher(List<String> detectionNames, DetectionListenerInterface listener, int detectFlag) {
        mTaskQueue = new LinkedBlockingQueue<>(INIT_CAPACITY_OF_TASK_QUEUE);
        // Only an ArrayList is copied. Any other List leaves mTaskIds null, which
        // DetectTaskManager.startTaskInner treats as a failure and stops.
        if (detectionNames instanceof ArrayList) {
            Object obj = ((ArrayList) detectionNames).clone();
            if (obj instanceof ArrayList) {
                mTaskIds = (ArrayList) obj;
            }
        } else {
            Log.e(TAG, "class cast error");
        }
        mListener = listener;
        mDetectFlag = detectFlag;
    }

    public DetectionListenerInterface getTaskListener() {
        return mListener;
    }

    @Override
    public void run() {
        disPatcher();
    }

    /**
     * generate ResultRecord
     *
     * @param result DetectionResult
     *
     * @return ResultRecord
     */
    private ResultRecord generateResultRecord(DetectionResult result) {
        // Status "1" maps to record status 3, and any other value, null included, maps to 2. Only
        // the first ResultItem supplies the fault and repair suggestion ids, and each repair id of
        // that item is passed to setRepairItems in order. For example, a first item with repair
        // ids r1 and r2 gives that item's faultId and calls setRepairItems with r1, then r2.
        ResultRecord resultRecord = new ResultRecord(result.getTaskName());
        String uid = result.getStatus();
        if (String.valueOf(1).equals(uid)) {
            resultRecord.setStatus(3);
        } else {
            resultRecord.setStatus(2);
        }
        List<ResultItem> checkpoints = result.getResultItems();
        if (!NullUtil.isNull(checkpoints)) {
            ResultItem resultItem = checkpoints.get(0) ;
            resultRecord.setFaultId(resultItem.getFaultDescriptionId());
            resultRecord.setRepairId(resultItem.getRepairSuggestionId());
            List<RepairItem> repairItems = resultItem.getRepairItems();
            if (!NullUtil.isNull(repairItems)) {
                for (RepairItem repairItem : repairItems) {
                    resultRecord.setRepairItems(repairItem.getRepairId());
                }
            }
        }
        return resultRecord;
    }

    public void addDetectionTask(Resources res, DetectionTask detectionTask, String taskId, int detectFlag) {
        // Each task gets its own callback instance, but all of them report to this dispatcher's
        // listener and lock.
        detectionTask.init(BaseApplication.getAppContext(), res, detectFlag, taskId, new DetectionTaskCallbackImpl());
        if (mTaskQueue != null) {
            mTaskQueue.add(detectionTask);
            Log.i(TAG, "add task ok");
        }
    }

    public List<String> getTaskId() {
        return mTaskIds;
    }

    private void disPatcher() {
        DetectTaskExecutors.prepare();
        // Sized from the queue before draining; startTaskInner fills the whole queue before the
        // dispatcher is executed.
        List<Future> futures = new ArrayList<>(mTaskQueue.size());
        long startTime = System.currentTimeMillis();
        while (!mTaskQueue.isEmpty()) {
            DetectionTask task = mTaskQueue.poll();
            if (task == null) {
                continue;
            }
            if (mListener != null) {
                mListener.onDetectionBegin(task.getTaskId());
            }
            // The task is wrapped in a FutureTask and submitted; the returned future completes
            // once that wrapper has run the task.
            futures.add(DetectTaskExecutors.getDetectTaskExecutor().submit(new FutureTask<>(task)));
        }
        // Futures are awaited one after another with a one-minute limit each, measured from the
        // end of the previous wait. A batch whose tasks all hang can therefore wait up to one
        // minute per task. A failed or timed-out task is only logged, and the loop goes on.
        for (Future future : futures) {
            try {
                future.get(1L, TimeUnit.MINUTES);
                Log.i(TAG, "future get....");
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                Log.e(TAG, "InterruptedException | ExecutionException | TimeoutException");
            }
        }
        // shutdown stops new submissions but does not interrupt tasks still running, such as ones
        // that timed out above.
        DetectTaskExecutors.getDetectTaskExecutor().shutdown();
        Log.i(TAG, "detect take time:" + (System.currentTimeMillis() - startTime));
        if (mListener != null) {
            Log.i(TAG, "onFinished");
            mListener.onFinished();
        }
        // Cleared so that callbacks from tasks still running are not forwarded after onFinished.
        mListener = null;
    }

    public int getDetectFlag() {
        return mDetectFlag;
    }

    /**
     * Only tasks still queued are dropped; once run has drained the queue, this has no effect on
     * submitted tasks.
     */
    public void clearTasks() {
        if (mTaskQueue != null) {
            mTaskQueue.clear();
        }
    }

    private class DetectionTaskCallbackImpl implements DetectionTaskCallback {
        DetectionTaskCallbackImpl() {
        }

        @Override
        public void onFail(String moduleName) {

        }

        @Override
        public void onTimeOut(String moduleName) {

        }

        @Override
        public void onDetectComplete(String moduleName, DetectionResult detectionResult) {
            Log.i(TAG, "module:" + moduleName + ", detectionResult:" + detectionResult);
            //add for root status
            if (detectionResult != null && MODULE_ROOT.equals(detectionResult.getTaskName())) {
                if (!NullUtil.isNull(detectionResult.getResultItems())) {
                    XmlResultManager.on().root(true);
                }
            }
            // mLock makes the contains check and the add a single step across this dispatcher's
            // callbacks, so a result equal to one already stored is not added twice. Reporting
            // under the same lock keeps listener calls from this dispatcher one at a time.
            synchronized (mLock) {
                List<DetectionResult> detectionResults = DetectTaskManager.getInstance().getDetectionResults();
                if (!detectionResults.contains(detectionResult)) {
                    Log.i(TAG, "add detection result");
                    detectionResults.add(detectionResult);
                }

                if (mListener != null && detectionResult != null) {
                    mListener.onDetectionComplete(moduleName, generateResultRecord(detectionResult));
                }
            }
        }

        @Override
        public void onTaskDone(int taskCount) {

        }
    }
}
