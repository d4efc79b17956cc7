package com.huawei.android.fsm;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the vendor framework's fold-screen manager. Whether the device folds is read from the
 * framework's own configuration (its list of folded device states); a device that does not fold has
 * no display mode to report or set, and no fold event reaches a listener.
 */
public class HwFoldScreenManagerEx {
    public static final int DISPLAY_MODE_UNKNOWN = 0;

    public static final int DISPLAY_MODE_FULL = 1;

    public static final int DISPLAY_MODE_MAIN = 2;

    public static final int DISPLAY_MODE_SUB = 3;

    private static final String TAG = "HwFoldScreenManagerEx";

    private static final int RESULT_OK = 0;

    private static final int RESULT_FAIL = -1;

    private HwFoldScreenManagerEx() {
    }

    /**
     * Told of each change of the fold state, in a Bundle holding "fold_state".
     */
    public interface FoldableStateListener {
        void onStateChange(Bundle extra);
    }

    /**
     * Told of each change of the display mode.
     */
    public interface FoldDisplayModeListener {
        void onScreenDisplayModeChange(int displayMode);
    }

    public static boolean isFoldable() {
        int[] foldedStates = Resources.getSystem().getIntArray(
            com.android.internal.R.array.config_foldedDeviceStates);
        return foldedStates != null && foldedStates.length > 0;
    }

    public static int getDisplayMode() {
        return DISPLAY_MODE_UNKNOWN;
    }

    public static int setDisplayMode(int mode) {
        Log.w(TAG, "setDisplayMode not available");
        return RESULT_FAIL;
    }

    public static int registerFoldableState(FoldableStateListener listener, int type) {
        return RESULT_OK;
    }

    public static int unregisterFoldableState(FoldableStateListener listener) {
        return RESULT_OK;
    }

    public static int registerFoldDisplayMode(FoldDisplayModeListener listener) {
        return RESULT_OK;
    }

    public static int unregisterFoldDisplayMode(FoldDisplayModeListener listener) {
        return RESULT_OK;
    }
}
