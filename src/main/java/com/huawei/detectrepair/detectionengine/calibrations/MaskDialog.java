/*
 * Shows a full-screen dialog that the user cannot dismiss. onCreate stretches the window to match
 * its parent, sets immersive layout flags, keeps the screen on and shows the dialog over the lock
 * screen, then consumes the home, back, volume and search keys. onStart and onStop pass different
 * values to DetectHelper.setStatusBarStatus, bracketing the time the dialog is started.
 */
package com.huawei.detectrepair.detectionengine.calibrations;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;

public class MaskDialog extends Dialog {
    private static final String TAG = "MaskDialog";

    public MaskDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // An early return here also skips the key listener and the non-cancelable settings, so the
        // dialog would remain cancelable.
        if (window == null) {
            Log.e(TAG, "getWindow error");
            return;
        }

        // update dialog size and set full screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wmlp);
        setFullScreenFlag(window);

        setDialogKeyListener();

        // Together with the key listener, neither back nor a touch outside dismisses the dialog;
        // only code that calls dismiss closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DetectHelper.setStatusBarStatus(getContext(), 0x00010000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes 0 to undo the value set in onStart once the dialog stops.
        DetectHelper.setStatusBarStatus(getContext(), 0x00000000);
    }

    private void setFullScreenFlag(Window window) {
        if (window == null) {
            Log.e(TAG, "window is null");
            return;
        }

        // The layout extends under the system bars with stable insets, and immersive mode keeps
        // the bars hidden until the user swipes.
        final int statusAndNavFlag = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(statusAndNavFlag);
        // Keeps the screen awake, shows the dialog over the lock screen and turns the display on
        // when it appears.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        DetectHelper.addHwWindowFlag(window);
    }

    private void setDialogKeyListener() {
        // Returning true consumes these keys, so back cannot cancel the dialog and volume presses
        // are not handled by it; any other key returns false and falls through to default
        // handling.
        setOnKeyListener(
            (dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_SEARCH);
    }
}
