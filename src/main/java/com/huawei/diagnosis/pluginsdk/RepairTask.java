/*
 * Base for repair tasks. init stores the request data, the application context and a callback, and
 * call then runs the subclass's performRepair and hands the result to the callback. init must come
 * before call, because subclasses read mData while repairing.
 */
package com.huawei.diagnosis.pluginsdk;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.utils.ApplicationUtils;

import com.huawei.remoterepair.parsetask.RemoteRepairData;

/*
 * 修复接口类
 *
 */

public abstract class RepairTask extends BaseTask {
    private static final String TAG = "RepairTask";
    /**
     * 应用上下文
     */
    protected Context mContext;

    /**
     * 远程BGTI信任命令传递参数
     */
    protected RemoteRepairData mData;

    /**
     * 反馈任务状态的回调
     */
    protected RepairTaskCallback mRepairCallback;

    /**
     * 修复接口函数
     *
     * @return RepairResult
     */
    public abstract RepairResult performRepair();

    /**
     * 任务初始化
     *
     * @param data     初始化数据
     * @param callback 任务获取回调
     */
    public void init(RemoteRepairData data, RepairTaskCallback callback) {
        super.init(0, data.getRepairId());
        mContext = ApplicationUtils.getApplication();
        mData = data;
        mRepairCallback = callback;
    }

    @Override
    public Integer call() {
        // Runs on whichever thread invokes call; when the callback is null, the result is dropped.
        RepairResult repairResult = performRepair();
        if (mRepairCallback != null) {
            mRepairCallback.onRepairComplete(mTaskId, repairResult);
        }
        // Returns 1 whatever the repair outcome.
        return 1;
    }
}
