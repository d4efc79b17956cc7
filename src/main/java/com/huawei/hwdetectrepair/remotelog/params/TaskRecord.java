/*
 * Defines the four remote-log task stages and one result enum for each stage. All four share
 * success, partial success, failure and timeout outcomes.
 */
package com.huawei.hwdetectrepair.remotelog.params;

/**
 * 任务记录
 *
 */
public class TaskRecord {
    /**
     * 任务类型，打开、收集、上传和关闭远程日志
     */
    public enum LogTask {
        OPEN, COLLECT, UPLOAD, CLOSE
    }

    /**
     * 打开远程日志结果
     */
    public enum OpenResult {
        SUCC, PART_SUCC ,FAIL, TIME_OUT
    }

    /**
     * 收集远程日志结果
     */
    public enum CollectResult {
        SUCC, PART_SUCC ,FAIL, TIME_OUT
    }

    /**
     * 上传远程日志结果
     */
    public enum UploadResult {
        /**
         * Upload adds two more outcomes: waiting for Wi-Fi and having no network.
         */
        SUCC, PART_SUCC ,FAIL, TIME_OUT, WAIT_WIFI, NO_NET
    }

    /**
     * 关闭远程日志结果
     */
    public enum CloseResult {
        SUCC, PART_SUCC ,FAIL, TIME_OUT
    }
}
