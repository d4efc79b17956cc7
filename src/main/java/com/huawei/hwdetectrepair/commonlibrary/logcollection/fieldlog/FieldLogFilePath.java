package com.huawei.hwdetectrepair.commonlibrary.logcollection.fieldlog;

import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;

/**
 * 文件路径单例类
 *
 */

public class FieldLogFilePath {
    private static final String DOLLAR_SIGN = "$";

    private static final String SEPARATOR = "_";

    /**
     * The Java literal is a single backslash character.
     */
    private static final String TARGET = "\\";

    private static final String NFF_REPORT_ZIP = "_NFF_Report.zip";

    /**
     * The single instance is created lazily in getInstance. The two stored paths live here so
     * later callers get the names chosen by the create methods.
     */
    private static FieldLogFilePath sFieldLogFilePath;

    private String mWifiZipFile;

    private String mUsbEncryptionFile;

    /**
     * get mUsbEncryptionFile Value
     *
     * @return mUsbEncryptionFile value
     */
    public String getUsbEncryptionFile() {
        // Stays null until createUsbEncryptionFilePath has run.
        return mUsbEncryptionFile;
    }

    /**
     * get mWifiZipFile Value
     *
     * @return mWifiZipFile value
     */
    public String getWifiZipFile() {
        return mWifiZipFile;
    }

    /**
     * get FieldLogFilePath Instance
     *
     * @return FieldLogFilePath object
     */
    public static synchronized FieldLogFilePath getInstance() {
        if (sFieldLogFilePath == null) {
            sFieldLogFilePath = new FieldLogFilePath();
        }
        return sFieldLogFilePath;
    }

    /**
     * get compress log file prename
     *
     * @return compress log file prename
     */
    public String getCompressLogFilePreName() {
        // The name has the shape product_version_serial_time_NFF_Report.zip, filled from
        // DeviceInfo. The current time is read on every call, so two calls can give different
        // names.
        return DeviceInfo.getProductId() + SEPARATOR + DeviceInfo.getSystemVersionEx() + SEPARATOR
                + DeviceInfo.getShaSerialNumber() + SEPARATOR + DeviceInfo.getCurrentTime() + NFF_REPORT_ZIP;
    }

    /**
     * get compress log file name
     *
     * @return compress log file name
     */
    public String getCompressLogFileName() {
        // Every backslash is replaced by "$", so the file name never carries a backslash.
        return getCompressLogFilePreName().replace(TARGET, DOLLAR_SIGN);
    }

    /**
     * createWifiZipFilePath
     *
     * @return WifiZipFilePath
     */
    public String createWifiZipFilePath() {
        // The chosen name is stored so getWifiZipFile later returns this exact path.
        mWifiZipFile = FieldLogConstant.LOG_ZIP_SAVE_PATH + getCompressLogFileName();
        return mWifiZipFile;
    }

    /**
     * createUsbEncryptionFilePath
     *
     * @return UsbEncryptionFilePath
     */
    public String createUsbEncryptionFilePath() {
        // The stored path is what FieldLogUtils.getApkLogZip polls for.
        mUsbEncryptionFile = FieldLogConstant.FIELD_LOG_PATH + getCompressLogFileName();
        return mUsbEncryptionFile;
    }
}
