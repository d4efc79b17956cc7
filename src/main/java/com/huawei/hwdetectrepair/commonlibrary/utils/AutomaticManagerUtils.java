package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.os.RemoteException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.systemmanager.appcontrol.iaware.HwAppStartupSettingEx;
import com.huawei.systemmanager.appcontrol.iaware.HwAppStartupSettingFilterEx;
import com.huawei.systemmanager.appcontrol.iaware.HwIAwareManager;
import com.huawei.systemmanager.appcontrol.iaware.IMultiTaskManager;

import java.util.Collections;
import java.util.List;

/**
 * A tool class for automatic start management.
 */
public class AutomaticManagerUtils {
    private static final String TAG = "AutomaticManagerUtils";

    // If ePolicy is 1, it indicates that the value is AS_ON that is on in the automatic start management.
    // others, it indicates that the value is AS_OFF that is off in the automatic start management.
    private static final int AS_ON = 1;

    private static final int AS_TP_SMT = 0;

    private static final double VERSION_O = 8.0;

    private AutomaticManagerUtils() {
    }

    /**
     * Determine whether automatic management is enabled
     *
     * @param packageName Package name
     * @return whether open, return true is open, return false is close
     */
    public static boolean isAutomaticStartManager(String packageName) {
        // On EMUI version 8.0 or lower this always reports false without querying.
        if (CommonUtils.getEmuiVersion() <= VERSION_O) {
            return false;
        }
        boolean startupSettingOn = false;
        List<HwAppStartupSettingEx> list;
        List<String> pkgList = Collections.singletonList(packageName);
        IMultiTaskManager multiTaskManager = HwIAwareManager.getMultiTaskManager();
        HwAppStartupSettingFilterEx filter = new HwAppStartupSettingFilterEx();
        try {
            // A RemoteException is treated like an empty result, so the setting reads as off.
            list = multiTaskManager.retrieveAppStartupSettings(pkgList, filter);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException");
            list = null;
        }
        if (NullUtil.isNull(list)) {
            return false;
        }
        // the last setting matching the package decides the result
        for (HwAppStartupSettingEx data : list) {
            if (packageName.equalsIgnoreCase(data.getPackageName())) {
                // Only the policy at index AS_TP_SMT is checked; the match is case-insensitive.
                startupSettingOn = data.getPolicy(AS_TP_SMT) == AS_ON;
            }
        }
        return startupSettingOn;
    }
}
