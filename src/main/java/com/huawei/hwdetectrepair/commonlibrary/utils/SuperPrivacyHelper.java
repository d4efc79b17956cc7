package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;

import com.huawei.hwdetectrepair.commonlibrary.R;

/**
 * Super privacy mode (a system setting) keeps apps from reading the device's data. When it is on,
 * this helper shows a dialog telling so; answering it calls the listener, which ends the flow.
 */
public class SuperPrivacyHelper {
    private static final String SUPER_PRIVACY_MODE = "super_privacy_mode";
    private static final int MODE_ON = 1;

    private final Activity mActivity;
    private OnInterceptListener mListener;
    private AlertDialog mDialog;

    /**
     * Called when the user answered the dialog.
     */
    public interface OnInterceptListener {
        void onIntercept();
    }

    public SuperPrivacyHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * True when super privacy mode is on.
     */
    public static boolean isSuperPrivacy(Context context) {
        // A missing setting reads as 0 (off). Only exactly 1 counts as on.
        return context != null
                && Settings.Secure.getInt(context.getContentResolver(), SUPER_PRIVACY_MODE, 0) == MODE_ON;
    }

    public SuperPrivacyHelper setOnActionListener(OnInterceptListener listener) {
        mListener = listener;
        return this;
    }

    public SuperPrivacyHelper showSuperPrivacyDialog() {
        // A finishing activity can no longer show a window, so nothing is shown.
        if (mActivity == null || mActivity.isFinishing()) {
            return this;
        }
        // Closes an earlier dialog first, so repeated calls leave only one on screen.
        dismiss();
        // Not cancelable: back and outside touches do nothing, so the button, and with it the
        // listener, is the only way out.
        mDialog = new AlertDialog.Builder(mActivity)
                .setMessage(R.string.super_privacy_message)
                .setCancelable(false)
                .setPositiveButton(R.string.super_privacy_confirm, (dialog, which) -> {
                    // mListener is read at click time, so a listener set after showing still gets
                    // the call.
                    if (mListener != null) {
                        mListener.onIntercept();
                    }
                })
                .create();
        mDialog.show();
        return this;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
