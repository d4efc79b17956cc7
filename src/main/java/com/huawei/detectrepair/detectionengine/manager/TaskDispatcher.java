/*
 * Runs a batch of detection tasks one after another on a pool thread and reports each through a
 * single listener. disPatcher keeps the current task at the head of the queue until it is done, so
 * a missing permission can pause the loop. The loop then asks PermissionActivity and returns, and
 * callback either records a denial or re-enters disPatcher to try the same task again. onFinished
 * fires once the queue drains, and the listener is dropped after that.
 */
package com.huawei.detectrepair.detectionengine.manager;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.permission.PermissionActivity;
import com.huawei.detectrepair.detectionengine.permission.PermissionManager;
import com.huawei.detectrepair.detectionengine.task.DetectionTask;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectionListenerInterface;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 检测任务的内部分发线程管理类。
 */
public class TaskDispatcher implements Runnable, PermissionManager {
    private static final String TAG = TaskDispatcher.class.getSimpleName();

    private static final String UNAUTHORIZED = "unauthorized";
    private DetectionListenerInterface mListener;
    /**
     * The manager adds tasks before the dispatcher runs; a task leaves the queue only after it
     * finishes or its permission is denied.
     */
    private Queue<DetectionTask> mTaskQueue = new LinkedBlockingQueue<>();
    private DetectionTask mCurrentTask;
    private Context mContext;
    private List<String> mTaskIds;
    private int mDetectFlag;

    /**
     * 构造函数
     *
     * @param listener 当前任务的listener. 从DetectTaskManager传递而来，检测的回调都会通过这一个listerner进行回调。
     */
    public TaskDispatcher(DetectionListenerInterface listener) {
        mListener = listener;
    }

    /**
     * Only an ArrayList is copied; any other list type leaves mTaskIds null, and startTaskInner
     * then logs and runs nothing.
     */
    public TaskDispatcher(List<String> list, DetectionListenerInterface listener, int detectFlag) {
        if (list instanceof ArrayList<?>) {
            Object object = ((ArrayList<String>) list).clone();
            if (object instanceof ArrayList<?>) {
                mTaskIds = (ArrayList<String>) object;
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
     * 将生成的检测任务实例放到检测任务队列中。
     *
     * @param task 检测任务实例
     */
    public void addDetectionTask(DetectionTask task) {
        if (null != mTaskQueue) {
            mTaskQueue.add(task);
        }
    }

    /**
     * 检测的上下文。
     *
     * @param context 设置上下文，为后续使用。
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public List<String> getTaskId() {
        return mTaskIds;
    }

    /**
     * 分发器，需要线程管理器来提供一个子线程去执行。
     * 执行内容为依次执行当前队列中的检测任务，完成后自动返回结果。
     */
    private void disPatcher() {
        if (null == mTaskQueue) {
            Log.w(TAG, "disPatcher failed, mTaskQueue is null");
            return;
        }
        while (!mTaskQueue.isEmpty()) {
            // 同步阻塞
            mCurrentTask = mTaskQueue.peek();
            if (NullUtil.isNull(mCurrentTask)) {
                return;
            }
            // Once detection has been cancelled, no permission request is made and the task runs
            // as usual.
            if (!PermissionUtils.getInstance(mContext).isTaskPermissionsGranted(mCurrentTask.getTaskId())
                && !CommonUtils.isCancelDetect()) {
                PermissionActivity.request(mContext, mCurrentTask.getTaskId(), this::callback);
                return;
            }
            if (mCurrentTask != null) {
                if (mListener != null) {
                    mListener.onDetectionBegin(mCurrentTask.getTaskId());
                }
                // Begin is always reported, but complete only when the task returns a result.
                Optional<ResultRecord> result = mCurrentTask.performDetection();
                ResultRecord resultRecord = result.orElse(null);
                if (null != mListener && null != resultRecord) {
                    mListener.onDetectionComplete(mCurrentTask.getTaskId(), resultRecord);
                }
            }
            mTaskQueue.poll();
        }
        if (mListener != null) {
            mListener.onFinished();
        }
        // Dropping the listener stops a later callback or rerun from reporting to it.
        mListener = null;
    }

    public int getDetectFlag() {
        return mDetectFlag;
    }

    public void clearTasks() {
        // A running task is not interrupted; after it, the loop finds the queue empty and ends
        // with onFinished.
        if (mTaskQueue != null) {
            mTaskQueue.clear();
        }
    }

    @Override
    public void callback(String taskId, boolean isGranted) {
        // 权限处理完成后，继续执行后面的队列
        DdtResult ddtResult =
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .getDdtResult().get(taskId);
        if (!isGranted) {
            ResultRecord resultRecord = new ResultRecord(taskId);
            // A denial sets status 5 both in the record sent to the listener and in the saver. It
            // stores unauthorized as the extra, clearing an existing record first, and sets
            // failTimes to -1 only on an existing record; the poll then skips the task.
            resultRecord.setStatus(5);
            // 更新测试结果和错误信息。
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(taskId, 5);
            if (null == ddtResult) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr(taskId, UNAUTHORIZED);
            } else {
                ddtResult.clear();
                ddtResult.setExtraStr(UNAUTHORIZED);
            }
            if (ddtResult != null) {
                ddtResult.setFailTimes(-1);
            }
            if (mListener != null) {
                mListener.onDetectionComplete(mCurrentTask.getTaskId(), resultRecord);
            }
            mTaskQueue.poll();
        } else {
            if (null != ddtResult) {
                ddtResult.setExtraStr("");
            }
        }
        // A grant leaves the task at the head, so disPatcher checks its permissions again and runs
        // it; either way the loop continues inside this call.
        disPatcher();
    }
}
