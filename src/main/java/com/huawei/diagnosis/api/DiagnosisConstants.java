/*
 * Shared keys and integer codes: the KEY_ strings name the JSON fields that DiagnosisDeviceInfo
 * writes and reads, while the scene and type codes are the values the engine's checks accept.
 */
package com.huawei.diagnosis.api;

public class DiagnosisConstants {
    public static final String KEY_DEVICE_ID = "device_id";

    public static final String KEY_PACKAGE_NAME = "package_name";

    public static final String KEY_AUTH_TAG = "auth_tag";

    public static final String KEY_DEVICE_TYPE = "device_type";

    public static final String KEY_OPERATE_TYPE = "operate_type";

    public static final String KEY_HICHAIN_VERSION = "hichain_version";

    /**
     * Scene codes form the range 0 to 3, and the engine's scene check tests only the two ends, so
     * a new scene must stay within or extend that range.
     */
    public static final int AUTO_CSENE = 0;

    public static final int REMOTE_SCENE = 1;

    public static final int FILED_SCENE = 2;

    public static final int SMART_NOTIFY_SCENE = 3;

    /**
     * Any operation type other than these three makes a device info invalid to the engine.
     */
    public static final int LOCAL_TYPE = 1;

    public static final int REMOTE_TYPE = 2;

    public static final int ASSOCIATE_TYPE = 3;

    public static final int HICHAIN_VER_PAKE = 1;

    public static final int HICHAIN_VER_HUAWEI = 2;

    /**
     * The engine returns RT_OPERATION_FAIL when a check fails or a remote call throws.
     */
    public static final int RT_OPERATION_FAIL = -1;

    public static final int RT_OPERATION_SUCCESS = 0;

    public static final int RT_OPERATION_DISCONNECTED = 1;

    public static final int RT_OPERATION_INVALID_PARAM = 2;

    public static final long LOG_ATTR_INVALID_VALUE = -1L;

    public static final int LOG_ATTR_REMAIN_TIME = 1;

    /**
     * Max size of attribute key-value
     */
    public static final int LOG_ATTR_MAX_SIZE = 2;

    /**
     * Private, so the class is never instantiated.
     */
    private DiagnosisConstants() {
    }
}
