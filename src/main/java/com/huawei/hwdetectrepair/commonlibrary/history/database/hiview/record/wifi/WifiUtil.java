package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi;

/**
 * Wifi Util
 *
 */
public class WifiUtil {
    /**
     * Keys of the per-SSID rate map built by HandleWifiRecord.
     */
    public static final String KEY_ABNORMAL_DISCONNECT_RATE = "abDisconnRate";
    public static final String KEY_CONNECT_SUCCESS_RATE = "connectSuccRate";
    public static final String KEY_ACCESS_WEB_FAIL_RATE = "accWebFailRate";
    public static final int MIN_CONNECT_TIMES = 10;
    /**
     * 7200 seconds, two hours of summed connected time.
     */
    public static final int MIN_CONNECT_DURATION = 2 * 60 * 60;
    public static final int HOUR_IN_SECOND = 60 * 60;
    private static volatile WifiUtil sWifiUtilInstance = null;
    private boolean mIsQrCodeUsing = false;

    private WifiUtil() {
    }

    /**
     * wifi util single instance
     *
     * @return single instance of wifi util
     */
    public static WifiUtil getInstance() {
        // Double-checked locking on a volatile field, so only one instance is ever created.
        if (sWifiUtilInstance == null) {
            synchronized (WifiUtil.class) {
                if (sWifiUtilInstance == null) {
                    sWifiUtilInstance = new WifiUtil();
                }
            }
        }
        return sWifiUtilInstance;
    }

    /**
     * set wifi in using flag
     *
     * @param isUsing false if wifi is not used, and vice versa
     */
    public void setUsingWifiFlag(boolean isUsing) {
        // Stored flag read back by isQrCodeUsingWifi. It is only held here and does not change the
        // Wi-Fi state.
        mIsQrCodeUsing = isUsing;
    }

    /**
     * is wifi in using
     *
     * @return false if wifi is not using, and vice versa
     */
    public boolean isQrCodeUsingWifi() {
        return mIsQrCodeUsing;
    }
}
