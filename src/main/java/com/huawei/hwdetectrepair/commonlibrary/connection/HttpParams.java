package com.huawei.hwdetectrepair.commonlibrary.connection;

/**
 * One request parameter. Parameters sort by key, as the request signature needs.
 */
public class HttpParams implements Comparable<HttpParams> {
    private String mKey;
    private String mValue;

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    @Override
    public int compareTo(HttpParams other) {
        // A null key is compared as the text "null" instead of throwing. A null other still
        // throws.
        return String.valueOf(mKey).compareTo(String.valueOf(other.mKey));
    }
}
