package com.huawei.android.fsm;

import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor framework's fold-screen manager. It plays the device the display engine
 * stand-in plays the panel of: a folding phone whose full screen shows when it is unfolded and whose
 * main screen shows when it is folded. The phone is unfolded when it starts; the user folds and
 * unfolds it (the host calls {@link #fold}), which changes the fold state and the display mode and
 * tells the registered listeners. Switching the display by a call (setDisplayMode) is not available.
 */
public class HwFoldScreenManagerEx {
    public static final int DISPLAY_MODE_UNKNOWN = 0;

    public static final int DISPLAY_MODE_FULL = 1;

    public static final int DISPLAY_MODE_MAIN = 2;

    public static final int DISPLAY_MODE_SUB = 3;

    private static final String TAG = "HwFoldScreenManagerEx";

    private static final String FOLD_STATE = "fold_state";

    private static final int FOLD_STATE_EXPAND = 1;

    private static final int FOLD_STATE_FOLDED = 2;

    private static final int RESULT_OK = 0;

    private static final int RESULT_FAIL = -1;

    private static final List<FoldableStateListener> STATE_LISTENERS = new CopyOnWriteArrayList<>();

    private static final List<FoldDisplayModeListener> MODE_LISTENERS = new CopyOnWriteArrayList<>();

    private static volatile int sDisplayMode = DISPLAY_MODE_FULL;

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
        return true;
    }

    public static int getDisplayMode() {
        return sDisplayMode;
    }

    public static int setDisplayMode(int mode) {
        Log.w(TAG, "setDisplayMode not available");
        return RESULT_FAIL;
    }

    /**
     * The user folds (the main screen shows) or unfolds (the full screen shows) the phone: the fold
     * state listeners, then the display mode listeners are told, as the framework tells them.
     *
     * @param isFolded whether the phone is folded now
     */
    public static void fold(boolean isFolded) {
        sDisplayMode = isFolded ? DISPLAY_MODE_MAIN : DISPLAY_MODE_FULL;
        Bundle state = new Bundle();
        state.putInt(FOLD_STATE, isFolded ? FOLD_STATE_FOLDED : FOLD_STATE_EXPAND);
        for (FoldableStateListener listener : STATE_LISTENERS) {
            listener.onStateChange(state);
        }
        for (FoldDisplayModeListener listener : MODE_LISTENERS) {
            listener.onScreenDisplayModeChange(sDisplayMode);
        }
    }

    public static int registerFoldableState(FoldableStateListener listener, int type) {
        if (listener == null) {
            return RESULT_FAIL;
        }
        STATE_LISTENERS.add(listener);
        return RESULT_OK;
    }

    public static int unregisterFoldableState(FoldableStateListener listener) {
        STATE_LISTENERS.remove(listener);
        return RESULT_OK;
    }

    public static int registerFoldDisplayMode(FoldDisplayModeListener listener) {
        if (listener == null) {
            return RESULT_FAIL;
        }
        MODE_LISTENERS.add(listener);
        return RESULT_OK;
    }

    public static int unregisterFoldDisplayMode(FoldDisplayModeListener listener) {
        MODE_LISTENERS.remove(listener);
        return RESULT_OK;
    }
}
