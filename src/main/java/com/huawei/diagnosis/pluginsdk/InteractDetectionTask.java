package com.huawei.diagnosis.pluginsdk;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Map;

/**
 * Base of an interactive detection plugin: a task the detection engine builds with the screen
 * that hosts it, then either runs in a series of interactive items (init and performDetection)
 * or starts as one manual detection (startManualDetection). Plugin packages implement it.
 */
public abstract class InteractDetectionTask {
    /**
     * Set by the constructor; every other field stays at its default until init runs.
     */
    protected Activity mActivity;

    protected List<String> mDetectionNames;

    protected int mFlag;

    protected Map<String, Object> mExtras;

    public InteractDetectionTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * Takes the series of interactive items this task is part of.
     *
     * @param detectionNames the items, in order
     * @param flag the detection flag
     * @param extras the caller's extras, such as the index of the next item
     */
    public void init(List<String> detectionNames, int flag, Map<String, Object> extras) {
        // Stored as given, without copying. Until init runs these stay null and mFlag stays 0, so
        // performDetection needs init first.
        mDetectionNames = detectionNames;
        mFlag = flag;
        mExtras = extras;
    }

    /**
     * Runs the item within the series given to init.
     */
    public abstract void performDetection();

    /**
     * Starts the item on its own from the manual detection screen.
     *
     * @param intent the intent carrying the item's name and mode
     */
    public abstract void startManualDetection(Intent intent);
}
