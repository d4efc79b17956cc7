package com.huawei.hwdetectrepair.taskmanageradapter.saveresult;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Arrays;
import java.util.List;

/**
 * <Save result manager singleton>
 */
public class SaveResultManager {
    private static final String TAG = "SaveResultManager";
    /**
     * Eager singleton, so mTotalTime and mFilePath persist between calls and hold whatever was set
     * last by any caller.
     */
    private static SaveResultManager sInstance = new SaveResultManager();
    private long mTotalTime;
    private String mFilePath;

    /**
     * Get save result manager singleton instance
     *
     * @return SaveResultManager instance
     */
    public static SaveResultManager getInstance() {
        return sInstance;
    }

    /**
     * Set total time
     *
     * @param totalTime Total millisecond time
     * @return SaveResultManager instance
     */
    public SaveResultManager totalTime(long totalTime) {
        // Stored only for the next saveXml call; returns this so setters can be chained before
        // saving.
        mTotalTime = totalTime;
        return this;
    }

    /**
     * Set file path
     *
     * @param filePath File path
     * @return SaveResultManager instance
     */
    public SaveResultManager filePath(String filePath) {
        mFilePath = filePath;
        return this;
    }

    /**
     * Save xml file
     *
     * @param context Context of application
     * @param optionId Option id
     * @param detectionType Detection type
     */
    public void saveXml(Context context, int optionId, DetectResultSaver.DetectionType detectionType) {
        DetectResultSaver resultSaver = DetectResultSaverFactory.getDetectResultSaver(optionId);
        // Writes using mFilePath and mTotalTime as last set, so call filePath and totalTime first.
        // The test duration is read from "ddt_test_duration" in the "current_preferences"
        // preferences.
        resultSaver.saveResultXmlFile(mFilePath,
            Utils.getPreferenceLongValue(context, "current_preferences", "ddt_test_duration"),
            mTotalTime, context, detectionType);
    }

    /**
     * Add LockDetectConfigVer
     *
     * @param optionId Option id
     * @param lockDetectConfigVer lock detection config version
     */
    public void saveLockDetectConfigVer(int optionId, String lockDetectConfigVer) {
        DetectResultSaver resultSaver = DetectResultSaverFactory.getDetectResultSaver(optionId);
        resultSaver.addLockDetectConfigVer(lockDetectConfigVer);
    }

    /**
     * Add detection result
     *
     * @param testProductId Id about detection item
     * @param item Name about detection item
     * @param modelID Model id
     * @param result Detection result
     */
    public void addDetectionResult(String testProductId, String item, int modelID, int result) {
        // Always writes to the saver for option 2, unlike the other methods here, which take an
        // optionId. The fault id is registered first, then the item's result is updated.
        DetectResultSaverFactory.getDetectResultSaver(2).addFaultId(testProductId, item, modelID);
        DetectResultSaverFactory.getDetectResultSaver(2).updateResultOfTestItem(testProductId, result);
    }

    /**
     * Delete cache
     *
     * @param optionId Option id
     */
    public void clearUp(int optionId) {
        DetectResultSaverFactory.getDetectResultSaver(optionId).resetFieldInit();
    }

    /**
     * Change detection item result
     *
     * @param optionId Option id
     * @param itemId Id of the item to be change
     * @param result Result of the item to be change
     */
    public void changeDetectItemResult(int optionId, String itemId, int result) {
        DetectResultSaverFactory.getDetectResultSaver(optionId).updateResultOfTestItem(itemId, result);
    }

    /**
     * Reset result saver
     *
     * @param optionId Option id
     * @param detectionItems Detection items
     */
    public void resetResultSaver(int optionId, String[] detectionItems) {
        // A null array returns without resetting anything. An empty array still resets, with an
        // empty list.
        if (detectionItems == null) {
            return;
        }
        // Arrays.asList gives a fixed-size list backed by the array itself.
        DetectResultSaverFactory.getDetectResultSaver(optionId).resetResultSaver(Arrays.asList(detectionItems));
    }

    /**
     * Set remote diagnosis unsupport items
     *
     * @param optionId Option id
     * @param unsupportRemoteDiagnosisItems Unsupport items of remote diagnosis
     */
    public void setRemoteDiagnosisUnsupportItems(int optionId, List<String> unsupportRemoteDiagnosisItems) {
        // When NullUtil treats the list as null, the saver keeps its previous unsupported items.
        if (NullUtil.isNull(unsupportRemoteDiagnosisItems)) {
            return;
        }
        DetectResultSaverFactory.getDetectResultSaver(optionId).setRemoteDiagnosisUnsupportItems(unsupportRemoteDiagnosisItems);
    }
}
