package com.huawei.internal.telephony;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Telephony;

import java.util.List;

/**
 * Stand-in for the vendor framework's SmsApplicationEx: the default MMS application is the MMS
 * receiver of the default SMS app, found through the framework's Telephony and PackageManager;
 * null when there is no default SMS app or it receives no MMS.
 */
public class SmsApplicationEx {
    private static final String MMS_MIME_TYPE = "application/vnd.wap.mms-message";

    private SmsApplicationEx() {
    }

    public static ComponentName getDefaultMmsApplication(Context context, boolean isUpdateIfNeeded) {
        // The flag is ignored; the framework may reassign an invalid default, and this never does.
        String smsPackage = Telephony.Sms.getDefaultSmsPackage(context);
        if (smsPackage == null) {
            return null;
        }
        Intent intent = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
            .setType(MMS_MIME_TYPE)
            .setPackage(smsPackage);
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null || receivers.isEmpty() || receivers.get(0).activityInfo == null) {
            return null;
        }
        return new ComponentName(smsPackage, receivers.get(0).activityInfo.name);
    }
}
