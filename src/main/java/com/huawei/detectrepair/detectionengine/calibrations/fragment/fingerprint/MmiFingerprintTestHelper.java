package com.huawei.detectrepair.detectionengine.calibrations.fragment.fingerprint;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.utils.FingerprintTestManager;

/**
 * MMI fingerprint test helper
 *
 */
public class MmiFingerprintTestHelper {
    // HiMMI Type for calibration
    /**
     * MMI TYPE GET BACK_LIGHT COLOR
     */
    public static final int MMI_TYPE_GET_BACK_LIGHT_COLOR = 904;

    /**
     * MMI TYPE GET HIGHLIGHT SIZE
     */
    public static final int MMI_TYPE_GET_HIGHLIGHT_SIZE = 902;

    /**
     * MMI TYPE GET HIGHLIGHT COLOR
     */
    public static final int MMI_TYPE_GET_HIGHLIGHT_COLOR = 903;

    /**
     * MMI TYPE GET HIGHLIGHT ALPHA
     */
    public static final int MMI_TYPE_GET_HIGHLIGHT_ALPHA = 907;

    /**
     * MMI TYPE SET UI_UPDATE COMPLETE
     */
    public static final int MMI_TYPE_SET_UI_UPDATE_COMPLETE = 908;

    /**
     * MMI TYPE CHECK WHETHER NEED MAINTENANCE CALIBRATION
     */
    public static final int MMI_TYPE_NEED_MAINTENANCE_CALIBRATION = 933;

    /**
     * MMI TYPE GET LOCAL HIGHLIGHT ALPHA
     */
    public static final int MMI_TYPE_GET_LOCAL_ALPHA = 914;

    /**
     * MMI TYPE CHECK UD_CALIBRATION_OVER_REBOOT
     */
    public static final int MMI_TYPE_UD_CALIBRATION_OVER_REBOOT = 25;

    /**
     * Calibration type: No need
     */
    public static final int NOT_NEED_CALIBRATION = 0x0;

    /**
     * Calibration type: PIXEL four calibration
     */
    public static final int CALIBRATION_TYPE_PIXEL_FOUR = 0x2;

    /**
     * Calibration type: PIXEL three calibration
     */
    public static final int CALIBRATION_TYPE_PIXEL_THREE = 0x1;

    /**
     * Only static members, so no instances.
     */
    private MmiFingerprintTestHelper() {
    }

    /**
     * get Need calibration type
     *
     * @param context context
     * @return the calibration type, or NOT_NEED_CALIBRATION if the authentication manager cannot be opened
     */
    public static int getCalibrationType(Context context) {
        FingerprintTestManager manager = new FingerprintTestManager();
        // If the manager cannot be opened the result is the same as "no calibration needed", so
        // callers cannot tell the two apart.
        if (!manager.openAuthenticationManager(1)) {
            return NOT_NEED_CALIBRATION;
        }

        // The raw result is returned unchecked and may be any value the manager reports, not only
        // the three type constants.
        int calibrationType = manager.mmiFingerprintTest(context, MMI_TYPE_NEED_MAINTENANCE_CALIBRATION);
        // Release is reached only after a successful open.
        manager.releaseAuthenticationManager();
        return calibrationType;
    }
}
