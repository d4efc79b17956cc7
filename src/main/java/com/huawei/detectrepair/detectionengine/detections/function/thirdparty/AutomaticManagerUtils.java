/*
 * Reports whether automatic startup is on for one package by asking the system multitask manager
 * for that package's startup settings. It answers false for versions at or below 8.0, when the
 * remote call fails, and when NullUtil.isNull rejects the returned list.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.os.RemoteException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.systemmanager.appcontrol.iaware.HwAppStartupSettingEx;
import com.huawei.systemmanager.appcontrol.iaware.HwAppStartupSettingFilterEx;
import com.huawei.systemmanager.appcontrol.iaware.HwIAwareManager;
import com.huawei.systemmanager.appcontrol.iaware.IMultiTaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 * AutomaticManagerUtils
 *
 */
@SuppressWarnings("unchecked")
public class AutomaticManagerUtils {
    private static final String TAG = "AutomaticManagerUtils";
    private static final double VERSION_O = 8.0;
    private static final int AS_ON = 1;
    private static final int AS_TP_SMT = 0;

    private AutomaticManagerUtils() {
    }

    /**
     * Getting automatic start-up management status information
     *
     * @param packageName package name
     * @return return is automatic start-up management status
     */
    public static boolean isAutomaticStartManager(String packageName) {
        // Version 8.0 itself falls into the unsupported range.
        if (CommonUtils.getEmuiVersion() <= VERSION_O) {
            return false;
        }

        List<HwAppStartupSettingEx> data = null;
        List<String> packageNames = new ArrayList<String>();
        packageNames.add(packageName);
        IMultiTaskManager multiTaskManager = HwIAwareManager.getMultiTaskManager();
        HwAppStartupSettingFilterEx filter = new HwAppStartupSettingFilterEx();
        try {
            // A RemoteException leaves data null, which the check below turns into false.
            data = multiTaskManager.retrieveAppStartupSettings(packageNames, filter);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException");
        }
        if (NullUtil.isNull(data)) {
            return false;
        }
        boolean flag = false;
        // packageName must be non-null once settings come back. When several entries match, the
        // last one decides. Policy AS_TP_SMT equal to AS_ON means on.
        for (HwAppStartupSettingEx info : data) {
            if (packageName.equalsIgnoreCase(info.getPackageName())) {
                int mAs = info.getPolicy(AS_TP_SMT);
                flag = true;
                flag = mAs == AS_ON;
            }
        }
        return flag;
    }
}
