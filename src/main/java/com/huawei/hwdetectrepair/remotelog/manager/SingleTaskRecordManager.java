/*
 * Task record for a single device that uses the base class state unchanged; its onTaskDone does
 * nothing, so no preferences are cleared.
 */
package com.huawei.hwdetectrepair.remotelog.manager;

import android.content.Context;

/**
 * record given information of single dct operation
 *
 */
@SuppressWarnings("PMD.EmptyMethodInAbstractClassShouldBeAbstract")
public class SingleTaskRecordManager extends TaskRecordAbstract {
    public SingleTaskRecordManager(Context context, String preferenceName) {
        super(context, preferenceName);
    }

    @Override
    public void onTaskDone() {

    }
}
