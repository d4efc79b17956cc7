/*
 * Base for detection helpers, holding a Context and a TaskListenerInterface that AsynDetectionTask
 * installs via initTaskListener so a helper can signal completion back.
 */
package com.huawei.diagnosis.pluginsdk;

import android.content.Context;

/**
 * 检测操作的基类，需要检测动作的检测项继承，封装一些共有的动作
 *
 */
public class Detection {
    protected Context mContext;

    protected TaskListenerInterface mCallbask;

    private ResultSaver mResultSaver = new ResultSaver();



    public Detection(Context context) {
        mContext = context;
    }

    public void initTaskListener(TaskListenerInterface callback) {
        this.mCallbask = callback;
    }

}
