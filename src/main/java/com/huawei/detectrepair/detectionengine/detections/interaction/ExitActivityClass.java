package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExitActivityClass extends Application {

    private static final int LIST_DEFAULT_SIZE = 10;

    /**
     * The instance is created lazily by getInstance rather than by the framework.
     */
    private static ExitActivityClass instance = null;

    private List<WeakReference<Activity>> mActivityInstanceList = new ArrayList<>(LIST_DEFAULT_SIZE);

    public static synchronized ExitActivityClass getInstance() {
        if (instance == null) {
            instance = new ExitActivityClass();
        }
        return instance;
    }

    public void addActivity(Activity activityInstance) {
        mActivityInstanceList.add(new WeakReference<>(activityInstance));
    }

    /**
     * Every tracked activity is finished and the list is then emptied, so a later call finishes
     * only activities added after this one. Null entries, and activities already gone, are skipped.
     */
    public void exitAll() {
        for (int index = 0; index < mActivityInstanceList.size(); index++) {
            Activity instance = mActivityInstanceList.get(index).get();
            if (null != instance) {
                instance.finish();
            }
        }

        mActivityInstanceList.clear();
    }
}
