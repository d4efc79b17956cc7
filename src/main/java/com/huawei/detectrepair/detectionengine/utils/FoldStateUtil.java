/*
 * Wraps the vendor fold-screen manager to tell whether a foldable device is in its full-screen
 * display mode, and checks whether the default display is round. It also prepares AlertDialogs for
 * test screens: a key listener swallows home, back, volume and search, and setDialogWindowParams
 * sets window flags and system-UI visibility. On Dura-compatible builds, extra status-bar disable
 * constants are read from View by reflection.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

/**
 * Fold state util.
 *
 */
public class FoldStateUtil {
    /**
     * Fold state string definition.
     */
    public static final String FOLD_STATE = "fold_state";
    public static final int DISPLAY_ID = 1;
    private static final String TAG = "FoldStateUtil";
    private static final String STATUS_BAR_DISABLE_EXPAND = "STATUS_BAR_DISABLE_EXPAND";
    private static final String STATUS_BAR_DISABLE_RECENT = "STATUS_BAR_DISABLE_RECENT";
    private static final String STATUS_BAR_DISABLE_HOME = "STATUS_BAR_DISABLE_HOME";
    private static final int WINDOW_FLAG = 0x10000000;
    private static final String[] FULL_SCREEN_PRODUCT = {"BAL"};

    private FoldStateUtil() {
    }

    /**
     * Check whether a foldable screen is in full screen display mode
     *
     * @return true if in full screen state
     */
    public static boolean isFullScreenState() {
        // The foldability check comes first because it is the only call here that catches
        // NoClassDefFoundError, so getDisplayMode is reached only after HwFoldScreenManagerEx has
        // loaded. Products in FULL_SCREEN_PRODUCT compare the display mode with 2, and all other
        // foldables compare it with 1.
        if (!isScreenFoldable()) {
            return false;
        }
        if (isMainScreenProduct()) {
            return HwFoldScreenManagerEx.getDisplayMode() == 2;
        } else {
            return HwFoldScreenManagerEx.getDisplayMode() == 1;
        }
    }

    /**
     * Check whether the product is a foldable main screen product
     *
     * @return true if the product is in the main screen product list
     */
    public static boolean isMainScreenProduct() {
        if (!isScreenFoldable()) {
            return false;
        }
        // The short product name is upper-cased with the default locale and must equal a list
        // entry exactly. Example: "bal" becomes "BAL" and matches.
        String productName = Utils.getProductNameShort().toUpperCase(Locale.getDefault());
        Log.i(TAG, "productName:" + productName);

        return Arrays.asList(FULL_SCREEN_PRODUCT).contains(productName);
    }

    /**
     * Check whether the screen is foldable
     *
     * @return true if foldable
     */
    public static boolean isScreenFoldable() {
        // A missing class or method is logged and reported as not foldable.
        boolean isFoldable = false;
        try {
            isFoldable = HwFoldScreenManagerEx.isFoldable();
        } catch (NoClassDefFoundError | NoSuchMethodError except) {
            Log.e(TAG, "get screen state error");
        }

        return isFoldable;
    }

    /**
     * Check whether the default display is round
     *
     * @param context context
     * @return true if the default display has the round flag
     */
    public static boolean isSmallDisplay(Context context) {
        // Returns true only when the FLAG_ROUND bit is set on the default display. A null context,
        // window manager or display gives false.
        if (context == null) {
            return false;
        }
        WindowManager windowManager =
                Utils.safeTypeConvert(context.getSystemService(Context.WINDOW_SERVICE),
                        WindowManager.class).orElse(null);
        if (windowManager == null) {
            Log.i(TAG, "isDisplayRound error, windowManager is null");
            return false;
        }
        Display defaultDisplay = windowManager.getDefaultDisplay();
        if (defaultDisplay == null) {
            Log.i(TAG, "isDisplayRound error, display is null");
            return false;
        }
        return (defaultDisplay.getFlags() & Display.FLAG_ROUND) == Display.FLAG_ROUND;
    }

    /**
     * Consume physical keys on the dialog
     *
     * @param dialog dialog
     */
    public static void setDialogKeyListener(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }
        // Returning true consumes the key so the dialog ignores it. Other keys return false and
        // are handled normally.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            // Consume home, back, volume and search keys.
            if (keyCode == KeyEvent.KEYCODE_HOME
                    || keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }
            return false;
        });
    }

    /**
     * Set window flags and system ui visibility of the dialog
     *
     * @param dialog dialog
     */
    public static void setDialogWindowParams(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            Log.e(TAG, "window is null");
            return;
        }
        // to disable physical keys
        MmiTestHelper.handleKeyEvent(dialogWindow);
        // Keeps the screen on for as long as the dialog window is showing.
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Sets this fixed visibility value and the extra window flag for every caller. The Dura
        // branch below may replace the visibility.
        dialogWindow.getDecorView().setSystemUiVisibility(0x01000000);
        dialogWindow.addFlags(WINDOW_FLAG);

        if (Utils.isCompatibleDura()) {
            // These View constants are read reflectively and statically, through getInt(null). If
            // any of the three cannot be found, the method returns at once, so
            // DetectHelper.addHwWindowFlag is not applied on that path.
            Field recentDisableField =
                    CompatUtils.getDeclaredField(View.class, STATUS_BAR_DISABLE_RECENT).
                            orElse(null);
            Field homeDisableField =
                    CompatUtils.getDeclaredField(View.class, STATUS_BAR_DISABLE_HOME).
                            orElse(null);
            Field expandDisableField =
                    CompatUtils.getDeclaredField(View.class, STATUS_BAR_DISABLE_EXPAND).
                            orElse(null);
            if (recentDisableField == null || homeDisableField == null || expandDisableField == null) {
                Log.e(TAG, "get status bar declared field error!");
                return;
            }
            try {
                // Combines the three status-bar disable bits with immersive full-screen and
                // replaces the visibility set earlier. If reading a field fails, only immersive
                // full-screen is applied.
                int uiFlags = recentDisableField.getInt(null) | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | homeDisableField.getInt(null)
                        | expandDisableField.getInt(null);
                dialogWindow.getDecorView().setSystemUiVisibility(uiFlags);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException get value of instance field of type!");
                dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } catch (IllegalAccessException except) {
                Log.e(TAG, "IllegalAccessException get value of instance field of type!");
                dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
        DetectHelper.addHwWindowFlag(dialogWindow);
    }
}
