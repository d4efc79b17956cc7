/*
 * Holds a device's type, name and id, plus a selection flag and a status code, and converts it to
 * and from Parcel and JSON. The Parcel form carries type, name, id and status in a fixed order
 * that writeToParcel and the Parcel constructor must keep in step. The JSON form carries only
 * type, name and id, so status and selection reset on a JSON round trip. The selection flag is
 * carried by neither form.
 */
package com.huawei.hwdetectrepair.remotelog.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * product info
 *
 */
public class DeviceInfo implements Parcelable {
    /**
     * Used by the platform to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
    private static final String TAG = "DeviceInfo";
    private static final String DEVICE_TYPE = "deviceType";
    private static final String DEVICE_NAME = "deviceName";
    private static final String DEVICE_ID = "deviceId";

    private int mDeviceType;

    private String mDeviceName;

    private String mDeviceId;

    /**
     * Not written to the Parcel or to JSON, so every rebuilt copy starts unselected.
     */
    private boolean mIsSelected = false;

    /**
     * Starts at 0 and is carried only through the Parcel.
     */
    private int mDeviceStatus = 0;

    /**
     * Used only by getInstance, which fills fields through the private setters.
     */
    private DeviceInfo() {}

    /**
     * constructor
     *
     * @param deviceType device type
     * @param deviceName device name
     * @param deviceId   device id
     */
    public DeviceInfo(int deviceType, String deviceName, String deviceId) {
        this.mDeviceType = deviceType;
        mDeviceName = deviceName;
        mDeviceId = deviceId;
    }

    /**
     * The read order must match writeToParcel exactly, or values land in the wrong fields or fail
     * to read.
     */
    protected DeviceInfo(Parcel in) {
        mDeviceType = in.readInt();
        mDeviceName = in.readString();
        mDeviceId = in.readString();
        mDeviceStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDeviceType);
        dest.writeString(mDeviceName);
        dest.writeString(mDeviceId);
        dest.writeInt(mDeviceStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get an instance of DeviceInfo.
     *
     * @param deviceString device String
     * @return DeviceInfo object
     */
    public static Optional<DeviceInfo> getInstance(JSONObject deviceString) {
        // Only null gives an empty result. Any non-null object, even one with no known keys,
        // yields a DeviceInfo.
        if (deviceString == null) {
            return Optional.empty();
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        // Missing keys keep their defaults (0 or null). If deviceType holds "abc", getInt throws,
        // the remaining keys are skipped, and the partly filled object is still returned.
        try {
            if (deviceString.has(DEVICE_TYPE)) {
                deviceInfo.setDeviceType(deviceString.getInt(DEVICE_TYPE));
            }
            if (deviceString.has(DEVICE_NAME)) {
                deviceInfo.setDeviceName(deviceString.getString(DEVICE_NAME));
            }
            if (deviceString.has(DEVICE_ID)) {
                deviceInfo.setDeviceId(deviceString.getString(DEVICE_ID));
            }
        } catch (JSONException e) {
            Log.e(TAG, "getInstance error");
        }
        return Optional.of(deviceInfo);
    }

    private void setDeviceType(int type) {
        mDeviceType = type;
    }

    private void setDeviceName(String name) {
        mDeviceName = name;
    }

    private void setDeviceId(String id) {
        mDeviceId = id;
    }

    public int getDeviceStatus() {
        return mDeviceStatus;
    }

    public void setDeviceStatus(int status) {
        this.mDeviceStatus = status;
    }

    public void setSelected(boolean selected) {
        this.mIsSelected = selected;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    /**
     * Get Json Object.
     *
     * @return JSONObject
     */
    public JSONObject getJsonObject() {
        // JSONObject.put with a null value stores no key, so a null name or id is absent from the
        // output.
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put(DEVICE_TYPE, mDeviceType);
            deviceJson.put(DEVICE_NAME, mDeviceName);
            deviceJson.put(DEVICE_ID, mDeviceId);
        } catch (JSONException e) {
            Log.e(TAG, "getJsonObject error");
        }
        return deviceJson;
    }
}
