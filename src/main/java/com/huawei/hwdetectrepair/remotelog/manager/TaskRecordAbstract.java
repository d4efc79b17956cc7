/*
 * Holds state common to task records: transaction id, task end time, a localized time-out tip, and
 * the previous and current task phase. The constructor opens the named private SharedPreferences,
 * a DatabaseManager and the shared single-thread executor, which subclasses in this package use
 * directly through package-private fields. init must run before subclasses persist mTransactionId
 * or mEndTime, or they hold an empty id and zero.
 */
package com.huawei.hwdetectrepair.remotelog.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hwdetectrepair.remotelog.R;
import com.huawei.hwdetectrepair.remotelog.database.DatabaseManager;
import com.huawei.hwdetectrepair.remotelog.params.TaskRecord;

import java.util.concurrent.ExecutorService;

/**
 * root of dct task record
 *
 */
@SuppressWarnings("PMD.AbstractClassWithoutAbstractMethod")
public abstract class TaskRecordAbstract {
    private static final int HOUR_MINUTES = 60;

    private static final int MINUTE_MILLS = 60 * 1000;

    protected static final String EMPTY_STRING = "";

    // info of last task: empty by default
    String mTransactionId = EMPTY_STRING;

    // end time of last opened task stored at this info
    long mEndTime;

    DatabaseManager mDatabaseManager;

    // sharedPreference to store transaction-related info
    SharedPreferences mSharedPreferences;

    ExecutorService mExecutor;

    private String mTipText = EMPTY_STRING;

    private Context mContext;

    private TaskRecord.LogTask mLastTask;

    private TaskRecord.LogTask mCurrentTask;

    TaskRecordAbstract(Context context, String preferenceName) {
        mExecutor = ThreadManager.getSingleExecutor();
        mContext = context;
        mSharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        mDatabaseManager = new DatabaseManager(true);
    }

    public void init(String transactionId, int lastTime) {
        mTransactionId = transactionId;
        // A non-positive lastTime keeps the previous tip text and end time.
        if (lastTime > 0) {
            // lastTime is in minutes; integer division gives whole hours, e.g. 150 minutes → 2
            // hours for the plural tip.
            int hours = lastTime / HOUR_MINUTES;
            mTipText = mContext.getResources()
                    .getQuantityString(R.plurals.rd_open_log_switch_time_out, hours, hours);
            // Adds lastTime in milliseconds to the current time, e.g. 150 minutes → 9,000,000 ms.
            mEndTime = System.currentTimeMillis() + lastTime * MINUTE_MILLS;
        }
    }

    /**
     * Shifts the current task into mLastTask, so getLastTask reports the phase that was current
     * before the latest call.
     */
    public void setCurrentTask(TaskRecord.LogTask newTask) {
        mLastTask = mCurrentTask;
        mCurrentTask = newTask;
    }

    public TaskRecord.LogTask getCurrentTask() {
        return mCurrentTask;
    }

    public TaskRecord.LogTask getLastTask() {
        return mLastTask;
    }

    public String getTipText() {
        return mTipText;
    }

    /**
     * common dct task done work
     */
    public abstract void onTaskDone();
}
