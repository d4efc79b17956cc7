/*
 * Static helpers that send a fault report as a diagnosis message through AwarenessClient. isPush
 * gates sending on either of two consent checks, and push builds the message from session data, a
 * timestamp with time zone, and the fault and repair ids, turning JSON errors into false.
 */
package com.huawei.hwdetectrepair.smartnotify.push;

import android.content.Context;
import android.os.Build;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hiai.awareness.dataaccess.AwarenessClient;
import com.huawei.hiai.awareness.dataaccess.message.Content;
import com.huawei.hiai.awareness.dataaccess.message.ContentData;
import com.huawei.hiai.awareness.dataaccess.message.Message;
import com.huawei.hiai.awareness.dataaccess.message.Session;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.smartnotify.utils.NotificationRightsUtils;

import java.util.Collections;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * XiaoYi
 *
 */
public class PushXiaoYi {

    private static final String TAG = "PushXiaoYi";

    /**
     * Only static methods; no instances.
     */
    private PushXiaoYi() {
    }

    /**
     * is xiao yi push enable
     *
     * @param context context
     * @return status of push, enable->true, not enable->false
     */
    public static boolean isPush(Context context) {
        boolean isOobeAgree = NotificationRightsUtils.isOobeAgree(context);
        boolean isMyHwAgree = NotificationRightsUtils.isMyHwAppAgreePrivacy(context);
        Log.d(TAG, "isOobeAgree: " + isOobeAgree + ", isMyHwAgree: " + isMyHwAgree);
        // Either consent is enough to allow sending.
        return isOobeAgree || isMyHwAgree;
    }

    /**
     * send data to intelligent application
     *
     * @param context   context
     * @param faultId   faultId
     * @param repairId  repair id
     * @return true if push is successful, otherwise false
     */
    public static boolean push(Context context, String faultId, String repairId) {
        try {
            return pushInner(context, faultId, repairId);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
            // Only JSONException is mapped to false; other exceptions reach the caller.
            return false;
        }
    }

    private static boolean pushInner(Context context, String faultId, String repairId)
            throws JSONException {
        Session session = new Session();
        session.setMessageName("diagnosis");
        session.setMessageId(Session.getNextMessageId());
        session.setDeviceModel(Build.MODEL);
        // Marketing name from the system property, or empty when unset.
        session.setDeviceName(SystemPropertiesEx.get("ro.config.marketing_name", ""));
        session.setDeviceCategory("phone");

        JSONObject timers = new JSONObject();
        TimeZone timeZone = TimeZone.getDefault();
        // Short, non-daylight display name of the device's default time zone, alongside the
        // current epoch milliseconds.
        timers.put("timeZone", timeZone.getDisplayName(false, TimeZone.SHORT));
        timers.put("createTime", System.currentTimeMillis());

        JSONObject faultInfo = new JSONObject();
        faultInfo.put("faultId", faultId);
        faultInfo.put("repairId", repairId);
        faultInfo.put("extras", new JSONObject());

        ContentData dataDefinition = new ContentData();
        dataDefinition.setHeader("namespace", "event");
        dataDefinition.setHeader("name", "faultReport");
        dataDefinition.setPayload("eventCommonInfo", timers);
        dataDefinition.setPayload("faultInfo", faultInfo);

        Content content = new Content();
        content.setContentVersion("2.1");
        // A single data entry carrying the faultReport event.
        content.setContentDatas(Collections.singletonList(dataDefinition));

        Message message = new Message();
        message.setSession(session);
        message.setContent(content);

        AwarenessClient awarenessClient = new AwarenessClient(context);
        // The result is whatever sendMessage reports.
        return awarenessClient.sendMessage(message);
    }
}
