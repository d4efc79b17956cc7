package com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter;

/**
 * Constants only. Every value except PROP_XML_NAME is a system property key. PROP_XML_NAME is a
 * file name.
 */
public class PropertiesName
{
    /**
     * Properties name
     */
    public static final String PROPERTY_CONTACT_PACKAGE_NAME = "ro.packagename.contacts";

    /**
     * Property hardware
     */
    public static final String PROPERTY_HARDWARE = "ro.hardware";

    /**
     * Property MTK Vendor dual mic support
     */
    public static final String PROPERTY_MTK_VENDOR_DUAL_MIC_SUPPORT =
            "ro.vendor.mtk_dual_mic_support";

    /**
     * Property board Platform
     */
    public static final String PROPERTY_BOARD_PLATFORM = "ro.board.platform";

    /**
     * Property HW Media UsbVoice
     */
    public static final String PROPERTY_HW_MIDIA_USBVOICE =
            "persist.kirin.media.usbvoice.enable";

    /**
     * Property hwfingerprint back
     */
    public static final String PROPERTY_HW_FINGERPRINT_BACK =
            "ro.config.fp_spe_back";

    /**
     * Property xmlPrinter name
     */
    public static final String PROP_XML_NAME =
            "PropName.xml";

    /**
     * Property earpiece available
     */
    public static final String PROPERTY_EARPIECE_AVAILABLE =
            "ro.huawei.earpiece_available";

    /**
     * Property sdDisable
     */
    public static final String PROPERTY_SD_DISABLE =
            "ro.config.detect_sd_disable";

    /**
     * Property HW fingerprint type
     */
    public static final String PROPERTY_HW_FINGERPRINT_TYPE =
            "ro.config.hw_fp_type";

    /**
     * Property HW fingerprint front.
     */
    public static final String PROPERTY_HW_FINGERPRINT_FRONT = "ro.config.hw_front_fp_navi";

    /**
     * Property hall count
     */
    public static final String PROPERTY_BACH2_HALL_COUNT = "ro.config.hallcount";

    /**
     * Property MTK dual mic support
     */
    public static final String PROPERTY_MTK_DUAL_MIC_SUPPORT = "ro.mtk_dual_mic_support";

    /**
     * Property support led
     */
    public static final String PROPERTY_SUPPORT_LED = "ro.config.hw_support_led";

    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private PropertiesName()
    {

    }
}
