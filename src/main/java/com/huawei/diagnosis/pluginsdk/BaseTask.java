/*
 * Base for plugin tasks that an executor can run as Callable<Integer>; it holds a scene code and a
 * task id, set by the constructor or later through init.
 */
package com.huawei.diagnosis.pluginsdk;

import com.huawei.pluginmanager.IPlugin;

import java.util.concurrent.Callable;

/**
 * Base task
 *
 */
public abstract class BaseTask implements Callable<Integer>, IPlugin {

    protected int mTaskScene;

    protected String mTaskId;

    protected BaseTask() {
        super();
    }

    protected BaseTask(int taskScene, String taskId) {
        this.mTaskScene = taskScene;
        this.mTaskId = taskId;
    }

    protected void init(int mTaskScene, String mTaskId) {
        this.mTaskScene = mTaskScene;
        this.mTaskId = mTaskId;
    }

    public String getTaskId() {
        return mTaskId;
    }
}
