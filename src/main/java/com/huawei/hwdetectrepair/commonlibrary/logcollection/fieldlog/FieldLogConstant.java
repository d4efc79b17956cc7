package com.huawei.hwdetectrepair.commonlibrary.logcollection.fieldlog;

import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.TestParameters;

import java.io.File;

/**
 * 常量类
 *
 */
public class FieldLogConstant {
    /**
     * detect report file dir
     */
    public static final String DETECT_REPORT_PATH =
            ParametersUtils.getLogFileDir() + Constants.SEPARATOR;

    /**
     * field log dir
     */
    public static final String FIELD_LOG_PATH =
        TestParameters.LOG_FILE_DIR + Constants.SEPARATOR;

    /**
     * 抓取日志文件名称，需有后缀
     */
    public static final String FIELD_LOG_FILENAME = "ddt_test_log.txt";

    /**
     * report file name
     */
    public static final String DETECT_REPORT_FILENAME = "ddt_test_result.xml";

    /**
     * variable of wifi detect report name
     */
    public static final String WIFI_DETECT_REPORT_FILENAME = "diagnosis_detect_result.xml";

    /**
     * 抓取日志保存路径
     */
    public static final String FIELD_LOG_FILE = FIELD_LOG_PATH + FIELD_LOG_FILENAME;

    /**
     * detect report file
     */
    public static final String DETECT_REPORT_FILE = DETECT_REPORT_PATH + DETECT_REPORT_FILENAME;

    /**
     * apk日志文件夹
     */
    public static final String TEMP_FORDER_PATH = FIELD_LOG_PATH + "apk_log_report" + File.separator;

    /**
     * Wifi Detect Report File
     */
    public static final String WIFI_DETECT_REPORT_FILE = FIELD_LOG_PATH + WIFI_DETECT_REPORT_FILENAME;

    /**
     * zip save path
     */
    public static final String LOG_ZIP_SAVE_PATH = File.separator + "data" + File.separator + "log"
            + File.separator + "remote_debug" + File.separator + "hwdetectrepair" + File.separator;

    /**
     * wifi temp folder path
     */
    public static final String WIFI_TEMP_FOLDER_PATH =
            File.separator + "data" + File.separator + "log" + File.separator + "hwdetectrepair" + File.separator;

    /**
     * field log temp filename when usb serial not response
     */
    public static final String USB_COMPRESS_TEMP_FILENAME = DeviceInfo.getCurrentTime() + "_Usb_Compress_Temp.zip";

    /**
     * usb field log file name when usb serial not response
     */
    public static final String USB_COMPRESS_FILE = FIELD_LOG_PATH + USB_COMPRESS_TEMP_FILENAME;

    /**
     * All paths are built once when the class loads. USB_COMPRESS_TEMP_FILENAME includes
     * DeviceInfo.getCurrentTime() at that moment, so the temp zip name stays the same for the life
     * of the process, and USB_COMPRESS_FILE reuses it. DETECT_REPORT_PATH comes from
     * ParametersUtils, while the field log, temp and wifi report paths share
     * TestParameters.LOG_FILE_DIR. The private constructor keeps the class a constants holder
     * only.
     */
    private FieldLogConstant() {
    }
}
