package com.huawei.remoterepair.repair;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.permission.PermissionActivity;
import com.huawei.detectrepair.detectionengine.permission.PermissionManager;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionUtils;
import com.huawei.remoterepair.parsetask.ParseRepairTask;
import com.huawei.remoterepair.parsetask.RemoteRepairData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Task Dispatcher
 * The Executor executes each task in the task queue
 *
 */
public class TaskDispatcher implements Runnable, PermissionManager {
    /**
     * Separator between entries of a task's fail, success or unsupported lists.
     */
    private static final String TAG = TaskDispatcher.class.getSimpleName();
    /**
     * Separator between an entry and its result code inside one list entry.
     */
    private static final String COLON = ":";
    private static final String SPLIT = ",";
    private Context mContext;
    /**
     * Unbounded queue. add() fails with IllegalStateException only past Integer.MAX_VALUE entries.
     */
    private Queue<RepairTask> mTaskQueue = new LinkedBlockingQueue<>();
    private RepairTaskManager.InterfaceRepairListener mListener;
    private List<RemoteRepairData> mTaskIds;
    private RepairTask mCurrentTask;

    public TaskDispatcher(List<RemoteRepairData> taskIds, RepairTaskManager.InterfaceRepairListener listener) {
        mTaskIds = taskIds;
        mListener = listener;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        disPatcher();
    }

    /**
     * add the repair task to the task queue
     *
     * @param task, the repair task
     */
    public void addRepairTask(RepairTask task) {
        // Add task to queue
        if (mTaskQueue != null) {
            try {
                // Tasks run in the order they were added.
                mTaskQueue.add(task);
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException, Queue full");
            }
        }
    }

    public List<RemoteRepairData> getTaskId() {
        return mTaskIds;
    }

    /**
     * split string into array
     *
     * @param repairItem
     */
    private static Optional<String[]> splitString(String repairItem) {
        if (repairItem == null) {
            return Optional.empty();
        }
        String[] items = repairItem.split(SPLIT);
        List<String> list = new ArrayList<>(items.length);
        for (String item : items) {
            String[] parts = item.split(COLON);
            if (parts.length > 0) {
                list.add(parts[0]);
            } else {
                list.add(item);
            }
        }
        return Optional.ofNullable(list.toArray(new String[list.size()]));
    }

    /**
     * Execute the repair task according to the task ID
     * Get the repair task from the task queue in turn and execute it,
     * until all repair tasks can be performed, update UI.
     */
    private void disPatcher() {

        if (mTaskQueue == null) {
            Log.e(TAG, "disPatcher failed, mTaskQueue is null");
            return;
        }

        // Execute repair task
        ParseRepairTask parseTask = new ParseRepairTask();
        // A task stays at the head until it has a result, so the head is the task that a
        // permission callback refers to.
        while (!mTaskQueue.isEmpty()) {
            // peek, not poll. The task must still be queued if it has to wait for a permission
            // answer.
            mCurrentTask = mTaskQueue.peek();
            String permissionName = parseTask.getFieldName(mCurrentTask.getTaskId());
            if (!PermissionUtils.getInstance(mContext).isTaskPermissionsGranted(permissionName)) {
                // need to check runtime permission
                if (mCurrentTask.getData().getDisplayAction() != 0) {
                    PermissionActivity.request(mContext, permissionName, this);
                    return;
                }
            }
            if (mCurrentTask == null) {
                continue;
            }
            String result = mCurrentTask.performRepair();
            if (result == null) {
                mTaskQueue.poll();
                continue;
            }
            setRepairResult(mCurrentTask, result);
            // Removed only after its result has been reported.
            mTaskQueue.poll();
        }

        // Reached only once the queue is empty; a return for a pending permission skips this.
        if (mListener != null) {
            mListener.onFinished();
        }
    }

    /**
     * Complete the remote repair of the operation result and call back
     *
     * @param task, the repair task
     * @param result, the result of the current repair task
     */
    private void setRepairResult(RepairTask task, String result) {
        // With no listener or no task id, nothing is reported for this task, though it is still
        // removed from the queue.
        if (mListener == null || TextUtils.isEmpty(task.getTaskId())) {
            return;
        }
        setRepairResultData(task, result);
    }

    /**
     * set repair result data
     *
     * @param task, the repair task
     * @param result, the result of the current repair task
     */
    private void setRepairResultData(RepairTask task, String result) {
        // Maps a raw task result onto the task's data and reports it. The branches are tested in
        // order, so a result containing both "fail" and "unsupport" is reported as "fail".
        RemoteRepairData data = task.getData();
        // A JSON result listing associated items carries per-item lists. Fail and unsupported
        // entries are stripped of their codes, but success entries are split on commas only.
        if (result.contains("associatedItem")) {
            if (!TextUtils.isEmpty(task.getFail())) {
                data.setFailPackage(splitString(task.getFail()).orElse(null));
            }
            if (!TextUtils.isEmpty(task.getSucc())) {
                data.setSuccPackage(task.getSucc().split(SPLIT));
            }
            if (!TextUtils.isEmpty(task.getUnsupport())) {
                data.setUnsupportPackage(splitString(task.getUnsupport()).orElse(null));
            }
            data.setRepairResultStr(task.getResult());
            data.setAssociatedItem(task.getAssociatedItem());
        } else if (result.contains("fail")
            && !result.contains("associatedItem")) {
            data.setRepairResultStr("fail");
        } else if (result.contains("unsupport")
            && !result.contains("associatedItem")) {
            data.setRepairResultStr("unsupport");
        } else if (result.contains("manual")
            && !result.contains("associatedItem")) {
            data.setRepairResultStr("manual");
        } else {
            // Any other string, e.g. "true" or "false", is passed on unchanged.
            data.setRepairResultStr(result);
        }
        mListener.onRepairComplete(data);
    }

    @Override
    public void callback(String permissionName, boolean permissionGranted) {
        // Runs with the task that was at the head when the request was made. If permission is
        // denied, that task is marked unsupported and removed. If it is granted, it stays at the
        // head and is run by the next dispatch.
        if (!permissionGranted) {
            mCurrentTask.repairResultSaver("unsupport");
            // Lets the receiver tell a refused permission apart from an unsupported device.
            mCurrentTask.getData().setExtra("unauthorized");
            setRepairResultData(mCurrentTask, "unsupport");
            mTaskQueue.poll();
        }
        disPatcher();
    }
}
