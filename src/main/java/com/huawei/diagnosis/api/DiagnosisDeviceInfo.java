/*
 * Holds the identity of the device that a diagnosis call targets, and converts it to and from the
 * JSON text that the engine passes to the remote service. An instance is either built from a type
 * and operation code and then filled through setRemoteDeviceInfo or the setters, or built from a
 * JSON string whose six fields are copied in. toString writes the same six keys that parseJson
 * reads.
 */
package com.huawei.diagnosis.api;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosisDeviceInfo implements Serializable {
    private static final String TAG = "DiagnosisDeviceInfo";

    // device id, local device id or remote device id
    private String mDeviceId;

    private String mDeviceType;

    private String mPackageName;

    private String mAuthTag;

    /**
     * Defaults to 0, which matches neither HICHAIN_VER_PAKE nor HICHAIN_VER_HUAWEI.
     */
    private int mHiChainVersion;

    /**
     * The engine rejects the whole object unless this is LOCAL_TYPE, REMOTE_TYPE or
     * ASSOCIATE_TYPE.
     */
    private int mOperationType;

    /**
     * Starts from the other constructor's defaults (null type, LOCAL_TYPE, empty strings, version
     * 0), then overwrites them from json; on empty input only the defaults remain.
     */
    public DiagnosisDeviceInfo(String json) {
        this(null, DiagnosisConstants.LOCAL_TYPE);
        parseJson(json);
    }

    /**
     * The three strings start empty, but the type is kept as given and may be null, which toString
     * then prints as null inside quotes.
     */
    public DiagnosisDeviceInfo(String type, int operationType) {
        this.mDeviceType = type;
        this.mOperationType = operationType;
        this.mDeviceId = "";
        this.mPackageName = "";
        this.mAuthTag = "";
        this.mHiChainVersion = 0;
    }

    /**
     * The type and operation code are left as they were set before.
     */
    public void setRemoteDeviceInfo(String deviceId, String packageName, String authTag, int hiChainVersion) {
        this.mDeviceId = deviceId;
        this.mPackageName = packageName;
        this.mAuthTag = authTag;
        this.mHiChainVersion = hiChainVersion;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getAuthTag() {
        return mAuthTag;
    }

    public void setAuthTag(String authTag) {
        this.mAuthTag = authTag;
    }

    public int getHiChainVersion() {
        return mHiChainVersion;
    }

    public void setHiChainVersion(int hiChainVersion) {
        this.mHiChainVersion = hiChainVersion;
    }

    public int getOperationType() {
        return mOperationType;
    }

    public void setOperationType(int operationType) {
        this.mOperationType = operationType;
    }

    @Override
    public String toString() {
        // Builds the JSON by hand: four fields are quoted strings, while operate_type and
        // hichain_version are bare numbers. For example, id a1, package p, auth t, type x,
        // operation 2 and version 1 give {"device_id":"a1", "package_name":"p", "auth_tag":"t",
        // "device_type":"x", "operate_type":2, "hichain_version":1}.
        StringBuilder sb = new StringBuilder();
        StringBuilder idStr = new StringBuilder();
        idStr.append("\"").append(DiagnosisConstants.KEY_DEVICE_ID).append("\":").append("\"").append(mDeviceId)
            .append("\", ");
        StringBuilder pkgStr = new StringBuilder();
        pkgStr.append("\"").append(DiagnosisConstants.KEY_PACKAGE_NAME).append("\":").append("\"").append(mPackageName)
            .append("\", ");
        StringBuilder authStr = new StringBuilder();
        authStr.append("\"").append(DiagnosisConstants.KEY_AUTH_TAG).append("\":").append("\"").append(mAuthTag)
            .append("\", ");
        StringBuilder typeStr = new StringBuilder();
        typeStr.append("\"").append(DiagnosisConstants.KEY_DEVICE_TYPE).append("\":").append("\"").append(mDeviceType)
            .append("\", ");
        StringBuilder operationStr = new StringBuilder();
        operationStr.append("\"").append(DiagnosisConstants.KEY_OPERATE_TYPE).append("\":").append(mOperationType)
            .append(", ");
        StringBuilder versionStr = new StringBuilder();
        versionStr.append("\"").append(DiagnosisConstants.KEY_HICHAIN_VERSION).append("\":").append(mHiChainVersion);
        sb.append("{").append(idStr).append(pkgStr).append(authStr).append(typeStr).append(operationStr)
            .append(versionStr).append("}");
        return sb.toString();
    }

    private void parseJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            Log.e(TAG, "jsonStr is null");
            return;
        }
        // Fields are assigned in order, so a missing key stops parsing there. For example, without
        // package_name the type, id and operation type are set, but the package name, auth tag and
        // version keep their defaults.
        try {
            JSONObject json = new JSONObject(jsonStr);
            this.mDeviceType = json.getString(DiagnosisConstants.KEY_DEVICE_TYPE);
            this.mDeviceId = json.getString(DiagnosisConstants.KEY_DEVICE_ID);
            this.mOperationType = json.getInt(DiagnosisConstants.KEY_OPERATE_TYPE);
            this.mPackageName = json.getString(DiagnosisConstants.KEY_PACKAGE_NAME);
            this.mAuthTag = json.getString(DiagnosisConstants.KEY_AUTH_TAG);
            this.mHiChainVersion = json.getInt(DiagnosisConstants.KEY_HICHAIN_VERSION);
        } catch (JSONException exception) {
            // The failure is only logged, so callers cannot tell a partial parse from a full one.
            Log.e("TAG", "json parse exception");
        }
    }
}
