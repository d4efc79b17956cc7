package com.huawei.detectrepair.detectionengine.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.tetonscreen.TetonScreenUtil;

/**
 * class for screen util
 *
 */
public class ScreenUtil {
    /**
     * Settings.Secure key; 0 is the value forced during the test.
     */
    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

    /**
     * Saved notch status, restored after the test
     */
    private static int sScreenState = 0;

    /**
     * Force hide the Notch in the test
     *
     * @param contentResolver contentResolver
     */
    public static void setNotchState(ContentResolver contentResolver)  {
        if (contentResolver == null) {
            return;
        }
        // The current value is saved before forcing 0, so a second call before recovery saves 0
        // and loses the original.
        sScreenState = Settings.Secure.getInt(contentResolver, DISPLAY_NOTCH_STATUS, 0);
        Settings.Secure.putInt(contentResolver, DISPLAY_NOTCH_STATUS, 0);
    }

    /**
     * recovery ScreenState Notch
     *
     * @param contentResolver contentResolver
     */
    public static void recoveryNotchState(ContentResolver contentResolver) {
        if (contentResolver == null) {
            return;
        }
        // Without a prior setNotchState this writes the initial 0.
        Settings.Secure.putInt(contentResolver, DISPLAY_NOTCH_STATUS, sScreenState);
    }

    /**
     * showFoldDialog
     *
     * @param context context
     * @param isDialogSkipped isDialogSkipped
     */
    public static void showFoldDialogOpen(Context context, boolean isDialogSkipped) {
        if (isDialogSkipped) {
            return;
        }
        boolean isScreen = FoldStateUtil.isFullScreenState() ? true : false;
        // The full-screen state shows the main-screen tip; any other state shows the full-screen
        // tip.
        int infoId = isScreen ? R.string.dt_mmi_double_check_main_screen_tip : R.string.dt_mmi_double_check_full_screen_tip;
        TetonScreenUtil.showFoldTipDialog(context, infoId);
    }

}
