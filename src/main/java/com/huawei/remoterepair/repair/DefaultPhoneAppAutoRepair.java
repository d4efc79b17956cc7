/*
 * Checks whether the default dialer is the system's own dialing app, returning "true" if so and
 * "manual" otherwise; nothing on the device is changed. The system package comes from the first
 * system-only activity that handles ACTION_DIAL, with a system property as fallback. That package
 * is compared with TelecomManager's default dialer package.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telecom.TelecomManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;

import java.util.List;

public class DefaultPhoneAppAutoRepair extends RepairTask {
    private static final String CONTACT_PACKAGE = "com.android.contacts";

    /**
     * Constructor
     *
     * @param context Context
     * @param data RemoteRepairData to be repaired
     */
    public DefaultPhoneAppAutoRepair(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        String manual = "manual";
        String systemPackage = getSystemContactPackage();
        String defaultPackage = getDefaultDialerPackage();
        // A null or empty default dialer package never equals the system package, giving "manual".
        return systemPackage.equals(defaultPackage) ? String.valueOf(true) : manual;
    }

    private String getSystemContactPackage() {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        List<ResolveInfo> list = mContext.getPackageManager()
                .queryIntentActivities(dialIntent, PackageManager.MATCH_SYSTEM_ONLY);
        // If no system activity resolves, or the first one has no activityInfo, the package comes
        // from the property "ro.packagename.contacts", defaulting to CONTACT_PACKAGE.
        if (!list.isEmpty()) {
            ResolveInfo resolveInfo = list.get(0);
            if (resolveInfo.activityInfo != null) {
                return resolveInfo.activityInfo.packageName;
            }
        }
        return SystemPropertiesEx.get("ro.packagename.contacts", CONTACT_PACKAGE);
    }

    private String getDefaultDialerPackage() {
        Object object = mContext.getSystemService(Context.TELECOM_SERVICE);
        // Without a TelecomManager the empty string is returned, which leads to "manual".
        if (object instanceof TelecomManager) {
            return ((TelecomManager) object).getDefaultDialerPackage();
        } else {
            return "";
        }
    }
}
