/*
 * Keeps one lazily created remote saver; resetResultSaver replaces every stored result with a
 * fresh empty DdtResult for each given key and marks the saver as initialised.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import java.util.List;

/**
 * Class for save detection result to memory.it will be single instance.
 *
 */
public class RemoteResultSaver extends DetectResultSaver {
    private static RemoteResultSaver sRemoteResultSaver = null;

    private RemoteResultSaver() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    protected static synchronized DetectResultSaver getRemoteInstance() {
        if (sRemoteResultSaver == null) {
            sRemoteResultSaver = new RemoteResultSaver();
        }
        return sRemoteResultSaver;
    }


    @Override
    public void resetResultSaver(List<String> resultKey) {
        // A null key list is ignored, so earlier results and the init flag stay as they were.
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
