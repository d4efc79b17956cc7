package com.huawei.hms.push;

/**
 * Stand-in for the HMS push SDK's received message: its data payload (a JSON string).
 */
public class RemoteMessage {
    private final String mData;

    public RemoteMessage(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }
}
