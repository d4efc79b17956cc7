/*
 * Shared constants for picture detection: a result delay, time spans in milliseconds, a display
 * limit, and package and process names, of which PACKAGE_RM is compared in ObtainLostLog. The
 * seven-day span is 7 × 24 × 3600 × 1000 = 604,800,000, which still fits in an int.
 */
package com.huawei.detectrepair.detectionengine.detections.function.picture.util;

/**
 * 图片检测相关常量
 */
public class PictureConstants {
    /**
     * 显示结果按钮的延时时间单位是ms(毫秒）
     */
    public static final long DELAY_TO_SHOW_RESULT = 500L;
    /**
     * 一秒包含的毫秒数
     */
    public static final int MILLSECOND_COUNT_OF_A_SECOND = 1000;
    /**
     * 七天包含的毫秒数
     */
    public static final int MILLSECOND_COUNT_OF_7_DAY = 604800000;
    /**
     * 图片模块显示最多的图片数
     */
    public static final int MAX_COUNT_SHOW = 500;
    /**
     * rm包名
     */
    public static final String PACKAGE_RM = "rm";
    /**
     * 图库包名
     */
    public static final String PACKAGE_GALLERY = "com.android.gallery3d";
    /**
     * 媒体进程名
     */
    public static final String PACKAGE_MEDIA = "android.process.media";
    /**
     * 文件管理 包名
     */
    public static final String PACKAGE_FILE_MANAGER = "com.huawei.filemanager";
    /**
     * hidisk包名
     */
    public static final String PACKAGE_HI_DISK = "com.huawei.hidisk";
    /**
     * 华为图库 包名
     */
    public static final String PACKAGE_PHOTOS = "com.huawei.photos";

    /**
     * The private constructor keeps the holder from being instantiated.
     */
    private PictureConstants() {
    }
}
