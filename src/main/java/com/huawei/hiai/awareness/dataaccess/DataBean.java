package com.huawei.hiai.awareness.dataaccess;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data passed between {@code AwarenessClient} and contextual awareness agent
 */
public class DataBean {
    private static final String TAG = "DataBean";

    /**
     * Headers are typed Bundle entries sent as they are. Content entries are collected in a
     * JSONObject and sent as one JSON string.
     */
    private Bundle bundle;
    private JSONObject jsonObject;

    /**
     * Constructor of {@code DataBean}
     */
    public DataBean() {
        bundle = new Bundle();
        jsonObject = new JSONObject();
    }

    /**
     * set header int value
     *
     * @param headerName headerName
     * @param headerValue headerValue
     * @return {@code DataBean}
     */
    public DataBean setHeader(String headerName, int headerValue) {
        // All header names share one Bundle map, so reusing a name replaces the earlier value
        // whatever its type.
        bundle.putInt(headerName, headerValue);
        return this;
    }

    /**
     * set header long value
     *
     * @param headerName headerName
     * @param headerValue headerValue
     * @return {@code DataBean}
     */
    public DataBean setHeader(String headerName, long headerValue) {
        bundle.putLong(headerName, headerValue);
        return this;
    }

    /**
     * set header double value
     *
     * @param headerName headerName
     * @param headerValue headerValue
     * @return {@code DataBean}
     */
    public DataBean setHeader(String headerName, double headerValue) {
        bundle.putDouble(headerName, headerValue);
        return this;
    }

    /**
     * set header String value
     *
     * @param headerName headerName
     * @param headerValue headerValue
     * @return {@code DataBean}
     */
    public DataBean setHeader(String headerName,String headerValue) {
        bundle.putString(headerName, headerValue);
        return this;
    }

    /**
     * set content int value
     *
     * @param contentName contentName
     * @param contentValue contentValue
     * @return {@code DataBean}
     */
    public DataBean setContent(String contentName, int contentValue) {
        try {
            // In every setContent overload, a JSONException is only logged. The value is not
            // stored, and the chain continues.
            jsonObject.put(contentName, contentValue);
        } catch (JSONException e) {
            LogUtil.error(TAG, "set int content exception");
        }
        return this;
    }

    /**
     * set content long value
     *
     * @param contentName contentName
     * @param contentValue contentValue
     * @return {@code DataBean}
     */
    public DataBean setContent(String contentName, long contentValue) {
        try {
            jsonObject.put(contentName, contentValue);
        } catch (JSONException e) {
            LogUtil.error(TAG, "set long content exception");
        }
        return this;
    }

    /**
     * set content double value
     *
     * @param contentName contentName
     * @param contentValue contentValue
     * @return {@code DataBean}
     */
    public DataBean setContent(String contentName, double contentValue) {
        try {
            // JSONObject rejects NaN and infinite values, so they are dropped with only a log
            // line.
            jsonObject.put(contentName, contentValue);
        } catch (JSONException e) {
            LogUtil.error(TAG, "set double content exception");
        }
        return this;
    }

    /**
     * set content String value
     *
     * @param contentName contentName
     * @param contentValue contentValue
     * @return {@code DataBean}
     */
    public DataBean setContent(String contentName, String contentValue) {
        try {
            // With Android's JSONObject, a null value removes the key instead of storing it.
            jsonObject.put(contentName, contentValue);
        } catch (JSONException e) {
            LogUtil.error(TAG, "set String content exception");
        }
        return this;
    }

    /**
     * getStringContent
     *
     * @param key key
     * @return the String value of key, or an empty string if absent or not a String
     */
    public String getStringContent(String key) {
        try {
            // get throws for a missing key, so absence is logged as an error and returns an empty
            // string. Numbers and other non-String values also return an empty string.
            Object obj = jsonObject.get(key);
            if (obj instanceof String) {
                return (String) obj;
            }
        } catch (JSONException e) {
            LogUtil.error(TAG, "getContent exception");
        }
        return "";
    }

    /**
     * get header size
     *
     * @return current number of value in {@code Bundle}
     */
    public int getHeaderSize() {
        // This counts every Bundle key, including the Content entry that reportData adds.
        return bundle.size();
    }

    /**
     * get content size
     *
     * @return current number of value in {@code JsonObject}
     */
    public int getContentSize() {
        return jsonObject.length();
    }

    /**
     * get content
     *
     * @return All the value in {@code JsonObject}, separated by json format
     */
    public String getContent() {
        return jsonObject.toString();
    }

    /**
     * get Bundle
     *
     * @return bundle
     */
    public Bundle getBundle() {
        // This returns the live bundle, not a copy, so changes made through it alter the bean's
        // headers.
        return bundle;
    }
}
