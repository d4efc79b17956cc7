package com.huawei.hwdetectrepair.commonlibrary.saveresult;

/**
 * Task Item for every Task
 *
 */
public class TaskItem {
    /**
     * Holds a task name and type; there are no setters, so the values stay as constructed.
     */
    private String mTaskName;
    private String mTaskType;

    /**
     * TaskItem construct function
     *
     * @param taskName task name
     * @param taskType task type
     */
    public TaskItem(String taskName, String taskType) {
        mTaskName = taskName;
        mTaskType = taskType;
    }

    public String getTaskName() {
        return mTaskName;
    }

    public String getTaskType() {
        return mTaskType;
    }
}
