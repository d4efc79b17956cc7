/*
 * Keeps one lazily created smart-notify saver; resetResultSaver swaps all stored results for fresh
 * empty DdtResult entries, one per given key, and flags the saver as initialised.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import java.util.List;

/**
 * class for smart notify result saver
 *
 */
public class SmartNotifyResultSaver extends DetectResultSaver {
    private static SmartNotifyResultSaver sSmartNotifyResultSaver = null;

    private SmartNotifyResultSaver() {
    }

    /**
     * Synchronized so that concurrent first calls still build a single instance.
     */
    protected static synchronized DetectResultSaver getSmartNotifyResultInstance() {
        if (sSmartNotifyResultSaver == null) {
            sSmartNotifyResultSaver = new SmartNotifyResultSaver();
        }
        return sSmartNotifyResultSaver;
    }


    @Override
    public void resetResultSaver(List<String> resultKey) {
        // A null key list is ignored, leaving earlier results and the init flag unchanged.
        if (resultKey == null) {
            return;
        }
        mResultSaves.clear();
        for (String key : resultKey) {
            DdtResult result = new DdtResult();
            mResultSaves.put(key, result);
        }
        mIsInited = true;
    }
}
