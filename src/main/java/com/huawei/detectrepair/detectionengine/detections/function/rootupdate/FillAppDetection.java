/*
 * Flags a possibly altered system image during detection. On EMUI 5 or later, startDetection asks
 * isRomMalPreInstalled whether any of five components (version, cust, product, vendor, system)
 * fails validation. Each component is checked by componentValid through the security service's
 * diagnose plugin over binder. If any check fails, a RootStatus fault advice is recorded for the
 * current detection flag.
 */
package com.huawei.detectrepair.detectionengine.detections.function.rootupdate;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.android.os.ServiceManagerEx;
import com.huawei.detectrepair.detectionengine.common.FunctionDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import huawei.android.security.IHwSecurityDiagnosePlugin;
import huawei.android.security.IHwSecurityService;

public class FillAppDetection extends FunctionDetection {


    public static final String COMPONENT_CUST = "cust/";
    public static final String COMPONENT_PRODUCT = "product/";
    public static final String COMPONENT_SYSTEM = "system/";
    public static final String COMPONENT_VENDOR = "vendor/";
    public static final String COMPONENT_VERSION = "version/";
    private static final int DEVICE_SECURE_DIAGNOSE_ID = 2;
    private static final String SECURITY_SERVICE = "securityserver";
    private static final int SUPPORT_EMUI_VERSION = 5;
    private static final String TAG = "FillApkCheck";

    public FillAppDetection(Context context, int detectFlag) {
        super(context, detectFlag);
    }

    @Override
    public void startDetection() {
        // Below the supported version nothing is checked and no advice is ever added.
        if (isSupportFill()) {
            if (isRomMalPreInstalled()) {
                Log.i(TAG, "Filling exist");
                // The saver is chosen by the mDetectFlag given to the constructor; the same code
                // string is passed twice together with the number 1.
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        "RootStatus", "838001001", "838001001", 1);
            }
        }
    }

    public boolean isSupportFill() {
        return CommonUtils.getEmuiVersion() >= SUPPORT_EMUI_VERSION;
    }

    public boolean componentValid(String componentName) {
        // Starts true, so a missing service, a missing plugin or a RemoteException all count as a
        // valid component and can never by themselves produce a fault.
        boolean isComponentNormal = true;
        IBinder binder = ServiceManagerEx.getService(SECURITY_SERVICE);
        IHwSecurityService secServie;
        try {
            secServie = IHwSecurityService.Stub.asInterface(binder);
            if (secServie != null) {
                // Interface id 2 selects the diagnose plugin binder; it is the same value as
                // DEVICE_SECURE_DIAGNOSE_ID.
                IBinder secPluginBinder = secServie.querySecurityInterface(2);
                IHwSecurityDiagnosePlugin secDgnService = IHwSecurityDiagnosePlugin.Stub.asInterface(secPluginBinder);
                if (secDgnService != null) {
                    isComponentNormal = secDgnService.componentValid(componentName);
                }
            }

        } catch (RemoteException re) {
            Log.e(TAG, "componentValid re:" + re);
        }
        return isComponentNormal;
    }

    public boolean isRomMalPreInstalled() {
        // All five components are queried before the result is combined, so the log line always
        // shows every verdict, even when an earlier one already failed.
        boolean isVersionComponentValid = componentValid(COMPONENT_VERSION);
        boolean isCustComponentValid = componentValid(COMPONENT_CUST);
        boolean isProductComponentValid = componentValid(COMPONENT_PRODUCT);
        boolean isVendorComponentValid = componentValid(COMPONENT_VENDOR);
        boolean isSystemComponentValid = componentValid(COMPONENT_SYSTEM);
        Log.i(TAG, "isVersionComponentValid is " + isVersionComponentValid + "; isCustComponentValid is "
                + isCustComponentValid + "; isProductComponentValid is " + isProductComponentValid
                + "; isVendorComponentValid is " + isVendorComponentValid + "; isSystemComponentValid is "
                + isSystemComponentValid);

        // True when at least one component is invalid; for example, version valid but vendor
        // invalid gives true.
        return !isVersionComponentValid || !isCustComponentValid || !isProductComponentValid || !isVendorComponentValid
                || !isSystemComponentValid;
    }
}
