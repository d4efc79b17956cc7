/*
 * Shows a PIN, passed as the PIN string extra of the launching intent, in a dialog that back
 * presses and outside touches cannot close, with one text view per character, over a translucent
 * immersive window. onCreate marks the activity as running in TestUtils, registers a local
 * broadcast receiver whose only job is to finish the activity, saves the system states and shows
 * the dialog. onDestroy clears the running flag, unregisters the receiver and dismisses the
 * dialog. Each onResume wakes the screen if it is off, so the PIN is visible whenever the activity
 * returns to the front.
 */
package com.huawei.hwdetectrepair.fielddiagnosis;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.detectrepair.detectionengine.utils.InkScreenUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SuperPrivacyHelper;
import com.huawei.hwdetectrepair.fielddiagnosis.util.TestUtils;

/**
 * 显示pin码对话框的activity
 *
 */
public class PinDialogActivity extends BaseActivity {
    private static final String TAG = "PinDialogActivity";

    /**
     * intent中pin码的键
     */
    public static final String KEY_PIN = "PIN";

    /**
     * Upper bound in milliseconds on the wake lock, in case release is not reached.
     */
    private static final int ACQUIRE_TIMEOUT = 5 * 1000;

    private static final String WAKELOCK_TAG = "PinDialogActivity:bright";

    /**
     * Gap in dp placed after every PIN character except the last.
     */
    private static final int HONRIZONTAL_SPACE_DP = 8;

    private SuperPrivacyHelper mSuperPrivacyHelper;

    private String mPinString;

    private AlertDialog mPinDialog;

    private BroadcastReceiver mFinishPinActivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "PinDialogActivity onCreate");
        // 标记显示pin码的activity在显示
        TestUtils.setIsPinDialogActivityRunning(true);
        // 获取要显示的pin码
        Intent intent = getIntent();
        // getStringExtra yields null for a missing extra and TextUtils.isEmpty rejects both null
        // and an empty string, so an absent or empty PIN finishes the activity before anything is
        // registered or shown.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(KEY_PIN))) {
            mPinString = intent.getStringExtra(KEY_PIN);
        } else {
            Log.w(TAG, "intent or pin is null, finish");
            finish();
            // Returning here skips registration and the dialog, so onDestroy has to tolerate a
            // null receiver and a null dialog.
            return;
        }
        // 构造广播类以接收销毁此activity的广播
        mFinishPinActivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
                Log.i(TAG, "finish PinDialogActivity");
            }
        };
        // 设置手势导航
        InkScreenUtil.setGestureNavigation(this);
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        // 注册本地广播
        intentFilter.addAction("com.huawei.hwdetectrepair.FINISH_PIN_ACTIVITY");
        // Local broadcasts reach only receivers in this app process; the matching unregister
        // happens in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishPinActivityReceiver, intentFilter);
        // 设置屏幕及窗口标志
        addWindowFlags();
        // 保存系统原来的状态，以便复原
        Utils.saveSystemStates(this);
        // 展示pin码对话框
        showPinDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        awakeScreen();
    }

    private void addWindowFlags() {
        Window win = getWindow();
        if (null == win) {
            Log.e(TAG, "window is null");
            return;
        }
        // 设置状态栏透明
        win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = win.getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private void awakeScreen() {
        Object powerService = getSystemService(Context.POWER_SERVICE);
        PowerManager mPowerManager = powerService instanceof PowerManager ? (PowerManager) powerService : null;
        // Only a non-interactive screen is woken; when the screen is already on no wake lock is
        // created.
        if (mPowerManager != null && !mPowerManager.isInteractive()) {
            // 0x80 为隐藏的 DRAW_WAKE_LOCK 级别
            PowerManager.WakeLock wakeLock = mPowerManager.newWakeLock(0x00000080
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, WAKELOCK_TAG);
            wakeLock.acquire(ACQUIRE_TIMEOUT);
            // Releasing straight after acquiring keeps just the wake-up effect of
            // ACQUIRE_CAUSES_WAKEUP; the lock is not held while the PIN is on screen.
            wakeLock.release();
        }
    }

    private void showPinDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.pin_dialog_layout, null, false);
        if (TextUtils.isEmpty(mPinString)) {
            return;
        }
        char[] splittedPinString = mPinString.toCharArray();
        if (NullUtil.isNull(splittedPinString)) {
            return;
        }
        LinearLayout pinLayout = contentView.findViewById(R.id.ll_numbers);
        // Example: the PIN 1234 yields four text views 1, 2, 3 and 4; the first three get an 8dp
        // end margin converted to pixels, and the last keeps its default layout parameters.
        for (int index = 0; index < splittedPinString.length; index++) {
            View singlePinView = inflater.inflate(R.layout.pin_dialog_number_text, null, false);
            // An inflated view that is not a TextView is skipped, so that character is not
            // displayed.
            if (singlePinView instanceof TextView) {
                TextView singlePinTextView = (TextView) singlePinView;
                singlePinTextView.setText(String.valueOf(splittedPinString[index]));
                if (index != splittedPinString.length - 1) {
                    ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    marginParams.setMarginEnd(Utils.dip2px(this, HONRIZONTAL_SPACE_DP));
                    singlePinTextView.setLayoutParams(marginParams);
                }
                pinLayout.addView(singlePinTextView);
            }
        }
        // setCancelable(false) leaves finishing the activity, for example through the finish
        // broadcast, as the way the dialog is removed, in onDestroy.
        mPinDialog = new AlertDialog.Builder(this).setCancelable(false).setView(contentView).create();
        mPinDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        TestUtils.setIsPinDialogActivityRunning(false);
        // The null check covers the early finish in onCreate, where no receiver was registered.
        if (mFinishPinActivityReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishPinActivityReceiver);
            mFinishPinActivityReceiver = null;
        }
        // Dismissing a still-showing dialog before the activity is destroyed keeps its window from
        // leaking.
        if (mPinDialog != null && mPinDialog.isShowing()) {
            mPinDialog.dismiss();
        }
        if (mSuperPrivacyHelper != null) {
            mSuperPrivacyHelper.dismiss();
        }
    }
}
