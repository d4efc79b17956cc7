/*
 * Describes one log file for upload from a device: its path, its name, its size in bytes and the
 * upload outcome. The outcome starts as TIME_OUT until setUploaded records success or failure, and
 * getFileSizeString renders the size in megabytes with two decimals.
 */
package com.huawei.hwdetectrepair.remotelog.bean;

import com.huawei.hwdetectrepair.remotelog.params.TaskRecord;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * LogInfo
 *
 */
public class LogInfo {
    /**
     * Bytes per megabyte, 1,048,576.
     */
    private static final int BYTE_TO_MB = 1024 * 1024;
    private static final int SCALE_VALUE = 2;
    private static final String UNIT_MB = "MB";

    private DeviceInfo mDeviceInfo;

    /**
     * TIME_OUT means no result has been recorded yet. setUploaded only moves this to SUCC or FAIL,
     * never back.
     */
    private TaskRecord.UploadResult mUploadResult = TaskRecord.UploadResult.TIME_OUT;

    private String mPathName;

    private String mFileName;

    private int mFileSize;

    private DecimalFormat mDecimalFormat = new DecimalFormat("0.00");

    public LogInfo(DeviceInfo deviceInfo, String pathName, String fileName, int fileSize) {
        this.mDeviceInfo = deviceInfo;
        this.mPathName = pathName;
        this.mFileName = fileName;
        this.mFileSize = fileSize;
    }

    public DeviceInfo getDeviceInfo() {
        return this.mDeviceInfo;
    }

    public String getPathName() {
        return this.mPathName;
    }

    public String getFileName() {
        return this.mFileName;
    }

    public int getFileSize() {
        return this.mFileSize;
    }

    /**
     * get file size string.
     *
     * @return file size string
     */
    public String getFileSizeString() {
        // For example, 1,572,864 bytes gives 1.50 and "1.50MB", while 5,000 bytes gives 0.0048,
        // rounded half up to 0.00, and "0.00MB".
        BigDecimal mbUnit = new BigDecimal(BYTE_TO_MB);
        BigDecimal fileSizeMb = new BigDecimal(this.mFileSize).divide(mbUnit, SCALE_VALUE,
            BigDecimal.ROUND_HALF_UP);
        // The pattern keeps two decimals, so 2 MB prints as "2.00MB".
        return this.mDecimalFormat.format(fileSizeMb) + LogInfo.UNIT_MB;
    }

    public boolean isUploaded() {
        return this.mUploadResult == TaskRecord.UploadResult.SUCC;
    }

    public void setUploaded(boolean isUploaded) {
        if (isUploaded) {
            this.mUploadResult = TaskRecord.UploadResult.SUCC;
        } else {
            this.mUploadResult = TaskRecord.UploadResult.FAIL;
        }
    }

    public boolean isTimeOut() {
        return this.mUploadResult == TaskRecord.UploadResult.TIME_OUT;
    }

    public void setFileSize(int size) {
        this.mFileSize = size;
    }
}
