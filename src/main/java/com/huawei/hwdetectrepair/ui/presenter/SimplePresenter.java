/*
 * Runs detections through the DetectionManager singleton and sends load, result and upload events
 * to every attached DetectionUi under one lock. DetectionLoader loads the records when loadConfig
 * finds the list empty, and reports back through onLoadConfigurationComplete. startDetections
 * fills mResultCache with the records found for the requested ids. The inner DetectionCallBack
 * forwards a completed result to the UIs only when its id is in that cache.
 */
package com.huawei.hwdetectrepair.ui.presenter;

import android.app.Activity;
import android.content.Context;

import com.huawei.detectrepair.detectionengine.DetectionManager;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectionListenerInterface;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.records.DetectionLoader;
import com.huawei.hwdetectrepair.records.DetectionRecord;
import com.huawei.hwdetectrepair.ui.DetectionUi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Simple a dm representation
 */
public class SimplePresenter implements DmPresenter {
    private static final String TAG = "SimplePresenter";

    private static final int MAP_SIZE = 10;

    private static final int LIST_SIZE = 10;

    /**
     * Requested ids that have a known record, keyed by id. It is cleared at the start of each
     * startDetections, and DetectionCallBack uses it to decide which results to forward.
     */
    private Map<String, DetectionRecord> mResultCache;

    private DetectionManager mDetectionManager;

    /**
     * Lock for mUis. Every add, remove and broadcast runs inside it, so UI callbacks are invoked
     * while the lock is held.
     */
    private final byte[] mUiLocks = new byte[0];

    private List<DetectionUi> mUis = new ArrayList<>(LIST_SIZE);

    private DetectionLoader mDetectionLoader;

    private List<DetectionRecord> mDetectionRecords;

    public SimplePresenter(Context context) {
        mDetectionManager = DetectionManager.getInstance();
        mDetectionLoader = new DetectionLoader(this, context, false);
        mDetectionRecords = new ArrayList<>(MAP_SIZE);
        mResultCache = new HashMap<>(MAP_SIZE);
    }

    @Override
    public void onLoadConfigurationComplete(List<DetectionRecord> records) {
        // A null list changes nothing and does not notify the UIs. An empty list keeps the current
        // records but still notifies.
        if (records == null) {
            Log.e(TAG, "onLoadConfigurationComplete, records=null");
            return;
        }
        Log.i(TAG, "onConfiguration complete, record size : " + records.size());
        if (records.size() > 0) {
            mDetectionRecords = records;
        }
        uiOnItemsLoadComplete();
    }

    @Override
    public void attachDetectUi(DetectionUi ui) {
        synchronized (mUiLocks) {
            mUis.add(ui);
        }
    }

    @Override
    public void onDetectUiDestroyed(DetectionUi ui) {
        synchronized (mUiLocks) {
            if (mUis.contains(ui)) {
                mUis.remove(ui);
                Log.i(TAG, "detect ui has been destroyed, release reference");
            }
        }
        // Stops detection every time a UI is destroyed, even if other UIs remain.
        if (mDetectionManager != null) {
            mDetectionManager.stopDetect();
        }
    }

    @Override
    public void loadConfig() {
        if (mDetectionRecords != null && mDetectionRecords.isEmpty()) {
            mDetectionLoader.startLoadConfigurations();
        } else {
            uiOnItemsLoadComplete();
        }
    }

    @Override
    public void loadDetectItem(String moduleId) {
        // detect model binding is not required
    }

    @Override
    public void startDetection(String id) {
        // mResultCache is not updated here. The callback forwards this result only if the id is
        // still in the cache from the last startDetections call.
        mDetectionManager.startSpecificDetection(id, new DetectionCallBack());
    }

    @Override
    public void startDetections(List<String> ids) {
        Log.i(TAG, "detection started, containing " + ids.size() + " items");
        mResultCache.clear();
        for (String id : ids) {
            // Ids with no matching record are logged and left out of the cache. They are still
            // passed to the manager, so the callback drops their results.
            DetectionRecord record = findRecord(id).orElse(null);
            if (record != null) {
                mResultCache.put(id, record);
            } else {
                Log.e(TAG, "no record of id : " + id + " is found.");
            }
        }
        mDetectionManager.startDetections(ids, new DetectionCallBack());
    }

    @Override
    public void startInteractionDetection(String id, Activity activity) {
        // interaction detection is not supported
    }

    @Override
    public void uploadDetectResult() {
        synchronized (mUiLocks) {
            mUis.forEach(DetectionUi::onUploadDetectionResult);
        }
    }

    private Optional<DetectionRecord> findRecord(String id) {
        // Linear scan that compares each record's name to the id; the first match wins.
        for (DetectionRecord record : mDetectionRecords) {
            if (record.getName().equals(id)) {
                return Optional.of(record);
            }
        }
        Log.i(TAG, "no matching record was found in mDetectionRecords for item " + id);
        return Optional.empty();
    }

    private void uiUpdateDetectionResult(String id, ResultRecord result) {
        synchronized (mUiLocks) {
            mUis.forEach(ui -> ui.updateDetectionResult(id, result));
        }
    }

    private void uiOnItemsLoadComplete() {
        synchronized (mUiLocks) {
            mUis.forEach(ui -> ui.onItemsLoadComplete(mDetectionRecords));
        }
    }

    /**
     * Non-static inner class: it holds a reference to the enclosing presenter and reads its cache
     * and UI list directly.
     */
    class DetectionCallBack implements DetectionListenerInterface {

        @Override
        public void onDetectionBegin(String id) {}

        @Override
        public void onDetectionComplete(String id, ResultRecord result) {
            Log.i(TAG, "detection " + id + " complete for result : " + result);
            if (!mResultCache.containsKey(id)) {
                Log.i(TAG, "cache does not contain the item : " + id);
            } else {
                uiUpdateDetectionResult(id, result);
            }
        }

        @Override
        public void onFinished() {
            // Only logs. Unlike the quick presenter's callback, it keeps no count and starts no
            // second pass.
            Log.i(TAG, "onFinished");
        }
    }
}
