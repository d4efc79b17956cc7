package com.huawei.hiai.awareness.dataaccess.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HiAI awareness SDK's message content: a version and its pieces, sent as a JSON
 * object.
 */
public class Content {
    private String mContentVersion;

    private List<ContentData> mContentDatas = new ArrayList<>();

    public void setContentVersion(String contentVersion) {
        mContentVersion = contentVersion;
    }

    public void setContentDatas(List<ContentData> contentDatas) {
        mContentDatas = new ArrayList<>(contentDatas);
    }

    /**
     * The number of headers and payloads in all pieces.
     */
    public int getContentKeySize() {
        int size = 0;
        for (ContentData data : mContentDatas) {
            size += data.getKeySize();
        }
        return size;
    }

    public String toJsonString() {
        try {
            JSONArray datas = new JSONArray();
            for (ContentData data : mContentDatas) {
                datas.put(data.toJson());
            }
            return new JSONObject().put("contentVersion", mContentVersion).put("contentDatas", datas).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
