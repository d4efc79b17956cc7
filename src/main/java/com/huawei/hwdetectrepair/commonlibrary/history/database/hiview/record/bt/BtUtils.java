package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.bt;

/**
 * BtUtils
 */
public class BtUtils {
    /**
     * BT服务异常
     */
    public static final int BT_SERVICE_ERROR_CODE = 1;

    /**
     * A2DP Error Code
     */
    public static final int A2DP_ERROR_CODE = 2;

    /**
     * HFP Error Code
     */
    public static final int HFP_ERROR_CODE = 3;

    /**
     * Stack Error Code
     */
    public static final int STACK_ERROR_CODE = 5;

    /**
     *  Stack error type
     */
    public static final int STACK_ERROR_TYPE_DEV_DISCONNECT = 2;

    /**
     * BT连接类型错误码：连接超时
     */
    public static final int CONNECT_TIMEOUT_SUB_ERROR_CODE = 201;

    /**
     * BT服务异常类型错误码: 取消配对-认证失败
     */
    public static final int UNBOND_REASON_AUTH_REJECTED_SUB_ERROR_CODE = 2;

    /**
     * BT服务异常类型错误码: 取消配对-认证超时
     */
    public static final int UNBOND_REASON_AUTH_TIMEOUT_SUB_ERROR_CODE = 6;

    /**
     * BT服务异常类型错误码: 取消配对-远端设备断连
     */
    public static final int UNBOND_REASON_REMOTE_DEVICE_DOWN_SUB_ERROR_CODE = 4;

    /**
     * Bluetooth BREDR start timeout in bt service.
     */
    public static final int BT_BREDR_START_TIMEOUT = 25;

    /**
     * Bluetooth enable timeout in bt service.
     */
    public static final int BT_ENABLE_TIMEOUT = 26;

    /**
     * The key to get the connection success times.
     */
    public static final String KEY_CONNECT_SUCCESS_COUNT = "connectSuccTimes";

    /**
     * The key to get the BT connection total times.
     */
    public static final String KEY_CONNECT_TOTAL_COUNT = "connectTotalTimes";
    /**
     * Holds constants only. The same sub code means different things under different parent codes.
     * For example, 2 is an auth rejection under code 1 but a device disconnect under code 5, so a
     * sub code is always compared together with its parent error code.
     */
    private BtUtils() {
    }
}
