package com.huawei.remoterepair.repairutil;

import android.content.Context;

import com.huawei.remoterepair.parsetask.RemoteRepairData;

/**
 * A display filter that FunctionMap runs for one repair item.
 */
@FunctionalInterface
public interface InterfaceFunction {
    /**
     * Runs the filter.
     *
     * @param context the context
     * @param data the repair item
     * @return how the item shows (DisplayFilter HIDED, SMART_REPAIR or NORMAL_DISPLAY)
     */
    int invoke(Context context, RemoteRepairData data);
}
