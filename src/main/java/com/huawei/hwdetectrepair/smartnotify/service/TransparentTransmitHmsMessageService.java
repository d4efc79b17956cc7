/*
 * Receives HMS push messages, turns each message's JSON data payload into an InstantMessage, and
 * starts SmartNotifyService with it; it also records the time at which a non-empty push token
 * arrives. A received message goes from onMessageReceived to processRemoteMessage, then to
 * getInstantMessage for parsing and to invokeSmartNotifyService for dispatch. A parse failure does
 * not stop this path: fields not yet assigned stay null and the message is still built and
 * dispatched, but dispatch quietly drops any message whose command or command type is null.
 */
package com.huawei.hwdetectrepair.smartnotify.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.JsonUtils;
import com.huawei.hwdetectrepair.smartnotify.config.CarePolicy;
import com.huawei.hwdetectrepair.smartnotify.config.NotifyDeviceInfo;
import com.huawei.hwdetectrepair.smartnotify.detect.DetectNotifyCheck;
import com.huawei.hwdetectrepair.smartnotify.eventlistener.InstantMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class inherits from hms' HmsMessageService and is used to receive/process hms push messages.
 */
public class TransparentTransmitHmsMessageService extends HmsMessageService {
    private static final String TAG = "TransparentTransmitHmsMessageService";

    /**
     * called when receive push message.
     *
     * @param remoteMessage instance of RemoteMessage.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.i(TAG, "onMessageReceived is called");
        if (remoteMessage == null) {
            Log.e(TAG, "Received message entity is null!");
            return;
        }
        processRemoteMessage(remoteMessage);
    }

    /**
     * called when a push token is received.
     *
     * @param token huawei's push token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Only the arrival time is stored, under "get_token_time" in the "last_update_time"
        // record; the token value itself is not kept here.
        if (!TextUtils.isEmpty(token)) {
            Log.i(TAG, "get token success. ");
            String currentTime = DateUtil.getNewCurrentDateString();
            new DetectNotifyCheck(this, "last_update_time").recordUpdateCurrentTime(
                    "get_token_time", currentTime);
        } else {
            Log.e(TAG, "get token is null ");
        }
    }

    private void processRemoteMessage(RemoteMessage message) {
        Log.i(TAG, "Processing now.");
        InstantMessage mInstantMessage = getInstantMessage(message);
        invokeSmartNotifyService(this, mInstantMessage);
    }

    /**
     * Absent keys give "" from optString, so a payload lacking fields still yields a command with
     * empty strings. A JSONException leaves every field assigned after the failing call null,
     * including command, deviceInfo, policyList and updateConfig when the data is not a JSON
     * object. The DetectionResult attached is always a new, empty one.
     */
    private InstantMessage getInstantMessage(RemoteMessage messageEntity) {
        DetectionCommand command = null;
        DetectionResult result = new DetectionResult();
        NotifyDeviceInfo deviceInfo = null;
        List<CarePolicy> policyList = null;
        String updateConfig = null;
        InstantMessage message = new InstantMessage();
        try {
            JSONObject jsonObject = new JSONObject(messageEntity.getData());
            // for DetectionCommand
            String[] fautId = {jsonObject.optString("fault_id")};
            command = new DetectionCommand(jsonObject.optString("detection_name"), jsonObject.optString("type"),
                    jsonObject.optString("module"), fautId);
            command.setFaultType(jsonObject.optString("fault_type"));
            command.setUserDefined(jsonObject.optString("user_defined"));
            // Defaults to false when "check_capability" is missing.
            command.setCheckCapability(jsonObject.optBoolean("check_capability", false));
            command.setFrequency(jsonObject.optString("Frequency"));
            command.setMaxNotify(jsonObject.optString("MaxNotify"));
            // for NotifyDeviceInfo
            deviceInfo = new NotifyDeviceInfo(jsonObject.optString("device_type"),
                    jsonObject.optString("emui_version"), jsonObject.optString("production"));
            // for List<CarePolicy>
            JSONArray policyArray = jsonObject.optJSONArray("care_policy");
            // A missing "care_policy" gives an empty list rather than null, so a successful parse
            // always sets a non-null policy list.
            if (policyArray == null) {
                policyArray = new JSONArray();
            }
            policyList = new ArrayList<>(policyArray.length());
            for (int i = 0; i < policyArray.length(); i++) {
                JSONObject json = policyArray.optJSONObject(i);
                Optional<CarePolicy> optionalCarePolicy = JsonUtils.fromJson(json.toString(), CarePolicy.class);
                // Entries that JsonUtils cannot convert are skipped, so the list can be shorter
                // than the JSON array.
                if (optionalCarePolicy.isPresent()) {
                    policyList.add(optionalCarePolicy.get());
                }
            }

            // for update or not
            updateConfig = jsonObject.optString("update_config");
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
        }
        message.setDetectionCommand(command);
        message.setDetectionResult(result);
        message.setNotifyDeviceInfo(deviceInfo);
        message.setCarePolicyList(policyList);
        message.setUpdateConfig(updateConfig);
        message.setFromTransparentMessage(true);
        return message;
    }

    private void invokeSmartNotifyService(Context context, InstantMessage message) {
        try {
            final Intent intent = new Intent(context, SmartNotifyService.class);
            DetectionCommand command = message.getDetectionCommand();
            // With no command (for example after a parse failure) or no type, no service is
            // started and the message is dropped.
            if (command == null) {
                return;
            }
            String type = command.getType();
            if (type == null) {
                return;
            }
            // Only the exact type "InstantMessage" maps to 0; any other non-null type, including
            // "" from a missing key, maps to 1.
            intent.putExtra("FLAG_BROADCAST_TYPE", "InstantMessage".equals(type) ? 0 : 1);
            // The whole InstantMessage goes into the extra, so SmartNotifyService receives the
            // parsed command, device info, policies and update flag together.
            intent.putExtra("FLAG_BROADCAST_NOTITY_DATA", message);
            context.startService(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "service not found");
        }
    }
}
