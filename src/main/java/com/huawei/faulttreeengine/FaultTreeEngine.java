package com.huawei.faulttreeengine;

import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;

/**
 * The fault-tree engine as the plug-in SDK sees it; the work is done by the app's engine,
 * FaultTreeInstance.
 */
public class FaultTreeEngine {
    /**
     * Static entry point only; never instantiated.
     */
    private FaultTreeEngine() {
    }

    /**
     * The version of the fault trees last loaded.
     */
    public static String getFaultTreeVersion() {
        // Looks up the shared engine through the application context on every call.
        return FaultTreeInstance.getInstance(BaseApplication.getAppContext()).getFaultTreeVersion();
    }
}
