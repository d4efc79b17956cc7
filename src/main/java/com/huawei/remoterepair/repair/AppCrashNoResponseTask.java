/*
 * Runs one of two crash-related repairs chosen by the request type code, after first failing when
 * no associated items are present. Type 138 clears the listed apps' caches by handing them to
 * ClearCatchAppTask. Type 140 re-enables the WebView package when AppCrashHelper reports it
 * disabled. Any other type returns an empty string.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.detectrepair.detectionengine.detections.function.appcrash.AppCrashHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.List;

class AppCrashNoResponseTask extends RepairTask {
    private static final String WEBVIEW_PACKAGE_NAME = "com.google.android.webview";
    private static final String TRUE_STRING = "true";
    private static final String FALSE_STRING = "false";
    private static final String EMPTY_STRING = "";

    public AppCrashNoResponseTask(Context context, RemoteRepairData remoteRepairData) {
        super(context, remoteRepairData);
        mPreProcessor = new SuperSavePreProcessor(remoteRepairData, context);
    }

    @Override protected String performRepairTaskResult() {
        List<String> associatedItems = mData.getAssociatedItems();
        if (NullUtil.isNull(associatedItems)) {
            return RepairResultToJsonUtil
                .writeFailOrUnsupportResultToJson("fail", "199202000");
        }
        String result;
        switch (mData.getType()) {
            case 138:
                result = clearAppCache(associatedItems);
                break;
            case 140:
                result = enableApplicationSettings();
                break;
            default:
                result = "";
        }
        return result;
    }

    /**
     * Builds a new request carrying only the items and the repair id, runs it through the
     * delegate's performRepair, and passes the returned string back unchanged.
     */
    private String clearAppCache(List<String> associatedItems) {
        RemoteRepairData remoteRepairData = new RemoteRepairData();
        remoteRepairData.setAssociatedItems(associatedItems);
        remoteRepairData.setRepairId(mData.getRepairId());
        return new ClearCatchAppTask(mContext, remoteRepairData).performRepair();
    }

    /**
     * Returns "true" whether or not the setting changed; DONT_KILL_APP leaves the WebView
     * package's running processes alone while it is enabled.
     */
    private String enableApplicationSettings() {
        PackageManager packageManager = mContext.getPackageManager();
        if (!AppCrashHelper.webViewIsEnabled(mContext)) {
            packageManager.setApplicationEnabledSetting(WEBVIEW_PACKAGE_NAME,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        return TRUE_STRING;
    }
}
