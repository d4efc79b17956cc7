package com.huawei.hiai.awareness.dataaccess.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the HiAI awareness SDK's message session: who sends the message (package, device)
 * and which message it is, sent as a JSON object.
 */
public class Session {
    private static final AtomicLong NEXT_MESSAGE_ID = new AtomicLong(System.currentTimeMillis());

    private final JSONObject mJson = new JSONObject();

    /**
     * A message id not used before in this process.
     */
    public static String getNextMessageId() {
        return String.valueOf(NEXT_MESSAGE_ID.getAndIncrement());
    }

    public void setMessageName(String messageName) {
        put("messageName", messageName);
    }

    public void setMessageId(String messageId) {
        put("messageId", messageId);
    }

    public void setMessageVersion(String messageVersion) {
        put("messageVersion", messageVersion);
    }

    public void setDeviceModel(String deviceModel) {
        put("deviceModel", deviceModel);
    }

    public void setDeviceName(String deviceName) {
        put("deviceName", deviceName);
    }

    public void setDeviceCategory(String deviceCategory) {
        put("deviceCategory", deviceCategory);
    }

    public void setPackageName(String packageName) {
        put("packageName", packageName);
    }

    public String getPackageName() {
        return mJson.optString("packageName", null);
    }

    public String toJsonString() {
        return mJson.toString();
    }

    private void put(String key, String value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }
}
