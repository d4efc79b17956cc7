package com.huawei.hiai.awareness.dataaccess.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the HiAI awareness SDK's piece of message content: named headers and payloads.
 */
public class ContentData {
    private final JSONObject mHeader = new JSONObject();

    private final JSONObject mPayload = new JSONObject();

    public void setHeader(String name, String value) throws JSONException {
        mHeader.put(name, value);
    }

    public void setPayload(String name, JSONObject value) throws JSONException {
        mPayload.put(name, value);
    }

    int getKeySize() {
        return mHeader.length() + mPayload.length();
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("header", mHeader).put("payload", mPayload);
    }
}
