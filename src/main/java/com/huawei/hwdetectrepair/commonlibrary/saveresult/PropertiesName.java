package com.huawei.hwdetectrepair.commonlibrary.saveresult;

/**
 * properties name class
 *
 */
public class PropertiesName {
    /**
     * properties name
     */
    public static final String PROP_LOG_FILE_DIR = "hw.ddt.log.dir";

    /**
     * config PROP_XML_NAME
     */
    public static final String PROP_XML_NAME = "PropName.xml";
    /**
     * config PROP_RUNMODE
     */
    public static final String PROP_RUNMODE = "hw.ddt.runmode";
    /**
     * config PROP_PRODUCT_MODE
     */
    public static final String PROP_PRODUCT_MODE = "hw.ddt.product.model";
    /**
     * config PROP_SAVE_LOG_TO_FILE
     */
    public static final String PROP_SAVE_LOG_TO_FILE = "hw.ddt.save.log";
    /**
     * config PROP_VIBRATE_ON_TIME
     */
    public static final String PROP_VIBRATE_ON_TIME = "hw.ddt.vibrate.on";
    /**
     * config PROP_VIBRATE_OFF_TIME
     */
    public static final String PROP_VIBRATE_OFF_TIME = "hw.ddt.vibrate.off";
    /**
     * config PROP_BT_WIFI_SERVICE_STATE_SWITCH
     */
    public static final String PROP_BT_WIFI_SERVICE_STATE_SWITCH = "hw.ddt.btwifi.switch.time";
    /**
     * config PROP_BT_WIFI_CHECK_NUM
     */
    public static final String PROP_BT_WIFI_CHECK_NUM = "hw.ddt.btwifi.check.num";
    /**
     * config PROP_DELAY_TIME_PIC_SWITCH
     */
    public static final String PROP_DELAY_TIME_PIC_SWITCH = "hw.ddt.time.gram.check";
    /**
     * config PROP_DELAY_TIME_GRAM_CHECK
     */
    public static final String PROP_DELAY_TIME_GRAM_CHECK = "hw.ddt.time.pic.switch";
    /**
     * config PROP_CAMERA_TEST_FINISH
     */
    public static final String PROP_CAMERA_TEST_FINISH = "hw.ddt.camera.finish";
    /**
     * config PROP_DDR_TEST_ZIP_UPDATE
     */
    public static final String PROP_DDR_TEST_ZIP_UPDATE = "hw.ddt.ddr.test.zip";
    /**
     * config PROP_COPY_BUGREPORTS_LOG
     */
    public static final String PROP_COPY_BUGREPORTS_LOG = "hw.ddt.bugreport.log";
    /**
     * config PROP_CAMERA_STATE_SWITCH
     */
    public static final String PROP_CAMERA_STATE_SWITCH = "hw.ddt.camera.switch";
    /**
     * config PROP_CAMERA_START_PREVIEW
     */
    public static final String PROP_CAMERA_START_PREVIEW = "hw.ddt.camera.preview";
    /**
     * config PROP_CAMERA_TAKE_PICTURE
     */
    public static final String PROP_CAMERA_TAKE_PICTURE = "hw.ddt.camera.takepic";
    /**
     * config PROP_CAMERA_SURFACECHANGE
     */
    public static final String PROP_CAMERA_SURFACECHANGE = "hw.ddt.camera.surf";
    /**
     * config PROP_CAMERA_ONLY_BACK_OPEN
     */
    public static final String PROP_CAMERA_ONLY_BACK_OPEN = "hw.ddt.camera.backonly";
    /**
     * config PROP_CAMERA_ONLY_FRONT_OPEN
     */
    public static final String PROP_CAMERA_ONLY_FRONT_OPEN = "hw.ddt.camera.frontonly";
    /**
     * config PROP_CAMERA_ANTIBANDING
     */
    public static final String PROP_CAMERA_ANTIBANDING = "hw.ddt.camera.band.freq";
    /**
     * config PROP_TIMEOUT_WAKELOCK
     */
    public static final String PROP_TIMEOUT_WAKELOCK = "hw.ddt.time.wakelock";
    /**
     * config PROP_RO_PRODUCT_MODEL
     */
    public static final String PROP_RO_PRODUCT_MODEL = "ro.product.model";
    /**
     * config PROP_EMMC_ACCESS_NUMBER
     */
    public static final String PROP_EMMC_ACCESS_NUMBER = "hw.ddt.emmc.number";
    /**
     * config PROP_DELAY_TIME_CHARGE_LOG_CLOSE
     */
    public static final String PROP_DELAY_TIME_CHARGE_LOG_CLOSE = "hw.ddt.charge.log.close";
    /**
     * config PROP_DELAY_BT_ON_OFF
     */
    public static final String PROP_DELAY_BT_ON_OFF = "hw.ddt.bt.on.off";
    /**
     * config PROP_DELAY_BT_OFF
     */
    public static final String PROP_DELAY_BT_OFF = "hw.ddt.bt.off";
    /**
     * config PROP_AUDIO_MODE_SWITCH
     */
    public static final String PROP_AUDIO_MODE_SWITCH = "hw.ddt.mode.switch";
    /**
     * config PROP_AUDIO_WETHER_USE_SPEAKER
     */
    public static final String PROP_AUDIO_WETHER_USE_SPEAKER = "hw.ddt.audio.speaker";
    /**
     * config PROP_VIDEO_WETHER_USE_SPEAKER
     */
    public static final String PROP_VIDEO_WETHER_USE_SPEAKER = "hw.ddt.video.speaker";
    /**
     * config PROP_DELAYTIME_PA_QCOM_STATE_CHECK_TO_ONOFF
     */
    public static final String PROP_DELAYTIME_PA_QCOM_STATE_CHECK_TO_ONOFF = "ro.rt.delay.pa.check.onff";
    /**
     * config PROP_DELAYTIME_PA_QCOM_STATE_ONOFF_TO_CHECK
     */
    public static final String PROP_DELAYTIME_PA_QCOM_STATE_ONOFF_TO_CHECK = "ro.rt.delay.pa.onoff.check";
    /**
     * config PROP_BATTERY_CURRENT_CHECK
     */
    public static final String PROP_BATTERY_CURRENT_CHECK = "persist.ddt.sw.currentChk";
}
