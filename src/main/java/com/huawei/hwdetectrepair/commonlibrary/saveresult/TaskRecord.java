package com.huawei.hwdetectrepair.commonlibrary.saveresult;

/**
 * Run Task Record
 *
 */
public class TaskRecord {
    private String mTaskName;
    private String mName;
    private String mActivityName;
    private String mTreeName;

    /**
     * TaskRecord construct function
     *
     * @param name         task name
     * @param taskName     task name
     * @param activityName activity name
     * @param treeName     tree name for specify
     */
    public TaskRecord(String name, String taskName, String activityName, String treeName) {
        // The argument order is name, taskName, activityName, treeName. Swapping the first two
        // still compiles because both are Strings.
        mName = name;
        mTaskName = taskName;
        mActivityName = activityName;
        mTreeName = treeName;
    }

    public String getTaskName() {
        return mTaskName;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public String getTreeName() {
        return mTreeName;
    }
}
